/*
 * Computes hex-encoded digests of strings by encoding the text as UTF-8 and feeding it to a JDK
 * MessageDigest. md5, sha256 and newSha1 all go through encrypt, which formats the bytes with the
 * Hex helper and returns null if the algorithm or charset is unavailable. sha1 looks up its digest
 * itself, formats it with convertByteToHexString, and returns an empty string on any exception.
 */
package com.belrelix.commonlibrary.commonutil.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * [工具包] 对字符串进行MD5/SHA摘要计算
 */

public class DigestUtils {

    public static String md5(String inputText) {
        return encrypt(inputText, "MD5");
    }

    public static String sha256(String inputText) {
        return encrypt(inputText, "SHA-256");
    }

    public static String sha1(String message) {
        String s = "";
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            byte[] sha1Encode = sha1Digest.digest(message.getBytes("utf-8"));
            s = convertByteToHexString(sha1Encode);
        } catch (Exception e) {
        }
        return s;
    }
    public static String newSha1(String message) {
        return encrypt(message,"SHA");
    }

    public static String convertByteToHexString(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte into 0..255, so (byte)0xAB, which is -85,
            // becomes 171 and prints as "ab" rather than "ffffffab".
            int temp = bytes[i] & 0xff;
            String tempHex = Integer.toHexString(temp);
            // Values below 16 get a leading zero so every byte yields exactly two characters; 0x0f
            // gives "0f", not "f".
            if (tempHex.length() < 2) {
                result += "0" + tempHex;
            } else {
                result += tempHex;
            }
        }
        return result;
    }

    public static String encrypt(String text, String algorithmName) {
        try {
            MessageDigest m = MessageDigest.getInstance(algorithmName);
            m.update(text.getBytes("UTF-8"));
            return Hex.byte2HexString(m.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
