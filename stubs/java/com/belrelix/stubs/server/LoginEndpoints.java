/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the
 * endpoints of the login library's screens (com.belrelix.loginlibrary: accounts, passwords, phone checks, user
 * details, account cancellation, third-party links, instalment applications).
 * State used (besides accounts, sessions and captchas of AccountEndpoints):
 *   captchas.<phone>.expires   millis after which the SMS code no longer counts (set by reqcaptcha, 5 minutes);
 *   verified.<phone>           millis until which the phone counts as proven by verifyphonecaptcha (10 minutes):
 *                              the calls that follow it carry only the phone (userpwdset, userquicklogin,
 *                              newuserregister, updatepassword, bindnewphone), which then use it up;
 *   threepart.<platform>.<source_id> = {phone, nick_name}   third-party links, platform "qq", "wx" or "wb";
 *   applications               array of the instalment applications (/c/intent/api/apply/);
 *   supported_cities           the city names (as the city list gives them) where instalments are offered.
 * Codes: 0 success; 01320003 session unknown; 01320011 wrong or expired SMS code (HfqLoginCallBack hands its
 * description to the screens' hint); 01320044 phone already registered; 01320054 no password set; 01320001 any
 * other refusal (the callbacks show its description).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.UUID;

import static com.belrelix.stubs.server.StubServer.*;

class LoginEndpoints {

    static final long CAPTCHA_MS = 5 * 60 * 1000, VERIFIED_MS = 10 * 60 * 1000;
    static final String[] PLATFORMS = {"wx", "qq", "wb"};

    static void addTo(Map<String, Handler> r) {
        r.put("/c/user/api/pwdlogin/", LoginEndpoints::pwdlogin);
        r.put("/c/user/api/verifyphoneregistered/", LoginEndpoints::verifyphoneregistered);
        r.put("/c/user/api/verifyphonecaptcha/", LoginEndpoints::verifyphonecaptcha);
        r.put("/c/user/api/userpwdset/", LoginEndpoints::userpwdset);
        r.put("/c/user/api/userquicklogin/", LoginEndpoints::userquicklogin);
        r.put("/c/user/api/newuserregister/", LoginEndpoints::newuserregister);
        r.put("/c/user/api/updatepassword/", LoginEndpoints::updatepassword);
        r.put("/c/user/api/updatepasswordbyoldpwd/", LoginEndpoints::updatepasswordbyoldpwd);
        r.put("/c/user/api/bindnewphone/", LoginEndpoints::bindnewphone);
        r.put("/c/user/api/reqdetailinfo/", LoginEndpoints::reqdetailinfo);
        r.put("/c/user/api/upadedetailinfo/", LoginEndpoints::upadedetailinfo);
        r.put("/c/user/api/invaliduser/", LoginEndpoints::invaliduser);
        r.put("/c/user/api/checkthreetpartuser/", LoginEndpoints::checkthreetpartuser);
        r.put("/c/user/api/threetpartlogin/", LoginEndpoints::threetpartlogin);
        r.put("/c/user/api/threepartusers/", LoginEndpoints::threepartusers);
        r.put("/c/user/api/bind3partuser/", LoginEndpoints::bind3partuser);
        r.put("/c/user/api/unbind3partuser/", LoginEndpoints::unbind3partuser);
        r.put("/c/intent/api/apply/", LoginEndpoints::apply);
    }

    // ---- helpers (also used by AccountEndpoints) ----

    /** Null when the code is the phone's latest one and not expired (it is then used up), else the reason. */
    static String captchaWrong(String phone, String code) {
        JsonObject sent = obj("captchas").getAsJsonObject(phone);
        if (sent == null || !sent.get("code").getAsString().equals(code)) {
            return "验证码错误";
        }
        obj("captchas").remove(phone);
        if (sent.has("expires") && sent.get("expires").getAsLong() < System.currentTimeMillis()) {
            return "验证码已过期，请重新获取";
        }
        return null;
    }

    /** A new account for the phone, with the next free user id and the user fields still empty. */
    static JsonObject newAccount(String phone) {
        int max = 10000;
        for (Map.Entry<String, JsonElement> e : obj("accounts").entrySet()) {
            max = Math.max(max, e.getValue().getAsJsonObject().get("user_id").getAsInt());
        }
        JsonObject a = new JsonObject();
        a.addProperty("user_id", String.valueOf(max + 1));
        a.addProperty("user_mobile", phone);
        a.addProperty("name", "");
        a.addProperty("user_id_no", "");
        a.addProperty("user_sex", 0);
        a.addProperty("can_edit_gender", 1);
        a.addProperty("home_address", "");
        a.addProperty("work_address", "");
        obj("accounts").add(phone, a);
        return a;
    }

    static boolean verified(String phone) {
        JsonElement until = obj("verified").get(phone);
        return until != null && until.getAsLong() >= System.currentTimeMillis();
    }

    static JsonObject notVerified() {
        return fail("01320001", "请先验证手机号");
    }

    /** A new session for the phone's account: its fields (without the password), phone and sid. */
    static JsonObject session(String phone) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        obj("sessions").addProperty(sid, phone);
        JsonObject result = obj("accounts").getAsJsonObject(phone).deepCopy();
        result.remove("password");
        result.addProperty("phone", phone);
        result.addProperty("sid", sid);
        return result;
    }

    /** Links the third-party user named by the request (platform in sourceKey, source_id, <platform>_nick_name). */
    static void link(Map<String, String> p, String sourceKey, String phone) {
        String platform = p.get(sourceKey);
        String sourceId = p.get("source_id");
        if (platform == null || platform.isEmpty() || sourceId == null || sourceId.isEmpty()) {
            return;
        }
        JsonObject to = new JsonObject();
        to.addProperty("phone", phone);
        to.addProperty("nick_name", p.getOrDefault(platform + "_nick_name", ""));
        platformLinks(platform).add(sourceId, to);
    }

    static JsonObject platformLinks(String platform) {
        JsonObject all = obj("threepart");
        if (!all.has(platform)) {
            all.add(platform, new JsonObject());
        }
        return all.getAsJsonObject(platform);
    }

    /** The source_id linked to the phone on that platform, or null. */
    static String linkOf(String platform, String phone) {
        for (Map.Entry<String, JsonElement> e : platformLinks(platform).entrySet()) {
            if (e.getValue().getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getKey();
            }
        }
        return null;
    }

    static JsonObject state(int state) {
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        return result;
    }

    // ---- endpoints ----

    /** Password login (AccountEndpoints.login); with login_source and source_id it also links that user. */
    static Object pwdlogin(Map<String, String> p) {
        JsonObject answer = (JsonObject) AccountEndpoints.login(p);
        if (answer.getAsJsonObject("status").get("code").getAsString().equals("0")) {
            link(p, "login_source", p.get("phone"));
        }
        return answer;
    }

    /** 0 when the phone has no account, 01320044 when it has one. */
    static Object verifyphoneregistered(Map<String, String> p) {
        if (obj("accounts").has(p.getOrDefault("phone", ""))) {
            return fail("01320044", "该手机号已注册");
        }
        return ok(new JsonObject());
    }

    static Object verifyphonecaptcha(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String wrong = captchaWrong(phone, p.get("captcha"));
        if (wrong != null) {
            return fail("01320011", wrong);
        }
        obj("verified").addProperty(phone, System.currentTimeMillis() + VERIFIED_MS);
        return ok(new JsonObject());
    }

    /**
     * After verifyphonecaptcha (or for the signed-in user's own phone): logs in an account that has a password, else
     * 01320054.
     */
    static Object userpwdset(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!verified(phone) && !phone.equals(LockEndpoints.phone(p))) {
            return notVerified();
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account == null || !account.has("password")) {
            return fail("01320054", "您还未设置密码");
        }
        obj("verified").remove(phone);
        link(p, "login_source", phone);
        return ok(session(phone));
    }

    /** After verifyphonecaptcha and 01320054: sets the password (making the account if needed) and logs in. */
    static Object userquicklogin(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!verified(phone)) {
            return notVerified();
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account == null) {
            account = newAccount(phone);
        }
        account.addProperty("password", p.getOrDefault("password", ""));
        obj("verified").remove(phone);
        link(p, "login_source", phone);
        return ok(session(phone));
    }

    /** After verifyphonecaptcha: a new account with the password (an account without one gets it). */
    static Object newuserregister(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!verified(phone)) {
            return notVerified();
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account != null && account.has("password")) {
            return fail("01320044", "该手机号已注册");
        }
        if (account == null) {
            account = newAccount(phone);
        }
        account.addProperty("password", p.getOrDefault("password", ""));
        obj("verified").remove(phone);
        link(p, "register_source", phone);
        JsonObject result = account.deepCopy();
        result.remove("password");
        return ok(result);
    }

    /** Forgot password / change by phone, after verifyphonecaptcha. */
    static Object updatepassword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!verified(phone)) {
            return notVerified();
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account == null) {
            return fail("01320001", "用户不存在");
        }
        account.addProperty("password", p.getOrDefault("password", ""));
        obj("verified").remove(phone);
        link(p, "login_source", phone);
        return ok(new JsonObject());
    }

    static Object updatepasswordbyoldpwd(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        if (!account.get("user_id").getAsString().equals(p.get("user_id"))) {
            return fail("01320001", "用户信息不符");
        }
        if (!account.has("password") || !account.get("password").getAsString().equals(p.get("old_password"))) {
            return fail("01320001", "原密码错误");
        }
        account.addProperty("password", p.getOrDefault("new_password", ""));
        return ok(new JsonObject());
    }

    /** Moves the session's account (its sessions and links too) from old_phone to new_phone, proven before. */
    static Object bindnewphone(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        String oldPhone = account.get("user_mobile").getAsString();
        String newPhone = p.getOrDefault("new_phone", "");
        if (!oldPhone.equals(p.get("old_phone")) || !account.get("user_id").getAsString().equals(p.get("user_id"))) {
            return fail("01320001", "用户信息不符");
        }
        if (!verified(newPhone)) {
            return notVerified();
        }
        if (obj("accounts").has(newPhone)) {
            return fail("01320044", "该手机号已注册");
        }
        obj("verified").remove(newPhone);
        obj("accounts").remove(oldPhone);
        account.addProperty("user_mobile", newPhone);
        obj("accounts").add(newPhone, account);
        for (Map.Entry<String, JsonElement> e : obj("sessions").entrySet()) {
            if (e.getValue().getAsString().equals(oldPhone)) {
                e.setValue(new JsonPrimitive(newPhone));
            }
        }
        for (String platform : PLATFORMS) {
            String sourceId = linkOf(platform, oldPhone);
            if (sourceId != null) {
                platformLinks(platform).getAsJsonObject(sourceId).addProperty("phone", newPhone);
            }
        }
        return ok(new JsonObject());
    }

    static Object reqdetailinfo(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        JsonObject result = account.deepCopy();
        result.remove("password");
        return ok(result);
    }

    /** Sets name or ID number while still empty, and the sex while can_edit_gender is 1 (once). */
    static Object upadedetailinfo(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        if (p.containsKey("name")) {
            if (!account.get("name").getAsString().isEmpty()) {
                return fail("01320001", "姓名已填写，不能修改");
            }
            account.addProperty("name", p.get("name"));
        }
        if (p.containsKey("userIdNo")) {
            if (!account.get("user_id_no").getAsString().isEmpty()) {
                return fail("01320001", "身份证号已填写，不能修改");
            }
            account.addProperty("user_id_no", p.get("userIdNo"));
        }
        if (p.containsKey("sex")) {
            if (account.get("can_edit_gender").getAsInt() != 1) {
                return fail("01320001", "性别不能修改");
            }
            account.addProperty("user_sex", Integer.parseInt(p.get("sex")));
            account.addProperty("can_edit_gender", 0);
        }
        return ok(new JsonObject());
    }

    /** Account cancellation: the account, its sessions and its links go. */
    static Object invaliduser(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        String phone = account.get("user_mobile").getAsString();
        if (!phone.equals(p.get("phone")) || !account.get("user_id").getAsString().equals(p.get("user_id"))) {
            return fail("01320001", "用户信息不符，无法注销");
        }
        obj("accounts").remove(phone);
        obj("sessions").entrySet().removeIf(e -> e.getValue().getAsString().equals(phone));
        for (String platform : PLATFORMS) {
            platformLinks(platform).entrySet().removeIf(e -> e.getValue().getAsJsonObject().get("phone").getAsString().equals(phone));
        }
        return ok(new JsonObject());
    }

    /** state 1 when the platform user (login_source, source_id) is linked to an account. */
    static Object checkthreetpartuser(Map<String, String> p) {
        return ok(state(platformLinks(p.getOrDefault("login_source", "")).has(p.getOrDefault("source_id", "")) ? 1 : 0));
    }

    static Object threetpartlogin(Map<String, String> p) {
        JsonObject to = platformLinks(p.getOrDefault("login_source", "")).getAsJsonObject(p.getOrDefault("source_id", ""));
        if (to == null) {
            return fail("01320001", "该账号未绑定");
        }
        return ok(session(to.get("phone").getAsString()));
    }

    /** The session's links: threepartusers = [wx, qq, wb], each {bind_source, nick_name, state 1 bound / 0}. */
    static Object threepartusers(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        JsonArray list = new JsonArray();
        for (String platform : PLATFORMS) {
            String sourceId = linkOf(platform, account.get("user_mobile").getAsString());
            JsonObject item = state(sourceId == null ? 0 : 1);
            item.addProperty("bind_source", platform);
            item.addProperty("nick_name", sourceId == null ? "" : platformLinks(platform).getAsJsonObject(sourceId).get("nick_name").getAsString());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("threepartusers", list);
        return ok(result);
    }

    /** state 1 when linked; state 0 when that platform user is linked to another account already. */
    static Object bind3partuser(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        String phone = account.get("user_mobile").getAsString();
        JsonObject to = platformLinks(p.getOrDefault("bind_source", "")).getAsJsonObject(p.getOrDefault("source_id", ""));
        if (to != null && !to.get("phone").getAsString().equals(phone)) {
            return ok(state(0));
        }
        String old = linkOf(p.getOrDefault("bind_source", ""), phone);
        if (old != null) {
            platformLinks(p.get("bind_source")).remove(old);
        }
        link(p, "bind_source", phone);
        return ok(state(1));
    }

    /** state 0 when the link was removed, state 1 when the account had none on that platform. */
    static Object unbind3partuser(Map<String, String> p) {
        JsonObject account = user(p);
        if (account == null) {
            return expired();
        }
        String platform = p.getOrDefault("un_bind_source", "");
        String sourceId = linkOf(platform, account.get("user_mobile").getAsString());
        if (sourceId == null) {
            return ok(state(1));
        }
        platformLinks(platform).remove(sourceId);
        return ok(state(0));
    }

    /**
     * Instalment application with the phone's SMS code: city_support "0" when the city is not in
     * supported_cities; else the application is kept, the phone's account (made when new) logged in and answered.
     */
    static Object apply(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String wrong = captchaWrong(phone, p.get("captcha"));
        if (wrong != null) {
            return fail("01320011", wrong);
        }
        boolean supported = false;
        for (JsonElement c : state.getAsJsonArray("supported_cities")) {
            supported |= c.getAsString().equals(p.get("city"));
        }
        if (!supported) {
            JsonObject result = new JsonObject();
            result.addProperty("city_support", "0");
            return ok(result);
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account == null) {
            account = newAccount(phone);
        }
        account.addProperty("city_support", "1");
        JsonObject application = new JsonObject();
        application.addProperty("user_id", account.get("user_id").getAsString());
        for (String k : new String[]{"user_name", "phone", "address", "rent", "payment", "pay_date", "city", "clientId"}) {
            application.addProperty(k, p.get(k));
        }
        application.addProperty("time", System.currentTimeMillis());
        state.getAsJsonArray("applications").add(application);
        return ok(session(phone));
    }
}
