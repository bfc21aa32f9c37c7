/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, keyed from a seed string,
 * and hashes strings to MD5 hex. The public encrypt and decrypt turn the seed into an 8-byte key
 * through padKeyToLength, run the matching private byte-array helper, and convert through Base64.
 * On any exception they return null, while md5 returns "error".
 */
package com.fenrovo.android.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    /**
     * Key length in bytes for the DES key spec, which expects 8; every seed is zero-padded or
     * truncated to this size.
     */
    public static int MAX_KEY_LENGTH = 8;

    public static String encrypt(String seed, String cleartext) {
        try {
            // getBytes() uses the platform default charset, the same one decrypt's new
            // String(result) uses to rebuild the text.
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] result = encrypt(rawKey, cleartext.getBytes());
            // Base64.DEFAULT inserts line breaks into long output, and Base64.decode in decrypt
            // accepts them.
            String encodedStinrg = Base64.encodeToString(result, Base64.DEFAULT);

            return encodedStinrg;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the try block threw, for example on a null seed or cleartext.
        return null;
    }

    public static String decrypt(String seed, String encrypted) {
        try {
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] result = decrypt(rawKey, enc);
            return new String(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Truncates or pads key to a specific length.
     *
     * @return Truncated (or padded) key
     */
    private static byte[] padKeyToLength(byte[] key, int length) {
        // The new array starts zero-filled, so a 3-byte seed "abc" becomes a, b, c and five zero
        // bytes, while a 12-byte seed keeps only its first 8.
        byte[] readyKey = new byte[length];
        System.arraycopy(key, 0, readyKey, 0, Math.min(key.length, length));
        return readyKey;
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {

        byte[] paddedKey = padKeyToLength(seed, MAX_KEY_LENGTH);

        SecretKeySpec keySpec = new SecretKeySpec(paddedKey, "DES");
        // getEncoded gives back the padded bytes, so the raw key is just the padded seed; the
        // second padding in encrypt and decrypt leaves an 8-byte key unchanged.
        byte[] raw = keySpec.getEncoded();

        return raw;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV is eight zero bytes here and in decrypt, which must match for decryption to work;
        // with it fixed, the same seed and cleartext always yield the same ciphertext.
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        byte[] paddedKey = padKeyToLength(raw, MAX_KEY_LENGTH);

        SecretKeySpec keySpec = new SecretKeySpec(paddedKey, "DES");

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivspec);
        byte[] encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        byte[] paddedKey = padKeyToLength(raw, MAX_KEY_LENGTH);

        SecretKeySpec keySpec = new SecretKeySpec(paddedKey, "DES");

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
        // doFinal removes the PKCS5 padding and can throw on a wrong key or altered input, which
        // makes the public decrypt return null.
        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
                // sign-extended value; padding one-digit results turns 0x0A into "0a", so the 16
                // digest bytes always give 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);

                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when hashing threw, for example on a null input.
        return "error";
    }
}
