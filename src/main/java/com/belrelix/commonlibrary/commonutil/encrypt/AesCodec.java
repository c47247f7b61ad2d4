/*
 * Encrypts a UTF-8 string to Base64 text and decrypts it back with AES. Both directions share one
 * private cipher step, which builds the key and turns every JCE failure into
 * InvalidArgumentException, the only checked error callers see.
 */
package com.belrelix.commonlibrary.commonutil.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with Base64 text. The key is the UTF-8 bytes of the given string,
 * padded with zeros or cut to 16 bytes.
 */
public class AesCodec {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptWithBase64(String key, String data) throws InvalidArgumentException {
        // PKCS5 always adds padding: 5 bytes become one 16-byte block (24 Base64 characters), and
        // 16 bytes become two blocks (44 characters).
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the text on one line; decryption uses DEFAULT, which accepts text with or
        // without line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * data is the Base64 text as bytes.
     */
    public static String decryptWithBase64(String key, byte[] data) throws InvalidArgumentException {
        byte[] encrypted;
        try {
            encrypted = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad Base64 is reported with the same exception type as a cipher failure.
            throw new InvalidArgumentException("not Base64: " + e.getMessage());
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key, encrypted), StandardCharsets.UTF_8);
    }

    private static byte[] cipher(int mode, String key, byte[] input) throws InvalidArgumentException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A 16-byte key means AES-128. A longer key string is cut, so two keys with the same
            // first 16 bytes behave identically.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged text typically ends here as a padding error, which is
            // rethrown with its message.
            throw new InvalidArgumentException(e.getMessage());
        }
    }
}
