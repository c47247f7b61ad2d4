package com.belrelix.commonlibrary.commonutil;

import com.belrelix.commonlibrary.commonutil.encrypt.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要加密（登录、改密码时的密码）
 */
public class EncryptUtils {

    /**
     * Lower-case hex digest of the UTF-8 bytes of src; an empty algorithm means SHA-256.
     */
    public static String Encrypt(String src, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm == null || algorithm.isEmpty() ? "SHA-256" : algorithm);
            return Hex.byte2HexString(md.digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
