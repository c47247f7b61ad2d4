/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers:
 * the global configuration (state.globalconfig: register.regwx / agreement paths, show.meter / findhouse / pdl,
 * payment), the start screen's guide images (state.guide: "2X" and "3X" image addresses; without state.guide the
 * request answers a failure, code "1") and the ad images those addresses name (/guide/2x.png, /guide/3x.png: a plain
 * picture of one colour, the size of a phone screen).
 */
package com.belrelix.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belrelix.stubs.server.StubServer.*;

class ConfigEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/globalconfig/", p -> ok(obj("globalconfig")));
        // without state.guide there is no ad: the request fails, and the app goes on without it
        r.put("/c/guide/api/reqguide/", p -> state.has("guide") ? ok(obj("guide")) : fail("1", "暂无引导图"));
        r.put("/guide/2x.png", p -> adImage(720, 1280));
        r.put("/guide/3x.png", p -> adImage(1080, 1920));
    }

    static byte[] adImage(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3C, 0xD1, 0xC1));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
