package com.fenmemex.dmnet;

import java.io.EOFException;

class JMHEOFException2 extends EOFException {
    public JMHEOFException2() {
    }

    public JMHEOFException2(String s) {
        super(s);
    }
}
