package com.belrelix.testing;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test side of the stand-in backend server (stubs/java/com/belrelix/stubs/server/StubServer): starts it in its own
 * JVM and reads or changes its state through its admin paths on http://127.0.0.1/_stub/.
 */
public class StubBackend {

    /**
     * Set once a start has seen the server answer, after which later starts return without making
     * any request.
     */
    private static boolean started;

    /** Starts the server for a test run: one whose state tests set through /_stub/set. */
    public static void start() throws Exception {
        start(true);
    }

    /**
     * Starts the server once per JVM (reusing one that already answers) and waits until it answers; not for a test
     * run (the console's), it refuses every /_stub/set write, whatever the JVM options of the environment.
     */
    public static synchronized void start(boolean testRun) throws Exception {
        // A server that already answers is reused, and this JVM never stops it, because no
        // shutdown hook is registered for it.
        if (started || answers()) {
            started = true;
            return;
        }
        File log = new File("target/stub-server.log");
        // The child uses this JVM's java binary and class path, so it runs the same compiled
        // server classes. Its output and errors both go to target/stub-server.log.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.belrelix.stubs.server.StubServer",
                "stubs/server/seed.json", "target/stub-server.p12", testRun ? "test-run" : "console")
                .redirectErrorStream(true).redirectOutput(log).start();
        // The hook destroys only the process this JVM started, when the JVM ends.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms, up to 300 times, so for about 30 s plus request time. It stops early
        // with the log's path if the process dies.
        for (int i = 0; i < 300 && !answers(); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("stub server exited, see " + log.getAbsolutePath());
            }
            Thread.sleep(100);
        }
        // The server is asked once more, because the loop does not record which of its two
        // conditions ended it.
        started = answers();
        if (!started) {
            throw new IllegalStateException("stub server does not answer, see " + log.getAbsolutePath());
        }
    }

    /** The server's whole state as JSON text. */
    public static String state() throws Exception {
        return call("GET", "state", null);
    }

    /** Sets the state member at a dotted path ("log.is_upload") to a JSON value ("0", "\"x\"", "null" removes it). */
    public static void set(String path, String jsonValue) throws Exception {
        // path must contain no quotes or backslashes and jsonValue must already be JSON, because
        // both are pasted into the body unescaped. For example, set("a.b", "1") sends
        // {"path":"a.b","value":1}.
        call("POST", "set", "{\"path\":\"" + path + "\",\"value\":" + jsonValue + "}");
    }

    private static boolean answers() {
        try {
            // Any failure, whether a refused connection, a timeout or a non-200 reply, counts as
            // not answering.
            state();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String call(String method, String what, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/_stub/" + what).openConnection();
        c.setRequestMethod(method);
        // Only the connection attempt is limited to 1 s; no read timeout is set here.
        c.setConnectTimeout(1000);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request, and a non-200 reply throws with that code before any
        // body is read.
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("stub server answered " + c.getResponseCode() + " to " + what);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
