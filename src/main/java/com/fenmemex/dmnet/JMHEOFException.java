package com.fenmemex.dmnet;

import java.io.EOFException;

class JMHEOFException1 extends EOFException {
    public JMHEOFException1() {
    }

    public JMHEOFException1(String s) {
        super(s);
    }
}
