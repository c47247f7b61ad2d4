/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers:
 * the global configuration (state.globalconfig: register.regwx / agreement paths, show.meter / findhouse / pdl,
 * payment), the start screen's guide images (state.guide: "2X" and "3X" image addresses; without state.guide the
 * request answers a failure, code "1") and the ad images those addresses name (/guide/2x.png, /guide/3x.png: a plain
 * picture of one colour, the size of a phone screen); also the web pages the app opens (state.pages: path ->
 * {title, text}, on any host) and the activities' pictures (the paths of state.activities' ac_img: a plain picture of
 * another colour, the shape of an activity row); other paths may be photos kept for the loan (LoanEndpoints.object).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belrelix.stubs.server.StubServer.*;

class ConfigEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/globalconfig/", p -> ok(obj("globalconfig")));
        // without state.guide there is no ad: the request fails, and the app goes on without it
        r.put("/c/guide/api/reqguide/", p -> state.has("guide") ? ok(obj("guide")) : fail("1", "暂无引导图"));
        r.put("/guide/2x.png", p -> adImage(720, 1280, AD));
        r.put("/guide/3x.png", p -> adImage(1080, 1920, AD));
    }

    /** The handler of a page, an activity's picture or a loan photo at that path, or null. */
    static Handler page(String path) {
        JsonObject page = obj("pages").getAsJsonObject(path);
        if (page != null) {
            return p -> html(page.get("title").getAsString(), page.get("text").getAsString());
        }
        for (JsonElement a : state.has("activities") ? state.getAsJsonArray("activities") : new JsonArray()) {
            if (URI.create(a.getAsJsonObject().get("ac_img").getAsString()).getPath().equals(path)) {
                return p -> adImage(720, 316, new Color(0xFF, 0x7D, 0x44));
            }
        }
        return LoanEndpoints.object(path);
    }

    static final Color AD = new Color(0x3C, 0xD1, 0xC1);

    static byte[] adImage(int width, int height, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
