/*
 * Static helpers that convert between byte arrays, lower-case hex strings and 32-bit ints, most
 * significant byte first.
 */
package com.zennotec.smartlock.utils;

/**
 * Conversions between bytes, hex strings and ints (big-endian) used by the lock frames.
 */
public class ConvertUtils {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps a negative byte from sign-extending: (byte) 0xAB gives "ab",
            // not "ffffffab".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToHexStringWithSpace(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static byte[] hexStringToBytes(String hex) {
        // The string is read in pairs, so an odd-length string loses its last character, and a
        // pair that is not hex throws NumberFormatException: "0aff" gives {0x0a, (byte) 0xff}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] intToByteArray(int value) {
        // For example, 258 gives {0, 0, 1, 2}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each byte shifts the running total left by 8, so {1, 2} gives 258; with more than
            // four bytes, only the last four remain.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /** Hex of ASCII codes to the text: "3132" gives "12". */
    public static String AsciiStringToString(String hex) {
        return new String(hexStringToBytes(hex));
    }
}
