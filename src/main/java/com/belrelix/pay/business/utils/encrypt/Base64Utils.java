/*
 * Converts between bytes and Base64 text with NO_WRAP, so encoded text has no line breaks and
 * decoding expects none.
 */
package com.belrelix.pay.business.utils.encrypt;

import android.util.Base64;

/**
 * Base64 text for the cipher strategies' bytes.
 */
public class Base64Utils {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String encode(byte[] bs) {
        return Base64.encodeToString(bs, Base64.NO_WRAP);
    }
}
