package com.fenmemex.dmnet;

import java.io.EOFException;

class JMHEOFException4 extends EOFException {
    public JMHEOFException4() {
    }

    public JMHEOFException4(String s) {
        super(s);
    }
}
