/*
 * Encrypts text to Base64 and decrypts Base64 back to text using RSA with PKCS#1 padding.
 * initDerPublicKey must run first, because both operations use the key it loads. Failures in
 * either direction are printed and come back as null.
 */
package com.belrelix.pay.business.utils.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a DER (X.509) public key; the results are Base64 text.
 */
public class RSACipherStrategy extends CipherStrategy {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private PublicKey mPublicKey;

    /**
     * Reads the stream to its end but does not close it, so the caller does.
     */
    public void initDerPublicKey(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        try {
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(out.toByteArray()));
        } catch (GeneralSecurityException e) {
            // Key-parsing errors are rethrown as IOException, so callers handle only one checked
            // exception type.
            throw new IOException(e);
        }
    }

    @Override
    public String encrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            // PKCS#1 padding limits the input to the key size in bytes minus 11. For a 2048-bit
            // key that is 245 bytes of encoded text.
            return encodeConvert(cipher.doFinal(str.getBytes(CHARSET)));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String decrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
            // Only decrypts data made with the private key that matches this public key.
            return new String(cipher.doFinal(decodeConvert(str)), CHARSET);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
