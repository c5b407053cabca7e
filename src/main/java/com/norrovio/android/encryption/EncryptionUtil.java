package com.norrovio.android.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 hashing of a password, e.g. the ID-card PIN. Callers keep the salt and the hash; the same
 * salt must be passed again to check a password.
 */
public class EncryptionUtil {

	/**
	 * PBKDF2 with HMAC-SHA1 is available from API 10 on, so it covers every supported device.
	 */
	private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int ITERATIONS = 10000;
	/**
	 * 160 bits, one SHA-1 output block.
	 */
	private static final int KEY_LENGTH = 160;
	private static final int SALT_LENGTH = 16;

	public static byte[] generateSalt() throws NoSuchAlgorithmException {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		return salt;
	}

	public static byte[] getEncryptedPBKDF2(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH);
		SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
		return factory.generateSecret(spec).getEncoded();
	}

	/**
	 * Derives the hash of the attempt with the stored salt and compares it with the stored hash
	 * in constant time.
	 */
	public static boolean authenticate(String attempt, byte[] storedHash, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return MessageDigest.isEqual(storedHash, getEncryptedPBKDF2(attempt, salt));
	}
}
