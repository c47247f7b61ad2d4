/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers:
 * accounts, sessions and captchas. State used: accounts (phone -> the user's fields as the app's UserModel reads
 * them, plus "password" = lowercase hex SHA-256 of the plain password, as EncryptUtils.Encrypt(plain, "") sends
 * it), sessions (sid -> phone), captchas (phone -> {code, type, expires}), img_captchas (phone -> code).
 * Password login (/c/user/api/pwdlogin/) is routed through LoginEndpoints, which links a third-party user to it.
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.belrelix.stubs.server.StubServer.*;

class AccountEndpoints {

    static final SecureRandom RANDOM = new SecureRandom();

    static void addTo(Map<String, Handler> r) {
        r.put("/c/login/", AccountEndpoints::login);
        r.put("/c/logout/", AccountEndpoints::logout);
        r.put("/c/reqcaptcha/", AccountEndpoints::reqcaptcha);
        r.put("/c/reqimgcaptcha/", AccountEndpoints::reqimgcaptcha);
    }

    /** Login by password (pwdlogin) or by SMS captcha (/c/login/ with captcha; a new phone becomes an account). */
    static Object login(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (p.containsKey("captcha")) {
            String wrong = LoginEndpoints.captchaWrong(phone, p.get("captcha"));
            if (wrong != null) {
                return fail("01320001", wrong);
            }
            if (account == null) {
                account = LoginEndpoints.newAccount(phone);
            }
        } else {
            if (account == null || !account.has("password") || !account.get("password").getAsString().equals(p.get("password"))) {
                return fail("01320001", "手机号或密码错误");
            }
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        obj("sessions").addProperty(sid, phone);
        JsonObject result = account.deepCopy();
        result.remove("password");
        result.addProperty("phone", phone);
        result.addProperty("sid", sid);
        return ok(result);
    }

    static Object logout(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        obj("sessions").remove(p.get("sid"));
        return ok(new JsonObject());
    }

    /** SMS (type 1) or voice (type 2) captcha; an image code, when one was asked for, must match first. */
    static Object reqcaptcha(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String img = p.getOrDefault("img_captcha", "");
        if (!img.isEmpty()) {
            JsonObject imgs = obj("img_captchas");
            if (!imgs.has(phone) || !imgs.get(phone).getAsString().equals(img)) {
                return fail("01320017", "图片验证码错误");
            }
            imgs.remove(phone);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("code", code);
        sent.addProperty("type", p.getOrDefault("type", "1"));
        sent.addProperty("expires", System.currentTimeMillis() + LoginEndpoints.CAPTCHA_MS);
        obj("captchas").add(phone, sent);
        // Nothing is sent to the phone, whether an SMS or a voice captcha was asked for. The code
        // is only stored in captchas and passed to log, whereas a captcha request to the app's
        // backend delivers the code to the phone.
        log("captcha for " + phone + ": " + code);
        JsonObject result = new JsonObject();
        result.addProperty("img_captcha_required", "0");
        return ok(result);
    }

    /** GET with phone: a PNG showing a new 4-digit code. */
    static Object reqimgcaptcha(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        obj("img_captchas").addProperty(phone, code);
        log("image captcha for " + phone + ": " + code);
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(code, 16, 36);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
