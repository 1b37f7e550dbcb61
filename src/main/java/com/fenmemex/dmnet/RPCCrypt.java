package com.fenmemex.dmnet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * This library's own key exchange and argument encryption (not RPCCryptV2). The client makes an
 * 8-byte key (no zero byte, as it travels as a 0-terminated string) and a private key, and derives
 * a non-zero seed from both. It answers the server's challenge with the seed XORed with the
 * challenge folded to 4 bytes (byte i of the response is seed byte i, big-endian, XOR every
 * challenge byte j with j % 4 == i), so the server, knowing the challenge, recovers the seed.
 * Arguments flagged ENCRYPTED are XORed in place with a keystream of xorshift32 states started at
 * seed ^ 0x9E3779B9 (1 when that is 0), one state per byte, low byte used; encrypting and
 * decrypting are the same transform and keep the length.
 */
class RPCCrypt {
	private static final SecureRandom RANDOM = new SecureRandom();

	static byte[] createEncryptKey() {
		final byte[] key = new byte[8];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (1 + RANDOM.nextInt(255));
		}
		return key;
	}

	static byte[] createPrivateKey() {
		final byte[] key = new byte[128];
		RANDOM.nextBytes(key);
		return key;
	}

	static int getSeed(final byte[] privateKey, final byte[] localKey) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(privateKey);
			final int seed = Bytes.readInt(md.digest(localKey), 0);
			return seed != 0 ? seed : 1;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] createResponse(final byte[] challenge, final int seed) {
		final byte[] response = new byte[4];
		Bytes.writeInt(seed, response, 0);
		for (int j = 0; j < challenge.length; j++) {
			response[j % 4] ^= challenge[j];
		}
		return response;
	}

	static void encryptData(final byte[] d, final int off, final int len, final int seed) {
		int x = seed ^ 0x9E3779B9;
		if (x == 0) {
			x = 1;
		}
		for (int i = 0; i < len; i++) {
			x ^= x << 13;
			x ^= x >>> 17;
			x ^= x << 5;
			d[off + i] ^= (byte) x;
		}
	}

	static void decryptData(final byte[] d, final int off, final int len, final int seed) {
		encryptData(d, off, len, seed);
	}
}
