package com.fenmemex.dmnet;

import java.io.EOFException;

class JMHEOFException3 extends EOFException {
    public JMHEOFException3() {
    }

    public JMHEOFException3(String s) {
        super(s);
    }
}
