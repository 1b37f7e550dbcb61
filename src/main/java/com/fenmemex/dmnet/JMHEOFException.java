/*
 * Package-private EOFException subclass, built with or without a message.
 */
package com.fenmemex.dmnet;

import java.io.EOFException;

class JMHEOFException extends EOFException {
    public JMHEOFException() {
    }

    public JMHEOFException(String s) {
        super(s);
    }
}
