package com.belrelix.searchhouselibrary.search_house.encrypt;

import com.belrelix.commonlibrary.commonbase.SearchHouseConstants;
import com.belrelix.commonlibrary.commonhttp.HfqParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the house search requests.
 */
public class Sha256 {

    /** Lowercase hex SHA-256 of the text's UTF-8 bytes (callers name the algorithm "sha256"). */
    public static String Encode(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds "ts" and "sign" as SearchHouseFragment signs its requests: aptyp, appver, the cityId
     * ("" when the request has none), the secret and the same timestamp, joined.
     */
    public static void sign(HfqParams params, String cityId) {
        String ts = String.valueOf(System.currentTimeMillis());
        params.addParameter("ts", ts);
        params.addParameter("sign", Encode("sha256", "110000" + SearchHouseConstants.appver + cityId + "YOUR_APP_SECRET" + ts));
    }
}
