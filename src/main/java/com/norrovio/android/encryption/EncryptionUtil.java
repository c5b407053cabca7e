package com.norrovio.android.encryption;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * PBKDF2 hashing of the ID-card PIN. SKELETON.
 */
public class EncryptionUtil {
    public static byte[] generateSalt() throws NoSuchAlgorithmException {
        return new byte[0];
    }

    public static byte[] getEncryptedPBKDF2(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return new byte[0];
    }

    public static boolean authenticate(String attempt, byte[] storedHash, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return false;
    }
}
