/*
 * Encrypts a string under a named key. The salt is drawn first and both the key and the IV are
 * derived from it. The padded plaintext is then copied in behind the salt and encrypted in place.
 * Every call to encrypt draws a new salt, so equal inputs give different outputs; the instance
 * holds nothing but the key name.
 */
package com.ibm.etill.framework.admin;

import java.io.UnsupportedEncodingException;

/**
 * Encrypts a value under a key name with the password-based cipher of Util: a random salt, a key
 * and an IV derived from the key name and the salt (Util.method21, ids 1 and 2), and triple DES
 * in CBC mode (Util.method10, Util.method11) over the value's UTF-8 bytes, padded to whole blocks
 * with the pad length in each pad byte. The result is the salt followed by the cipher text, one
 * character per byte.
 */
public class PSNewUtil
{
    private static final int SALT_SIZE = 8;
    private static final int BLOCK_SIZE = 8;
    private static final int KEY_SIZE = 24;
    private static final int ITERATIONS = 1024;

    private String keyName;

    public PSNewUtil(String keyName)
    {
        this.keyName = keyName;
    }

    public String encrypt(String value) throws UnsupportedEncodingException
    {
        byte[] data = value.getBytes("UTF8");
        // pad is always 1 to 8, never 0. For example, a 5-byte value gets 3 pad bytes, for 16
        // bytes in all with the salt, and a 16-byte value gets a full 8-byte pad block, for 32 in
        // all.
        int pad = BLOCK_SIZE - data.length % BLOCK_SIZE;
        byte[] result = new byte[SALT_SIZE + data.length + pad];
        Util.trng(result, 0, SALT_SIZE);
        byte[] salt = new byte[SALT_SIZE];
        // The salt is copied out because the derivations take it as an array of their own, while
        // the first 8 bytes of result stay in the output as the salt.
        System.arraycopy(result, 0, salt, 0, SALT_SIZE);

        byte[] password = Util.method20(keyName);
        byte[] key = Util.method21(KEY_SIZE, ITERATIONS, 1, password, salt);
        byte[] iv = Util.method21(BLOCK_SIZE, ITERATIONS, 2, password, salt);

        System.arraycopy(data, 0, result, SALT_SIZE, data.length);
        for (int i = SALT_SIZE + data.length; i < result.length; i++) {
            result[i] = (byte) pad;
        }
        int[] schedule = Util.method10(true, key, 0, KEY_SIZE);
        Util.method11(true, schedule, iv, result, SALT_SIZE, result.length - SALT_SIZE, result, SALT_SIZE);
        // ISO8859_1 maps each byte to exactly one char, so the salt and cipher bytes can be
        // recovered unchanged from the string.
        return new String(result, "ISO8859_1");
    }
}
