package com.fenmemex.dmnet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of the error message buffer.
 * If trace flag is set, all
 * added error messages are also written to the log
 * on level <code>DEBUG</code>.
 * <p>
 * The errors are added in form of
 * <code>code text (message)</code> or <code>code text</code>.
 * The accumulated messages are retrieved in this
 * format with lines separated by <code>\n</code>.
 *
 * @see MSGErrHandler
 */
public class MSGErrHandlerImpl implements MSGErrHandler {
    private static final String MDH_PREFIX = "MDH";

    /**
     * Initialize error message buffer.
     */
    public MSGErrHandlerImpl() {
        _errorBuffer = new StringBuffer();
    }

    /**
     * Initialize error message buffer.
     *
     * @param trace enable the logging
     */
    public MSGErrHandlerImpl(boolean trace) {
        this();
        this.trace = trace;
    }

    /**
     * Adds the line to the buffer. Line has no defined format.
     *
     * @param error the line with error information
     */
    public void add(String error) {
        // Every entry ends with a newline, so get() returns newline-separated lines.
        _errorBuffer.append(error).append("\n");
        if (trace) {
            log.debug(error);
        }
    }

    /**
     * Adds the error to the buffer. Error number||description
     * format is used.
     *
     * @param code  the error number
     * @param error the error description
     */
    public void add(String code, String error) {
        // A leading "MDH" is removed from the code, e.g. "MDH1234" is written as "1234".
        if (code.startsWith(MDH_PREFIX)) {
            code = code.substring(MDH_PREFIX.length());
        }
        _errorBuffer.append(code).append(" ").append(error).append("\n");
        if (trace) {
            log.debug(code + " " + error);
        }
    }

    /**
     * Adds the error to the buffer. Error number||description[(reason)]
     * format is used.  If the code starts with "MDH", that part will  be
     * stripped off prior to writing the message.
     *
     * @param code  the error number
     * @param error the error description
     * @param e     the exception reason. if null <code>add(code, error)</code> is used.
     */
    public void add(String code, String error, Exception e) {
        // With a null exception the code goes on to add(code, error), which strips a leading "MDH"
        // again, so "MDHMDH12" ends up as "12".
        if (code.startsWith(MDH_PREFIX)) {
            code = code.substring(MDH_PREFIX.length());
        }
        String reason = null;
        if (e == null) {
            add(code, error);
        } else {
            // Falls back to the exception's class name when its message is null or empty, so the
            // parentheses are never empty.
            if (e.getMessage() != null && e.getMessage().length() != 0) {
                reason = e.getMessage();
            } else {
                reason = e.getClass().getName();
            }

            _errorBuffer.append(code).append(" ").append(error);
            _errorBuffer.append(" (").append(reason).append(")").append("\n");
            // The stack trace goes only to the log; the buffer receives just the one-line reason.
            if (trace) log.debug(code + " " + error, e);
        }
    }

    /**
     * Gets the messages in buffer and clears it.
     *
     * @return the buffered messages
     */
    public String get() {
        // Reading clears the buffer, so each message is returned once; a call with nothing added
        // since returns "".
        String error = _errorBuffer.toString();
        _errorBuffer.setLength(0);
        return error;
    }

    private boolean trace = false;

    /**
     * Buffer with all errors
     */
    private StringBuffer _errorBuffer;

    private static Log log = LogFactory.getLog("com.fenmemex.dmnet");
}
