/*
 * Signs house search requests by stamping each one with the current time and a SHA-256 digest. The
 * digest covers a fixed prefix, the app version, the city, the secret and that same time, so any
 * change to one of these parts changes "sign".
 */
package com.belrelix.searchhouselibrary.search_house.encrypt;

import com.belrelix.commonlibrary.commonutil.encrypt.DigestUtils;
import com.belrelix.commonlibrary.commonbase.SearchHouseConstants;
import com.belrelix.commonlibrary.commonhttp.HfqParams;

/**
 * Signs the house search requests.
 */
public class Sha256 {

    /** Lowercase hex SHA-256 of the text's UTF-8 bytes (callers name the algorithm "sha256"). */
    public static String Encode(String algorithm, String text) {
        // The algorithm argument is never read, so every call hashes with SHA-256 whatever name is
        // passed.
        return DigestUtils.sha256(text);
    }

    /**
     * Adds "ts" and "sign" as SearchHouseFragment signs its requests: aptyp, appver, the cityId
     * ("" when the request has none), the secret and the same timestamp, joined.
     */
    public static void sign(HfqParams params, String cityId) {
        // One ts string is both sent and hashed, because reading the clock twice could let the two
        // values differ. A null cityId would join as the text "null", which is why callers pass ""
        // instead.
        String ts = String.valueOf(System.currentTimeMillis());
        params.addParameter("ts", ts);
        params.addParameter("sign", Encode("sha256", "110000" + SearchHouseConstants.appver + cityId + "YOUR_APP_SECRET" + ts));
    }
}
