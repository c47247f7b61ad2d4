package com.belrelix.testing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An app host reaches the stand-in server from Robolectric: hosts file, TLS trust and server together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubBackendReachTest {

    @Test
    public void wrongPasswordLoginIsRefused() throws Exception {
        StubBackend.start();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://www.payapp.example/c/login/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("phone=13800138000&password=0000".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            JSONObject status = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("status");
            assertEquals("01320001", status.getString("code"));
        }
    }
}
