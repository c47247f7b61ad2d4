/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the log
 * server of com.zallario.log (https://log.rentpay.example/log/api/isupload/ and .../log/api/upload/).
 * State used: log.is_upload (the answer to isupload) and log.entries (each uploaded form field "data", parsed).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class LogEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/log/api/isupload/", LogEndpoints::isupload);
        r.put("/log/api/upload/", LogEndpoints::upload);
    }

    static Object isupload(Map<String, String> p) {
        JsonObject result = new JsonObject();
        result.add("is_upload", obj("log").get("is_upload"));
        return ok(result);
    }

    static Object upload(Map<String, String> p) {
        obj("log").getAsJsonArray("entries").add(JsonParser.parseString(p.getOrDefault("data", "")));
        return ok(new JsonObject());
    }
}
