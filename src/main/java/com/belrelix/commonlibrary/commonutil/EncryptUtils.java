/*
 * Picks the digest algorithm, with a default, and hands the hashing to DigestUtils.
 */
package com.belrelix.commonlibrary.commonutil;

import com.belrelix.commonlibrary.commonutil.encrypt.DigestUtils;

/**
 * 摘要加密（登录、改密码时的密码）
 */
public class EncryptUtils {

    /**
     * Lower-case hex digest of the UTF-8 bytes of src; an empty algorithm means SHA-256.
     */
    public static String Encrypt(String src, String algorithm) {
        // null is treated like the empty string, so both give SHA-256.
        return DigestUtils.encrypt(src, algorithm == null || algorithm.isEmpty() ? "SHA-256" : algorithm);
    }
}
