/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the cash
 * loan gateway /c/pdl, which dispatches on the request's api_url exactly as the app sends it (three of them carry a
 * leading space: " /v1/api/loan/loan_status/", " /v1/api/loan/rate/", " /v1/api/user/credit/phone/captcha/").
 * State (seed-loan.json, member "loan"; users by phone):
 *   audit_status    the status a new loan gets at once (the lender's audit is not rebuilt): 41 granted, 22 in audit,
 *                   24 refused.
 *   rates           day_rate text and the rates in 1/10000: interest and penalty per day, service fee, overdue fine,
 *                   break fee. Amounts are in cents; the app sends loan_amount in yuan.
 *   users.<phone>   the four credit checks (id/job/contact/phone_auth_status, 1 done), expired (1: the checks are
 *                   out of date), identity (the ID details), job, contact, service_password (the phone operator's
 *                   service password the phone check compares with the RSA-decrypted phone_password; the private key
 *                   is stubs/server/loan-private-key.der, pairing with the app's asset public_key.der).
 *   contracts       the loans: contract_no, phone, apply_time, loan_amount, loan_days, status, bank card, seen.
 *   pays            busi_no -> a repayment: contract_no, amount, code (SMS), confirmed, paid. Repayment is billing:
 *                   a confirmed one stays unpaid (the loan shows 42, repaying) until a test's own call sets
 *                   "loan.pays.<busi_no>.paid" to true (the loan shows 43, repaid).
 *   areas, operators, oss (bucket and endpoint; the photo URLs handed out read
 *                   http://loan-idcard.oss.loan.example/idcard/x.jpg),
 *   objects         key -> the object the OSS SDK put (PUT http://oss.loan.example/loan-idcard/idcard/x.jpg): host,
 *                   bucket, type, size, etag, data (Base64); the OCR reads only recorded keys. A GET of a photo URL
 *                   answers the object's data; an ID photo of users.<phone>.identity with no object (the seed's) is a
 *                   plain picture, as the activities' pictures are.
 *   bank_cards      joined to the shared bank_cards at start; every bound card has the lender's bank_card_token.
 * Codes: 0 success; "1" with a description for a refused request; 01320003 for an unknown session (the rate needs
 * none).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import static com.belrelix.stubs.server.StubServer.*;

/**
 * Registers the /c/pdl gateway and the PUT route for uploaded objects in the route map. addTo also
 * merges the loan seed's cards into the shared bank_cards and gives every card a token. It adds
 * its own listbankcard route only when that path is not already in the map. gateway sends each
 * request to the APIS entry for its api_url, asks for a session for every API except the rate, and
 * creates an empty user record for a phone on its first call. detail derives a loan's status when
 * read: a confirmed repayment gives 42 or 43, and days past the last repayment day give 46. done
 * and apply depend on that derived status. The identity, job, contact and phone checks each set an
 * *_auth_status flag, and status combines the four flags into the credit state that apply
 * requires.
 */
class LoanEndpoints {

    interface Api {
        Object handle(Map<String, String> p, String phone, JsonObject u) throws Exception;
    }

    static final Map<String, Api> APIS = new HashMap<>();
    static final long DAY = 24L * 3600 * 1000;

    static void addTo(Map<String, Handler> r) {
        r.put("/c/pdl", LoanEndpoints::gateway);
        r.put("PUT", LoanEndpoints::putObject);
        // the bank card list of the instalments area, when that area does not serve it
        r.putIfAbsent("/c/pay/api/listbankcard/", p -> user(p) == null ? expired() : ok(cardList(phone(p))));
        JsonObject seeded = loan().getAsJsonObject("bank_cards");
        for (Map.Entry<String, JsonElement> e : seeded == null ? new JsonObject().entrySet() : seeded.entrySet()) {
            cards(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : obj("bank_cards").entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                token(e.getKey(), c.getAsJsonObject());
            }
        }
        APIS.put(" /v1/api/loan/loan_status/", LoanEndpoints::loanStatus);
        APIS.put(" /v1/api/loan/rate/", (p, phone, u) -> ok(rate(num(p, "loan_amount") * 100, num(p, "loan_days"))));
        APIS.put("/v1/api/user/credit/status/", (p, phone, u) -> ok(status(u)));
        APIS.put("/v1/api/sms/captcha/", LoanEndpoints::smsCaptcha);
        APIS.put("/v1/api/loan/apply/", LoanEndpoints::apply);
        APIS.put("/v1/api/contracts/service_contract/", LoanEndpoints::contractPage);
        APIS.put("/v1/api/contracts/loan_contract/", LoanEndpoints::contractPage);
        APIS.put("/v1/api/loan/history/", LoanEndpoints::history);
        APIS.put("/v1/api/user/bank_card_list/", (p, phone, u) -> ok(cardList(phone)));
        APIS.put("/v1/api/finance/initiative_pay/request/", LoanEndpoints::payRequest);
        APIS.put("/v1/api/finance/initiative_pay/confirm/", LoanEndpoints::payConfirm);
        APIS.put("/v1/api/user/location/areainfo/", LoanEndpoints::areas);
        APIS.put("/v1/api/user/credit/detail/", (p, phone, u) -> ok(with("user_detail", identity(u))));
        APIS.put("/v1/api/user/credit/update/", LoanEndpoints::identityUpdate);
        APIS.put("/v1/api/file/get_security_token/", LoanEndpoints::ossToken);
        APIS.put("/v1/api/user/ocr_id_card/", LoanEndpoints::ocr);
        APIS.put("/v1/api/user/credit/company/detail/", (p, phone, u) -> ok(with("job_detail", job(u))));
        APIS.put("/v1/api/user/credit/company/update/", LoanEndpoints::jobUpdate);
        APIS.put("/v1/api/user/credit/contact/detail/", (p, phone, u) -> ok(with("user_contact", contact(u))));
        APIS.put("/v1/api/user/credit/contact/update/", LoanEndpoints::contactUpdate);
        APIS.put("/v1/api/user/phone_operator/", (p, phone, u) -> ok(operator(phone)));
        APIS.put("/v1/api/user/credit/phone/", LoanEndpoints::phoneSubmit);
        APIS.put(" /v1/api/user/credit/phone/captcha/", LoanEndpoints::phoneCaptcha);
    }

    static Object gateway(Map<String, String> p) throws Exception {
        String api = p.getOrDefault("api_url", "");
        if (api.equals(" /v1/api/loan/rate/")) {
            // the loan form asks the rate logged out too: it needs only the amount and the days
            return APIS.get(api).handle(p, null, null);
        }
        if (user(p) == null) {
            return expired();
        }
        Api a = APIS.get(api);
        if (a == null && api.startsWith("/v1/api/loan/history/")) {
            a = LoanEndpoints::loanDetail;
        }
        if (a == null) {
            return fail("1", "no api " + api);
        }
        String phone = phone(p);
        JsonObject users = loan().getAsJsonObject("users");
        if (!users.has(phone)) {
            users.add(phone, new JsonObject());
        }
        return a.handle(p, phone, users.getAsJsonObject(phone));
    }

    // ---- loans ----

    static Object loanStatus(Map<String, String> p, String phone, JsonObject u) {
        JsonObject c = latest(phone);
        if (c != null && "1".equals(p.get("reapply")) && done(c)) {
            c.addProperty("seen", true);
        }
        JsonObject result = new JsonObject();
        boolean show = c != null && !c.has("seen");
        result.addProperty("loan_status", show ? 1 : 0);
        result.addProperty("contract_no", show ? c.get("contract_no").getAsString() : "");
        return ok(result);
    }

    /** The amounts of a loan of that many cents and days, from the rates. */
    static JsonObject rate(long amount, long days) {
        JsonObject r = loan().getAsJsonObject("rates");
        long dayInterest = amount * r.get("interest_per_10000_day").getAsLong() / 10000;
        long interest = dayInterest * days;
        long service = amount * r.get("service_per_10000").getAsLong() / 10000;
        JsonObject o = new JsonObject();
        o.addProperty("interest_amount", interest);
        o.addProperty("service_amount", service);
        o.addProperty("penalty_amount", amount * r.get("penalty_per_10000_day").getAsLong() / 10000);
        o.addProperty("overdue_fine_amount", amount * r.get("overdue_fine_per_10000").getAsLong() / 10000);
        o.addProperty("break_amount", amount * r.get("break_per_10000").getAsLong() / 10000);
        o.addProperty("day_rate", r.get("day_rate").getAsString());
        o.addProperty("day_interest_amount", 100000 * r.get("interest_per_10000_day").getAsLong() / 10000);
        o.addProperty("actual_repayment_amount", amount + interest + service);
        return o;
    }

    static JsonObject status(JsonObject u) {
        JsonObject s = new JsonObject();
        boolean all = true;
        for (String k : new String[]{"id_auth_status", "job_auth_status", "contact_auth_status", "phone_auth_status"}) {
            s.addProperty(k, num(u, k));
            all &= num(u, k) == 1;
        }
        s.addProperty("user_credit_auth_status", all ? 1 : num(u, "expired") == 1 ? 2 : 0);
        return s;
    }

    static Object smsCaptcha(Map<String, String> p, String phone, JsonObject u) {
        String code = String.format("%06d", AccountEndpoints.RANDOM.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("code", code);
        sent.addProperty("expires", System.currentTimeMillis() + LoginEndpoints.CAPTCHA_MS);
        obj("captchas").add(p.getOrDefault("user_mobile", phone), sent);
        log("loan captcha for " + p.get("user_mobile") + ": " + code);
        return ok(new JsonObject());
    }

    static Object apply(Map<String, String> p, String phone, JsonObject u) {
        String wrong = LoginEndpoints.captchaWrong(p.getOrDefault("user_mobile_phone", ""), p.get("captcha"));
        if (wrong != null) {
            return fail("1", wrong);
        }
        if (status(u).get("user_credit_auth_status").getAsInt() != 1) {
            return fail("1", "请先完成信用验证");
        }
        JsonObject card = card(phone, p.get("bank_token"));
        if (card == null) {
            return fail("1", "请选择银行卡");
        }
        JsonObject last = latest(phone);
        if (last != null && !done(last)) {
            return fail("1", "您有未结清的借款");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", loan().getAsJsonArray("contracts").size() + 1);
        c.addProperty("contract_no", "PDL" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        c.addProperty("phone", phone);
        c.addProperty("apply_time", time(System.currentTimeMillis()));
        c.addProperty("loan_amount", num(p, "loan_amount") * 100);
        c.addProperty("loan_days", num(p, "loan_days"));
        c.addProperty("status", loan().get("audit_status").getAsInt());
        c.addProperty("bank_token", card.get("bank_card_token").getAsString());
        c.addProperty("user_bank_name", bankName(card));
        c.addProperty("user_bank_card_no", card.get("card_last").getAsString());
        loan().getAsJsonArray("contracts").add(c);
        JsonObject result = new JsonObject();
        result.addProperty("contract_no", c.get("contract_no").getAsString());
        return ok(result);
    }

    /** The service or loan contract as a raw HTML page for the amount, days and card of the request. */
    static Object contractPage(Map<String, String> p, String phone, JsonObject u) {
        JsonObject id = identity(u);
        JsonObject card = card(phone, p.get("bank_token"));
        long amount = num(p, "loan_amount") * 100;
        JsonObject r = rate(amount, num(p, "loan_days"));
        boolean service = p.get("api_url").contains("service");
        return "<html><body><h3>" + (service ? "用户服务协议" : "借款协议") + "</h3>"
                + "<p>借款人：" + id.get("user_name").getAsString() + "（" + id.get("user_id_no").getAsString() + "）</p>"
                + "<p>借款金额：" + yuan(amount) + "元，借款期限：" + num(p, "loan_days") + "天，日利率" + r.get("day_rate").getAsString()
                + "</p><p>利息：" + yuan(r.get("interest_amount").getAsLong()) + "元，服务费：" + yuan(r.get("service_amount").getAsLong())
                + "元，应还：" + yuan(r.get("actual_repayment_amount").getAsLong()) + "元</p>"
                + "<p>收款账户：" + (card == null ? "" : bankName(card) + " 尾号" + card.get("card_last").getAsString())
                + "</p></body></html>";
    }

    static Object history(Map<String, String> p, String phone, JsonObject u) {
        long page = Math.max(1, num(p, "page_num"));
        long size = Math.max(1, num(p, "page_size"));
        JsonArray all = new JsonArray();
        JsonArray contracts = loan().getAsJsonArray("contracts");
        for (int i = contracts.size() - 1; i >= 0; i--) {
            if (phone.equals(contracts.get(i).getAsJsonObject().get("phone").getAsString())) {
                all.add(detail(contracts.get(i).getAsJsonObject()));
            }
        }
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get((int) i));
        }
        JsonObject result = new JsonObject();
        result.add("contracts", list);
        return ok(result);
    }

    static Object loanDetail(Map<String, String> p, String phone, JsonObject u) {
        JsonObject c = contract(phone, p.get("api_url").substring("/v1/api/loan/history/".length()));
        return c == null ? fail("1", "借款不存在") : ok(with("contract", detail(c)));
    }

    /** The loan as the app reads it: the stored fields, its amounts as of today and the status its repayment gives. */
    static JsonObject detail(JsonObject c) {
        long amount = c.get("loan_amount").getAsLong();
        long days = c.get("loan_days").getAsLong();
        long applied = parse(c.get("apply_time").getAsString());
        long lastDay = applied + days * DAY;
        int status = c.get("status").getAsInt();
        JsonObject pay = pay(c.get("contract_no").getAsString());
        long end = pay != null ? pay.get("confirm_time").getAsLong() : System.currentTimeMillis();
        long overdue = status == 41 || status == 44 ? Math.max(0, (end - lastDay) / DAY) : 0;
        JsonObject r = rate(amount, days);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "contract_no", "apply_time", "loan_amount", "loan_days", "user_bank_name", "user_bank_card_no"}) {
            d.add(k, c.get(k));
        }
        if (pay != null) {
            status = pay.get("paid").getAsBoolean() ? 43 : 42;
            d.addProperty("repayment_day", time(pay.get("confirm_time").getAsLong()));
        } else if (overdue > 0) {
            status = 46;
        }
        d.addProperty("contract_status", status);
        JsonObject card = card(c.get("phone").getAsString(), pay != null ? pay.get("bank_token").getAsString() : c.get("bank_token").getAsString());
        d.addProperty("repayment_bank_card_no", card == null ? "" : card.get("card_last").getAsString());
        d.addProperty("repayment_bank_name", card == null ? "" : bankName(card));
        d.addProperty("day_interest", r.get("interest_amount").getAsLong() / Math.max(1, days));
        d.addProperty("total_interest", r.get("interest_amount").getAsLong());
        d.addProperty("service_amount", r.get("service_amount").getAsLong());
        d.addProperty("break_amount", r.get("break_amount").getAsLong());
        d.addProperty("overdue_days", overdue);
        d.addProperty("penalty_interest", r.get("penalty_amount").getAsLong() * overdue);
        d.addProperty("overdue_fine_amount", overdue > 0 ? r.get("overdue_fine_amount").getAsLong() : 0);
        d.addProperty("total_need_repayment_amount", amount + r.get("interest_amount").getAsLong()
                + r.get("service_amount").getAsLong() + d.get("penalty_interest").getAsLong() + d.get("overdue_fine_amount").getAsLong());
        d.addProperty("last_repayment_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastDay)));
        return d;
    }

    static Object payRequest(Map<String, String> p, String phone, JsonObject u) {
        JsonObject c = contract(phone, p.getOrDefault("contract_no", ""));
        if (c == null || pay(c.get("contract_no").getAsString()) != null) {
            return fail("1", "该借款无需还款");
        }
        JsonObject d = detail(c);
        int status = d.get("contract_status").getAsInt();
        if (status != 41 && status != 44 && status != 46) {
            return fail("1", "该借款无需还款");
        }
        if (num(p, "amount") != d.get("total_need_repayment_amount").getAsLong()) {
            return fail("1", "还款金额有误");
        }
        if (card(phone, p.get("bank_token")) == null) {
            return fail("1", "请选择银行卡");
        }
        String busi = "RP" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject pay = new JsonObject();
        pay.addProperty("contract_no", c.get("contract_no").getAsString());
        pay.addProperty("amount", num(p, "amount"));
        pay.addProperty("bank_token", p.get("bank_token"));
        pay.addProperty("mobile_phone", p.getOrDefault("mobile_phone", phone));
        pay.addProperty("code", String.format("%06d", AccountEndpoints.RANDOM.nextInt(1000000)));
        pay.addProperty("confirmed", false);
        pay.addProperty("paid", false);
        loan().getAsJsonObject("pays").add(busi, pay);
        log("repayment captcha for " + pay.get("mobile_phone").getAsString() + ": " + pay.get("code").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("busi_no", busi);
        result.add("mobile_phone", pay.get("mobile_phone"));
        result.add("contract_no", pay.get("contract_no"));
        return ok(result);
    }

    static Object payConfirm(Map<String, String> p, String phone, JsonObject u) {
        JsonObject pay = loan().getAsJsonObject("pays").getAsJsonObject(p.getOrDefault("busi_no", ""));
        if (pay == null || pay.get("confirmed").getAsBoolean() || contract(phone, pay.get("contract_no").getAsString()) == null) {
            return fail("1", "还款申请不存在");
        }
        if (!pay.get("code").getAsString().equals(p.get("captcha"))) {
            return fail("1", "验证码错误");
        }
        pay.addProperty("confirmed", true);
        pay.addProperty("confirm_time", System.currentTimeMillis());
        return ok(new JsonObject());
    }

    // ---- credit checks ----

    static Object areas(Map<String, String> p, String phone, JsonObject u) {
        JsonObject areas = loan().getAsJsonObject("areas").deepCopy();
        areas.addProperty("needUpdate", num(p, "district_version") < areas.get("version").getAsLong() ? 1 : 0);
        return ok(with("province_citys", areas));
    }

    static JsonObject identity(JsonObject u) {
        JsonObject id = new JsonObject();
        for (String k : new String[]{"user_name", "user_id_no", "user_id_pos_photo", "user_id_neg_photo", "valid_date", "image_best",
                "address_province", "address_city", "address_district", "address_community", "address_building_no",
                "address_unit_no", "address_floor_no", "address_house_no"}) {
            id.addProperty(k, "");
        }
        id.addProperty("live_auth_status", 0);
        if (u.has("identity")) {
            u.getAsJsonObject("identity").entrySet().forEach(e -> id.add(e.getKey(), e.getValue()));
        }
        JsonObject oss = loan().getAsJsonObject("oss");
        String base = oss.get("endpoint").getAsString().replace("://", "://" + oss.get("bucket_name").getAsString() + ".") + "/";
        id.addProperty("user_id_pos_photo_url", base + id.get("user_id_pos_photo").getAsString());
        id.addProperty("user_id_neg_photo_url", base + id.get("user_id_neg_photo").getAsString());
        status(u).entrySet().forEach(e -> id.add(e.getKey(), e.getValue()));
        return id;
    }

    /** The ID details: the liveness pass counts only with both face images uploaded (or passed before). */
    static Object identityUpdate(Map<String, String> p, String phone, JsonObject u) {
        JsonObject id = identity(u);
        boolean live = !p.getOrDefault("image_best", "").isEmpty() && (!p.getOrDefault("image_env", "").isEmpty()
                || p.get("image_best").equals(id.get("image_best").getAsString()) && id.get("live_auth_status").getAsInt() == 1);
        if (!live) {
            return fail("1", "请进行活体认证");
        }
        for (String k : id.keySet().toArray(new String[0])) {
            if (p.containsKey(k)) {
                id.addProperty(k, p.get(k));
            }
        }
        id.addProperty("live_auth_status", 1);
        id.addProperty("user_id_type", num(p, "user_id_type"));
        u.add("identity", id);
        u.addProperty("id_auth_status", 1);
        return ok(new JsonObject());
    }

    static Object ossToken(Map<String, String> p, String phone, JsonObject u) {
        JsonObject oss = loan().getAsJsonObject("oss");
        JsonObject token = new JsonObject();
        token.addProperty("accessKeyId", "STS." + phone);
        token.addProperty("accessKeySecret", UUID.randomUUID().toString());
        token.addProperty("securityToken", UUID.randomUUID().toString());
        JsonObject bucket = new JsonObject();
        for (String k : new String[]{"bucket_name", "file_path", "endpoint"}) {
            bucket.add(k, oss.get(k));
        }
        JsonObject result = with("token", token);
        result.add("bucket", bucket);
        return ok(result);
    }

    /** The lender's token of a bound card (a card bound for the rent too: the loan and the repayment send it). */
    static void token(String phone, JsonObject card) {
        if (!card.has("bank_card_token")) {
            card.addProperty("bank_card_token", "BT-" + phone + "-" + card.get("bindid").getAsString());
        }
    }

    /**
     * An object put to a bucket (the OSS SDK's PUT to the endpoint's host, path /<bucket>/<key>): kept in
     * loan.objects; answers its ETag.
     */
    static Object putObject(Map<String, String> p) {
        String[] bucketKey = p.get("path").substring(1).split("/", 2);
        JsonObject o = new JsonObject();
        o.addProperty("host", p.get("host"));
        o.addProperty("bucket", bucketKey[0]);
        o.addProperty("type", p.get("type"));
        o.addProperty("size", Long.parseLong(p.get("size")));
        o.addProperty("etag", "\"" + p.get("md5") + "\"");
        o.addProperty("data", p.get("data"));
        if (!loan().has("objects")) {
            loan().add("objects", new JsonObject());
        }
        loan().getAsJsonObject("objects").add(bucketKey[1], o);
        return o.get("etag").getAsString();
    }

    /**
     * A GET of a photo's URL (http://<bucket>.<endpoint's host>/<key>): the kept object, or for an ID photo a user's
     * identity names without one (the seed's) a plain picture the shape of an ID card; null for other paths.
     */
    static Handler object(String path) {
        String key = path.substring(1);
        JsonObject objects = loan().has("objects") ? loan().getAsJsonObject("objects") : new JsonObject();
        if (objects.has(key)) {
            return p -> Base64.getDecoder().decode(objects.getAsJsonObject(key).get("data").getAsString());
        }
        JsonObject users = loan().has("users") ? loan().getAsJsonObject("users") : new JsonObject();
        for (Map.Entry<String, JsonElement> u : users.entrySet()) {
            JsonObject id = identity(u.getValue().getAsJsonObject());
            if (!key.isEmpty() && (key.equals(id.get("user_id_pos_photo").getAsString())
                    || key.equals(id.get("user_id_neg_photo").getAsString()))) {
                return p -> ConfigEndpoints.adImage(856, 540, Color.LIGHT_GRAY);
            }
        }
        return null;
    }

    /** OCR of an uploaded ID photo: the side asked for, with the account's name and ID number (no reader rebuilt). */
    static Object ocr(Map<String, String> p, String phone, JsonObject u) {
        if (!loan().has("objects") || !loan().getAsJsonObject("objects").has(p.getOrDefault("file", ""))) {
            return fail("1", "文件不存在");
        }
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        JsonObject o = new JsonObject();
        o.addProperty("side", "1".equals(p.get("id_side")) ? "front" : "back");
        o.addProperty("name", account == null ? "" : account.get("name").getAsString());
        o.addProperty("id_card_number", account == null ? "" : account.get("user_id_no").getAsString());
        o.add("valid_date", loan().getAsJsonObject("oss").get("id_valid_date"));
        return ok(with("ocr_result", o));
    }

    static final String[] JOB = {"job_title", "company_name", "company_address_province", "company_address_city",
            "company_address_district", "company_address_detail", "company_email", "company_telephone"};

    static JsonObject job(JsonObject u) {
        JsonObject j = new JsonObject();
        for (String k : JOB) {
            j.addProperty(k, "");
        }
        j.addProperty("job_status", 1);
        j.addProperty("job_income", 1);
        if (u.has("job")) {
            u.getAsJsonObject("job").entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        }
        status(u).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    static Object jobUpdate(Map<String, String> p, String phone, JsonObject u) {
        JsonObject j = new JsonObject();
        for (String k : JOB) {
            j.addProperty(k, p.getOrDefault(k, ""));
        }
        j.addProperty("job_status", num(p, "job_status"));
        j.addProperty("job_income", num(p, "job_income"));
        u.add("job", j);
        u.addProperty("job_auth_status", 1);
        return ok(new JsonObject());
    }

    static final String[] CONTACT = {"user_linkman_id", "user_linkman_name", "user_linkman_mobile", "user_linkman_relation",
            "user_linkman2_id", "user_linkman2_name", "user_linkman2_mobile", "user_linkman2_relation"};

    static JsonObject contact(JsonObject u) {
        if (u.has("contact")) {
            return u.getAsJsonObject("contact");
        }
        JsonObject c = new JsonObject();
        for (String k : CONTACT) {
            if (k.endsWith("_id") || k.endsWith("_relation")) {
                c.addProperty(k, 0);
            } else {
                c.addProperty(k, "");
            }
        }
        return c;
    }

    static Object contactUpdate(Map<String, String> p, String phone, JsonObject u) {
        JsonObject c = new JsonObject();
        for (int i = 0; i < CONTACT.length; i++) {
            if (CONTACT[i].endsWith("_name") || CONTACT[i].endsWith("_mobile")) {
                c.addProperty(CONTACT[i], p.getOrDefault(CONTACT[i], ""));
            } else {
                c.addProperty(CONTACT[i], num(p, CONTACT[i]));
            }
        }
        // a contact gets its id when first saved
        c.addProperty("user_linkman_id", num(c, "user_linkman_id") == 0 ? 1 : num(c, "user_linkman_id"));
        c.addProperty("user_linkman2_id", num(c, "user_linkman2_id") == 0 ? 2 : num(c, "user_linkman2_id"));
        u.add("contact", c);
        u.addProperty("contact_auth_status", 1);
        return ok(new JsonObject());
    }

    static JsonObject operator(String phone) {
        for (JsonElement e : loan().getAsJsonArray("operators")) {
            for (JsonElement prefix : e.getAsJsonObject().getAsJsonArray("prefixes")) {
                if (phone.startsWith(prefix.getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("operator", "");
        none.addProperty("telephone", "");
        none.addProperty("website", "");
        return none;
    }

    /** First round: the service password; right -> an SMS code goes to the phone (process_code 10002). */
    static Object phoneSubmit(Map<String, String> p, String phone, JsonObject u) throws Exception {
        if (!decrypt(p.get("phone_password")).equals(u.has("service_password") ? u.get("service_password").getAsString() : null)) {
            return ok(process(10001, "服务密码错误", "", ""));
        }
        String token = UUID.randomUUID().toString();
        String code = String.format("%06d", AccountEndpoints.RANDOM.nextInt(1000000));
        JsonObject round = new JsonObject();
        round.addProperty("token", token);
        round.addProperty("code", code);
        u.add("phone_round", round);
        log("operator captcha for " + phone + ": " + code);
        return ok(process(10002, "请输入短信验证码", token, operator(phone).get("website").getAsString()));
    }

    /** Second round: the code sent; right -> the phone check is done (10008), wrong -> asked again (10002). */
    static Object phoneCaptcha(Map<String, String> p, String phone, JsonObject u) throws Exception {
        JsonObject round = u.getAsJsonObject("phone_round");
        String website = operator(phone).get("website").getAsString();
        if (round == null || !round.get("token").getAsString().equals(p.get("token"))
                || !decrypt(p.get("phone_password")).equals(u.get("service_password").getAsString())) {
            return ok(process(10001, "认证已失效，请重新提交", "", website));
        }
        if (!round.get("code").getAsString().equals(p.get("captcha"))) {
            return ok(process(10002, "验证码错误", p.get("token"), website));
        }
        u.remove("phone_round");
        u.addProperty("phone_auth_status", 1);
        return ok(process(10008, "认证成功", p.get("token"), website));
    }

    static JsonObject process(int code, String content, String token, String website) {
        JsonObject o = new JsonObject();
        o.addProperty("process_code", code);
        o.addProperty("content", content);
        o.addProperty("token", token);
        o.addProperty("website", website);
        return o;
    }

    static String decrypt(String base64) throws Exception {
        byte[] der = Files.readAllBytes(Paths.get("stubs/server/loan-private-key.der"));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        try {
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64 == null ? "" : base64)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- helpers ----

    static JsonObject loan() {
        return obj("loan");
    }

    static String phone(Map<String, String> p) {
        return obj("sessions").get(p.get("sid")).getAsString();
    }

    static JsonArray cards(String phone) {
        JsonObject all = obj("bank_cards");
        if (!all.has(phone)) {
            all.add(phone, new JsonArray());
        }
        return all.getAsJsonArray(phone);
    }

    static JsonObject cardList(String phone) {
        return with("card_list", cards(phone));
    }

    static JsonObject card(String phone, String token) {
        for (JsonElement e : cards(phone)) {
            JsonElement t = e.getAsJsonObject().get("bank_card_token");
            if (t != null && t.getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject latest(String phone) {
        JsonArray contracts = loan().getAsJsonArray("contracts");
        for (int i = contracts.size() - 1; i >= 0; i--) {
            if (phone.equals(contracts.get(i).getAsJsonObject().get("phone").getAsString())) {
                return contracts.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject contract(String phone, String contractNo) {
        for (JsonElement e : loan().getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("contract_no").getAsString().equals(contractNo) && c.get("phone").getAsString().equals(phone)) {
                return c;
            }
        }
        return null;
    }

    /** Ended: repaid, refused or revoked. */
    static boolean done(JsonObject c) {
        int s = detail(c).get("contract_status").getAsInt();
        return s == 43 || s == 24 || s == 34 || s == 51;
    }

    static JsonObject pay(String contractNo) {
        for (Map.Entry<String, JsonElement> e : loan().getAsJsonObject("pays").entrySet()) {
            JsonObject pay = e.getValue().getAsJsonObject();
            if (pay.get("contract_no").getAsString().equals(contractNo) && pay.get("confirmed").getAsBoolean()) {
                return pay;
            }
        }
        return null;
    }

    static JsonObject with(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** The bank's name from the card's name ("招商银行储蓄卡" -> "招商银行"). */
    static String bankName(JsonObject card) {
        JsonElement name = card.get("card_name");
        return name == null ? card.get("bankcode").getAsString() : name.getAsString().replace("储蓄卡", "");
    }
}
