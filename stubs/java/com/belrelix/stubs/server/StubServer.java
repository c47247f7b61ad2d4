/*
 * A stand-in for the app's backend servers (the /c/... API and the log server of com.zallario.log), written from
 * this project's callers. One small server: http on 127.0.0.1:80 and https on 127.0.0.1:443 (every host the app
 * names resolves here through target/hosts; the certificate in target/stub-server.p12 names them all). It keeps its
 * state in memory as one JSON object, loaded at start from the seed file, and computes every answer from that state
 * and the request. Request fields come from the query string and the form body; answers are the app's envelope
 * {"status":{"code":"0","description":"..."},"result":{...}}. The host is not looked at: a path is one endpoint on
 * every host. Endpoint groups add their paths to ROUTES (one *Endpoints class for each area, registered in main).
 *
 * Start (from the project's root, after mvn compile; as root for ports 80/443):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *        com.belrelix.stubs.server.StubServer [seed.json [key store [test-run]]]
 * (defaults stubs/server/seed.json and target/stub-server.p12, password "stubpass"); the members of every
 * seed-<area>.json beside the seed file are added to the state. "test-run" (the tests' StubBackend passes it) lets
 * /_stub/set write; it is an argument, so no JVM option of the environment turns it on.
 *
 * Admin paths for tests and the start command, on any host:
 *   GET  /_stub/state  the whole state as JSON.
 *   POST /_stub/set    body {"path":"a.b.c","value":<JSON>}: sets that member of the state (objects on the way are
 *                      made; a number is an array index, one past the end appends); "value":null removes it; path
 *                      "" replaces the whole state. Answers the envelope with code "0". Only a test run writes
 *                      (payment state is billing's, a test's own call alone sets it): otherwise (the start command's
 *                      server, one started by hand) every write answers 403, code "1"; state comes from the seeds.
 * Sessions: state.sessions maps sid -> phone; a request that needs a user and carries an unknown sid answers
 * 01320003 (a test expires a session by setting "sessions.<sid>" to null).
 * Requests: state.last keeps, per path, the fields and the Hfq-Header of the latest request (what tests check).
 * Captchas: SMS and image codes are random, printed in this server's log, kept in state.captchas / img_captchas.
 * Pages: an answer that is a String is an HTML page (ConfigEndpoints.page serves the seed's pages and pictures).
 * Uploads: a PUT (an object put to a storage bucket) is no form: the route "PUT" gets its host, path, content type,
 * size, MD5 (hex) and data (Base64) and answers the ETag, sent with an empty 200.
 */
package com.belrelix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** An endpoint: request fields in, envelope (JsonObject) or raw bytes (an image) out. */
    public interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    public static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Gson GSON = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
    static JsonObject state;
    /** Whether this server runs for a test run (its third argument "test-run"), which alone may write /_stub/set. */
    static boolean testRun;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // a client that stops sending halfway (a test ending mid-request) is dropped after 5 s instead of holding
        // the one server thread for good
        System.setProperty("sun.net.httpserver.maxReqTime", "5");
        String seed = args.length > 0 ? args[0] : "stubs/server/seed.json";
        String keyStore = args.length > 1 ? args[1] : "target/stub-server.p12";
        testRun = args.length > 2 && args[2].equals("test-run");
        try (FileReader r = new FileReader(seed, StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(r).getAsJsonObject();
        }
        // each job area keeps its own seed-<area>.json beside the seed: its members join the state
        File[] parts = new File(seed).getAbsoluteFile().getParentFile().listFiles((d, n) -> n.matches("seed-.*\\.json"));
        for (File part : parts == null ? new File[0] : parts) {
            try (FileReader r = new FileReader(part, StandardCharsets.UTF_8)) {
                JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
            }
        }
        AccountEndpoints.addTo(ROUTES);
        ConfigEndpoints.addTo(ROUTES);
        FrameEndpoints.addTo(ROUTES);
        LogEndpoints.addTo(ROUTES);
        LoginEndpoints.addTo(ROUTES);
        HouseEndpoints.addTo(ROUTES);
        InstalmentsEndpoints.addTo(ROUTES);
        LoanEndpoints.addTo(ROUTES);
        LockEndpoints.addTo(ROUTES);
        MeterEndpoints.addTo(ROUTES);
        MineEndpoints.addTo(ROUTES);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // one thread: every request sees and changes the state in turn
        ExecutorService one = Executors.newSingleThreadExecutor();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(one);
            s.start();
        }
        log("listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), seed " + seed);
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            if (path.equals("/_stub/state")) {
                send(ex, 200, "application/json", GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/_stub/set")) {
                JsonObject cmd = JsonParser.parseString(body).getAsJsonObject();
                if (!testRun) {
                    log("refused " + cmd);
                    send(ex, 403, "application/json", fail("1", "state is set by a test run only, else by the seeds")
                            .toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                set(cmd.get("path").getAsString(), cmd.get("value"));
                log("set " + cmd);
                send(ex, 200, "application/json", ok(new JsonObject()).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            if (ex.getRequestMethod().equals("PUT") && ROUTES.containsKey("PUT")) {
                p.put("host", ex.getRequestHeaders().getFirst("Host"));
                p.put("path", path);
                p.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
                p.put("size", String.valueOf(raw.length));
                p.put("md5", md5(raw));
                log("PUT " + p);
                p.put("data", Base64.getEncoder().encodeToString(raw));
                ex.getResponseHeaders().set("ETag", String.valueOf(ROUTES.get("PUT").handle(p)));
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            form(ex.getRequestURI().getRawQuery(), p);
            if (body.startsWith("{")) {
                // a JSON body (the smart-lock cloud): its members, and the token header
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e ->
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
                p.put("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                form(body, p);
            }
            log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + p);
            JsonObject seen = GSON.toJsonTree(p).getAsJsonObject();
            seen.addProperty("Hfq-Header", ex.getRequestHeaders().getFirst("Hfq-Header"));
            obj("last").add(path, seen);
            Handler h = ROUTES.containsKey(path) ? ROUTES.get(path) : ConfigEndpoints.page(path);
            if (h == null) {
                log("no endpoint " + path);
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = h.handle(p);
            if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                send(ex, 200, "text/html;charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                log("-> " + answer);
                send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void set(String path, JsonElement value) {
        if (path.isEmpty()) {
            state = value.getAsJsonObject();
            return;
        }
        String[] keys = path.split("\\.");
        JsonElement at = state;
        for (int i = 0; i < keys.length - 1; i++) {
            if (at.isJsonArray()) {
                at = at.getAsJsonArray().get(Integer.parseInt(keys[i]));
            } else {
                JsonObject o = at.getAsJsonObject();
                if (!o.has(keys[i])) {
                    o.add(keys[i], new JsonObject());
                }
                at = o.get(keys[i]);
            }
        }
        String last = keys[keys.length - 1];
        boolean remove = value == null || value.isJsonNull();
        if (at.isJsonArray()) {
            JsonArray a = at.getAsJsonArray();
            int i = Integer.parseInt(last);
            if (remove) {
                a.remove(i);
            } else if (i == a.size()) {
                a.add(value);
            } else {
                a.set(i, value);
            }
        } else if (remove) {
            at.getAsJsonObject().remove(last);
        } else {
            at.getAsJsonObject().add(last, value);
        }
    }

    // ---- helpers for the endpoint groups ----

    /** The MD5 of the bytes, in hex (upper case). */
    static String md5(byte[] bytes) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** The member object of the state with that name (made empty when missing). */
    static JsonObject obj(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    static JsonObject ok(JsonElement result) {
        JsonObject answer = envelope("0", "成功");
        answer.add("result", result);
        return answer;
    }

    static JsonObject fail(String code, String description) {
        JsonObject answer = envelope(code, description);
        answer.add("result", new JsonObject());
        return answer;
    }

    static JsonObject envelope(String code, String description) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("description", description);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    /** The account of the request's sid, or null when the sid is unknown (answer expired() then). */
    static JsonObject user(Map<String, String> p) {
        JsonElement phone = obj("sessions").get(String.valueOf(p.get("sid")));
        return phone == null ? null : obj("accounts").getAsJsonObject(phone.getAsString());
    }

    /** A plain page: its title and a line of text (HTML). */
    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    static JsonObject expired() {
        return fail("01320003", "登录已失效，请重新登录");
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
