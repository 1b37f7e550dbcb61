package com.fenmemex.dmnet;

/**
 * Interface used to buffer
 * the error messages from server and slaves.
 * Errors in form of <code>"code#text"</code> or
 * <code>"code#text(message)"</code> are buffered here.
 */
public interface MSGErrHandler {
    /**
     * Add the errors in form of
     * <code>code#text(message)</code> or
     * <code>code#text</code>.
     *
     * @param error the error code-text pair
     */
    void add(String error);

    /**
     * Add the errors in form of <code>code#text</code>
     *
     * @param code the error code
     * @param text the error text
     */
    void add(String code, String text);

    /**
     * Add the errors in form of
     * <code>code#text(message)</code> or in case
     * the exception is null
     * <code>code#text</code> is added.
     *
     * @param code the error code
     * @param text the error text
     * @param e    error reason
     */
    void add(String code, String text, Exception e);

    /**
     * Get the buffered error messages.
     *
     * @return the buffered error messages
     */
    String get();
}
