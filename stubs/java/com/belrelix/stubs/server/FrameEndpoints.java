/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the
 * update server and the push registration upload. State used: update (the newest version: app_name,
 * new_version_code, new_version_name, min_version_code (a client below it must update), publish_time, update_log,
 * check_update_days, and package {"version_code", "size"}: the package file, served as that many bytes; without it
 * the download answers 500), accounts.<phone>.client_id (the JPush registration id the app uploaded).
 * Codes: fetch answers "0" (need_update 0 when the client's version_code is not below new_version_code);
 * uploadclientid answers 01320003 for an unknown session.
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class FrameEndpoints {

    static final String DOWNLOAD = "/appmgr/api/client/app/download/";

    static void addTo(Map<String, Handler> r) {
        r.put("/appmgr/api/client/app/update/fetch/", FrameEndpoints::fetch);
        r.put(DOWNLOAD, FrameEndpoints::download);
        r.put("/c/uploadclientid/", FrameEndpoints::uploadclientid);
    }

    /** What the client with version_code must know about the newest version. */
    static Object fetch(Map<String, String> p) {
        JsonObject update = obj("update");
        int client = Integer.parseInt(p.getOrDefault("version_code", "0"));
        int newest = update.get("new_version_code").getAsInt();
        JsonObject result = new JsonObject();
        result.addProperty("need_update", client < newest ? 1 : 0);
        result.addProperty("need_force_update", client < update.get("min_version_code").getAsInt() ? 1 : 0);
        for (String name : new String[]{"app_name", "new_version_code", "new_version_name", "publish_time",
                "update_log", "check_update_days"}) {
            result.add(name, update.get(name));
        }
        long size = update.has("package") ? update.getAsJsonObject("package").get("size").getAsLong() : 0;
        result.addProperty("app_size", String.format("%.1fM", size / 1048576.0));
        result.addProperty("app_download_url", "https://www.update-server.example" + DOWNLOAD + "?version_code=" + newest);
        return ok(result);
    }

    /** The package file of that version: its size in bytes (a fixed pattern). */
    static Object download(Map<String, String> p) {
        JsonObject pack = obj("update").getAsJsonObject("package");
        if (pack == null || !pack.get("version_code").getAsString().equals(p.get("version_code"))) {
            throw new IllegalStateException("no package of version " + p.get("version_code"));
        }
        byte[] bytes = new byte[pack.get("size").getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    static Object uploadclientid(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        account.addProperty("client_id", p.get("clientId"));
        return ok(new JsonObject());
    }
}
