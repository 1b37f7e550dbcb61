package com.fenmemex.dmnet;

/**
 * Signs data for certificate authentication to the server.
 */
public interface CertificateProver {
    public interface SignResult {
        int getSignMethod();

        byte[] getBytes();
    }

    public static class SignResultImpl implements SignResult {
        int signMethod;
        byte[] bytes;

        public SignResultImpl(int signMethod, byte[] bytes) {
            super();
            this.signMethod = signMethod;
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int getSignMethod() {
            return signMethod;
        }
    }

    /**
     * @param message
     *            the data to sign
     * @return the sign method and the signed bytes
     * @throws Exception
     */
    SignResult sign(final byte[] message) throws Exception;
}
