package com.belrelix.pay.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common digest methods.
 */
public class DigestUtils {

    /**
     * Digest using the MD5 algorithm.
     *
     * @param inputText Text to digest
     * @return MD5 digest as a hex string
     */
    public static String md5(String inputText) {
        return encrypt(inputText, "MD5");
    }

    /**
     * Digest using the SHA-256 algorithm.
     *
     * @param inputText Text to digest
     * @return SHA-256 digest as a hex string
     */
    public static String sha256(String inputText) {
        return encrypt(inputText, "SHA-256");
    }

    /**
     * Digest text using the specified algorithm.
     *
     * @param text Text to digest
     * @param algorithmName Digest algorithm
     * @return Hex string of the digest, or null if the algorithm is unavailable
     */
    public static String encrypt(String text, String algorithmName) {
        MessageDigest m;
        try {
            m = MessageDigest.getInstance(algorithmName);
            // The text is encoded as UTF-8 before hashing, so a given string yields the same
            // digest whatever the platform's default charset is.
            m.update(text.getBytes("UTF8"));
            // Return the digest as a hexadecimal string
            return Hex.byte2HexString(m.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the algorithm or charset is unavailable. Callers must handle a null
        // result, because no exception is propagated.
        return null;
    }
}
