/*
 * Converts a byte array to lower-case hex text.
 */
package com.belrelix.commonlibrary.commonutil.encrypt;

/**
 * 字节数组与十六进制字符串
 */
public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex characters per byte.
     */
    public static String byte2HexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension: byte -1 shifted right stays -1 and masks to 15, so
            // 0xff gives "ff". An empty array gives "".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
