package com.fenmemex.dmnet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provide the startup key exchange and packet encryption for the RPC
 * connection.
 */
class RPCCryptV2 {
    /**
     * The length in bytes of the encryption key used to encrypt the Blowfish
     * packets.
     */
    static final int LEN_ENCRYPT_KEY = 8;
    static final int LEN_ENCRYPT_KEY_V2 = 16;

    /**
     * This is the number of bytes of the Client and Server Seed. V2.
     */
    static final int LEN_SEED = 4;

    private static final byte[] STARTUP_EYECATCHER_1 = new byte[] { 0x36, 0x5d, 0x1d, 0x34, };

    private static final byte[] STARTUP_SECRET_KEY_1 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_EYECATCHER_2 = new byte[] { (byte) 0xba,
            (byte) 0x96, (byte) 0x82, (byte) 0xd9, };

    private static final byte[] STARTUP_SECRET_KEY_2 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_SECRET_PAD_3 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_SECRET_KEY_3 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_EYECATCHER_3 = new byte[] {
            (byte) 0x89, 0x23, 0x74, 0x61, 0x50, 0x11, (byte) 0xac,
            0x4e, };

    private static final byte[] STARTUP_SECRET_PAD_4 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_SECRET_KEY_4 = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private static final byte[] STARTUP_EYECATCHER_4 = new byte[] {
            0x51, (byte) 0xa1, 0x58, (byte) 0x98, (byte) 0xc2, 0x68,
            (byte) 0xcf, 0x02, };

    private static final byte[] KNOWN_DATA_PAD = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

    private RPCCryptV2() {
    }

    private static Cipher cipher_ECB_NoPadding = null;
    private static Cipher cipher_ECB_PKCS5Padding = null;

    private static synchronized byte[] processBlowfish_ECB_NoPadding(int mode,
            byte[] encryptKey, byte[] data) {
        byte[] result = null;

        // the static Cipher is shared, so access is synchronized
        try {
            if (cipher_ECB_NoPadding == null) {
                cipher_ECB_NoPadding = Cipher.getInstance("Blowfish/ECB/NoPadding");
            }
            cipher_ECB_NoPadding.init(mode, new SecretKeySpec(encryptKey,
                    "Blowfish"));
            result = cipher_ECB_NoPadding.doFinal(data);
        } catch (Exception e) {
            // result stays null on failure
        }
        return result;
    }

    private static synchronized int processBlowfish_ECB_PKCS5Padding(int mode,
            byte[] data, int offset, int len, byte[] encryptKey) {
        int data_size = 0;

        // the static Cipher is shared, so access is synchronized
        try {
            if (cipher_ECB_PKCS5Padding == null) {
                cipher_ECB_PKCS5Padding = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            }
            cipher_ECB_PKCS5Padding.init(mode,
                    new SecretKeySpec(encryptKey, "Blowfish"));
            // processed in place
            data_size = cipher_ECB_PKCS5Padding
                    .doFinal(data, offset, len, data, offset);
        } catch (Exception e) {
            // data_size stays 0 on failure
        }
        return data_size;
    }

    private static byte[] encryptBlowfishECBNoPadding(byte[] key, byte[] data) {
        return processBlowfish_ECB_NoPadding(Cipher.ENCRYPT_MODE, key, data);
    }

    private static byte[] decryptBlowfishECBNoPadding(byte[] key, byte[] data) {
        return processBlowfish_ECB_NoPadding(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Encrypts the message in place.
     *
     * @param data
     *            The raw bytes of the request.
     * @param offset
     *            The offset from which to begin processing
     * @param len
     *            The number of bytes to be processed.
     * @param encryptKeyV2
     *            The Blowfish key.
     * @return The length of bytes, or 0 on failure. This may not be the same
     *         as the 'len' passed in since Blowfish cyphers does padding.
     */
    static int encryptData(byte[] data, int offset, int len,
            byte[] encryptKeyV2) {
        return processBlowfish_ECB_PKCS5Padding(Cipher.ENCRYPT_MODE, data,
                offset, len, encryptKeyV2);
    }

    /**
     * Decrypts the message in place.
     *
     * @param data
     *            The raw bytes of the request.
     * @param offset
     *            The offset from which to begin processing
     * @param len
     *            The number of bytes to be processed.
     * @param encryptKeyV2
     *            The Blowfish key.
     * @return The length of bytes, or 0 on failure. This may not be the same
     *         as the 'len' passed in since Blowfish cyphers does padding.
     */
    static int decryptData(byte[] data, int offset, int len,
            byte[] encryptKeyV2) {
        return processBlowfish_ECB_PKCS5Padding(Cipher.DECRYPT_MODE, data,
                offset, len, encryptKeyV2);
    }

    /**
     * Represents the result of createHelloKey().
     *
     * getClientSeed() is of length LEN_SEED and getEncryptKey() is of length
     * LEN_ENCRYPT_KEY.
     */
    public static interface CreateHelloResult {
        byte[] getClientSeed();

        byte[] getEncryptKey();
    }

    private static final class CreateHelloResultImpl implements
            CreateHelloResult {
        private byte[] clientSeed;
        private byte[] encryptKey;

        CreateHelloResultImpl(byte[] clientSeed, byte[] encryptKey) {
            this.clientSeed = clientSeed;
            this.encryptKey = encryptKey;
        }

        @Override
        public byte[] getClientSeed() {
            return this.clientSeed;
        }

        @Override
        public byte[] getEncryptKey() {
            return this.encryptKey;
        }
    }

    /**
     * Creates a random client seed and the encrypted hello key.
     *
     * @return null if the hello key can't be encrypted.
     */
    static CreateHelloResult createHelloKey() {
        SecureRandom random = new SecureRandom();
        byte[] clientSeed = new byte[LEN_SEED];
        random.nextBytes(clientSeed);
        byte[] encryptKey = new byte[LEN_ENCRYPT_KEY];
        System.arraycopy(STARTUP_EYECATCHER_1, 0, encryptKey, 0, 4);
        System.arraycopy(clientSeed, 0, encryptKey, 4, 4);
        encryptKey = encryptBlowfishECBNoPadding(STARTUP_SECRET_KEY_1,
                encryptKey);
        if (encryptKey == null) {
            return null;
        }
        return new CreateHelloResultImpl(clientSeed, encryptKey);
    }

    /**
     * Represents the result of completeHelloKey().
     *
     * getServerSeed() is of length LEN_SEED, getEncryptKeyV2() is of length
     * LEN_ENCRYPT_KEY_V2 and getEncryptKey() is of length LEN_ENCRYPT_KEY.
     */
    public static interface CompleteHelloResult {
        byte[] getServerSeed();

        byte[] getEncryptKey();

        byte[] getEncryptKeyV2();
    }

    private static final class CompleteHelloResultImpl implements
            CompleteHelloResult {
        private byte[] serverSeed;
        private byte[] encryptKey;
        private byte[] encryptKeyV2;

        CompleteHelloResultImpl(byte[] serverSeed, byte[] encryptKey,
                byte[] encryptKeyV2) {
            this.serverSeed = serverSeed;
            this.encryptKey = encryptKey;
            this.encryptKeyV2 = encryptKeyV2;
        }

        @Override
        public byte[] getServerSeed() {
            return this.serverSeed;
        }

        @Override
        public byte[] getEncryptKey() {
            return this.encryptKey;
        }

        @Override
        public byte[] getEncryptKeyV2() {
            return this.encryptKeyV2;
        }
    }

    /**
     *
     * @param helloEncryptKey
     *            The encrypted hello key received from the server.
     * @param clientSeed
     *            Just passed to-back from CreateHelloResult.
     * @return null if the decrypted helloEncryptKey lacks the expected
     *         eyecatcher, otherwise the results.
     */
    static CompleteHelloResult completeHelloKey(byte[] helloEncryptKey,
            byte[] clientSeed) {
        helloEncryptKey = decryptBlowfishECBNoPadding(STARTUP_SECRET_KEY_2,
                helloEncryptKey);
        byte[] eyecatcher = new byte[4];
        System.arraycopy(helloEncryptKey, 0, eyecatcher, 0, 4);
        if (!Arrays.equals(eyecatcher, STARTUP_EYECATCHER_2)) {
            return null;
        }
        byte[] serverSeed = new byte[4];
        System.arraycopy(helloEncryptKey, 4, serverSeed, 0, 4);
        // Compute the second secret key
        byte[] encryptKeyV2 = new byte[16];
        System.arraycopy(STARTUP_SECRET_PAD_3, 0, encryptKeyV2, 0, 8);
        System.arraycopy(clientSeed, 0, encryptKeyV2, 8, 4);
        System.arraycopy(serverSeed, 0, encryptKeyV2, 12, 4);
        encryptKeyV2 = encryptBlowfishECBNoPadding(STARTUP_SECRET_KEY_3,
                encryptKeyV2);
        // Compute the new encrypt key
        byte[] encryptKey = new byte[8];
        System.arraycopy(STARTUP_EYECATCHER_3, 0, encryptKey, 0, 8);
        encryptKey = encryptBlowfishECBNoPadding(encryptKeyV2, encryptKey);
        return new CompleteHelloResultImpl(serverSeed, encryptKey, encryptKeyV2);
    }

    /**
     * Represents the result of completeStartKey()
     *
     * getEncryptKeyV2() is of length LEN_ENCRYPT_KEY_V2 and getEncryptKey() is
     * of length LEN_ENCRYPT_KEY.
     */
    public static interface CompleteStartResult {
        byte[] getEncryptKey();

        byte[] getEncryptKeyV2();
    }

    private static final class CompleteStartResultImpl implements
            CompleteStartResult {
        private byte[] encryptKey;
        private byte[] encryptKeyV2;

        CompleteStartResultImpl(byte[] encryptKey, byte[] encryptKeyV2) {
            this.encryptKey = encryptKey;
            this.encryptKeyV2 = encryptKeyV2;
        }

        @Override
        public byte[] getEncryptKey() {
            return this.encryptKey;
        }

        @Override
        public byte[] getEncryptKeyV2() {
            return this.encryptKeyV2;
        }
    }

    /**
     * @return This method never returns null.
     */
    static CompleteStartResult completeStartKey(byte[] clientSeed,
            byte[] serverSeed) {
        // Compute the second secret key
        byte[] encryptKeyV2 = new byte[16];
        System.arraycopy(STARTUP_SECRET_PAD_4, 0, encryptKeyV2, 0, 8);
        System.arraycopy(serverSeed, 0, encryptKeyV2, 8, 4);
        System.arraycopy(clientSeed, 0, encryptKeyV2, 12, 4);
        encryptKeyV2 = encryptBlowfishECBNoPadding(STARTUP_SECRET_KEY_4,
                encryptKeyV2);
        // Compute the new encrypt key
        byte[] encryptKey = new byte[8];
        System.arraycopy(STARTUP_EYECATCHER_4, 0, encryptKey, 0, 8);
        encryptKey = encryptBlowfishECBNoPadding(encryptKeyV2, encryptKey);
        return new CompleteStartResultImpl(encryptKey, encryptKeyV2);
    }

    /**
     * Get a byte array that is always of length 16.
     *
     * @return MD5 digest of the padded seeds, or null if MD5 is unavailable
     */
    static byte[] getKnownData(byte[] clientSeed, byte[] serverSeed) {
        byte[] knownData = new byte[16];
        System.arraycopy(KNOWN_DATA_PAD, 0, knownData, 0, 8);
        System.arraycopy(serverSeed, 0, knownData, 8, 4);
        System.arraycopy(clientSeed, 0, knownData, 12, 4);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(knownData);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
