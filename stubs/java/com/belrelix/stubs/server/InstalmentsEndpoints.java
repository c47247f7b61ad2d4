/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: rent
 * instalments (contracts tab, paying an instalment or a deposit, bank cards). Money is in cents.
 * State used (seed-instalments.json):
 *   contracts      array; each: phone (the tenant), the contract's own fields as PayModel reads them (contract_id,
 *                  contract_no, pay_id, contract_status, status_time, address, payee, ...), pay_status (the status
 *                  messages of listpaystatus), deposit {deposit_id, deposit_price, deposit_pay_date} (absent: none)
 *                  and subpays [{subpay_id, index, base_price, service_fee, late_fees, pay_date, start_date,
 *                  end_date}];
 *                  also renege_status ("1": a move-out request, see MineEndpoints) and econtracts (the e-contract
 *                  answer of reqElectronicContracts; absent: none, elec_exist 0);
 *   charges        orderid -> {phone, product_type (1 deposit, 2 instalment), subpay_id (or deposit_id), pay_channel,
 *                  pay_price, voucher_id, voucher_price, payment_channel_income, amount, status, captcha, time}.
 *                  status: "1" waiting, "2" paid, "5" cancelled. A charge stays waiting: Ping++, Yeepay, JD and
 *                  Lianlian are not reached; only a test's own /_stub/set of charges.<orderid>.status = "2" pays it
 *                  (a charge of amount 0 is paid at once: nothing to bill; the pay pages of JD, jdpay.html, and
 *                  Lianlian, wappay.html, show the charge's order unpaid until then). Every list is computed from
 *                  the paid charges: an instalment's unpay_price = its price - the pay_price of its paid charges, its
 *                  pay_state 0 unpaid, 1 partly paid, 2 paid;
 *   vouchers       array of {id, phone, price, validity, expireDate, voucher_use_state (0 effective, 1 used,
 *                  2 overdue), is_new}; a paid charge naming a voucher makes it used (state 1); listing the effective
 *                  ones clears their is_new (the mine tab's new-voucher badge, see MineEndpoints' existnew);
 *   pay_channels   {bank_card, jd, wx, alipay} switches; channel_rates  channel -> fee in 1/10000 of the price paid;
 *   banks          [{bank_name, bank_code, channel_code}]: the banks card payments support and the channel of each;
 *   card_bins      card number prefix -> bank code; bank_cards  phone -> [{bindid, bankcode, card_name, card_top,
 *                  card_last, bindvalidthru, phone, bank_card_token (the lender's, given when it is bound: the loan
 *                  and its repayment send it)}]; card_binds  phone -> the binding waiting for its SMS code;
 *   withhold_tip   {show_withhold_tip, withhold_tip}.
 * Codes: 0 success; 01320003 session unknown; 01320011 wrong SMS code; 01320049 not real-named; 1 other refusals.
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

/**
 * Registers the rent-instalment routes in the route map. Every route except the two pay pages
 * first passes through withUser, which answers expired() when the session has no user and
 * otherwise hands the session's phone to the handler. Instalment and deposit figures are never
 * stored: subpays, deposit and vouchers rebuild them on each call from the charges whose status is
 * "2". charge fills the charges map through calc, and cancel, ifpaid, reqChargeStatus,
 * confirmyeepaycharge and the pay pages later read or change entries in that map. Binding a card
 * takes two calls: bindbankcard parks the card in card_binds, and confirmbindbankcard moves it
 * into bank_cards with a bindid and a lender token from LoanEndpoints.token.
 */
class InstalmentsEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/intent/api/ifapplied/", p -> withUser(p, (u, phone) -> {
            boolean applied = false;
            for (JsonElement a : state.getAsJsonArray("applications")) {
                applied |= phone.equals(str(a.getAsJsonObject(), "phone"));
            }
            return ok(prop("applied", applied ? "1" : "0"));
        }));
        r.put("/c/pay/api/list/", InstalmentsEndpoints::list);
        r.put("/c/pay/api/listpaystatus/", p -> withUser(p, (u, phone) -> {
            JsonObject c = contract(phone, p);
            return c == null ? fail("1", "合同不存在") : ok(with(new JsonObject(), "pay_status", c.get("pay_status")));
        }));
        r.put("/c/pay/api/listsubpay/", InstalmentsEndpoints::listsubpay);
        r.put("/c/voucher/api/canuse/", p -> withUser(p, (u, phone) -> ok(prop("canuse", vouchers(phone, 0).size() > 0 ? 1 : 0))));
        r.put("/c/voucher/api/list/", p -> withUser(p, (u, phone) -> {
            int useState = Integer.parseInt(p.getOrDefault("voucher_use_state", "0"));
            JsonArray list = vouchers(phone, useState);
            for (JsonElement listed : useState == 0 ? list : new JsonArray()) {
                for (JsonElement v : state.getAsJsonArray("vouchers")) {
                    if (v.getAsJsonObject().get("id").equals(listed.getAsJsonObject().get("id")) && phone.equals(str(v.getAsJsonObject(), "phone"))) {
                        v.getAsJsonObject().addProperty("is_new", false);
                    }
                }
            }
            return ok(with(new JsonObject(), "voucher_list", list));
        }));
        r.put("/c/pay/api/getpaychannels/", p -> withUser(p, (u, phone) -> ok(obj("pay_channels"))));
        r.put("/c/pay/api/channelincome/calc/", p -> withUser(p, (u, phone) -> ok(calc(phone, p))));
        r.put("/c/pay/api/ifpaid/", p -> withUser(p, (u, phone) -> {
            boolean paid = false;
            for (Map.Entry<String, JsonElement> e : obj("charges").entrySet()) {
                JsonObject ch = e.getValue().getAsJsonObject();
                paid |= phone.equals(str(ch, "phone")) && "2".equals(str(ch, "status"));
            }
            return ok(prop("paid", paid ? "1" : "0"));
        }));
        r.put("/c/pay/api/charge/", InstalmentsEndpoints::charge);
        r.put("/c/pay/api/v2/confirmyeepaycharge/", p -> withUser(p, (u, phone) -> {
            JsonObject ch = obj("charges").getAsJsonObject(String.valueOf(p.get("orderid")));
            if (ch == null || !phone.equals(str(ch, "phone"))) {
                return fail("1", "订单不存在");
            }
            if (!String.valueOf(p.get("captcha")).equals(str(ch, "captcha"))) {
                return fail("01320011", "验证码错误");
            }
            ch.addProperty("confirmed", true);
            return ok(prop("status", str(ch, "status")));
        }));
        r.put("/wx/repayment/html/jdpay.html", InstalmentsEndpoints::jdPage);
        // Lianlian's pay page (billing, as JD's): the order of ll
        r.put("/wx/repayment/html/wappay.html", p -> payPage("连连支付", p.getOrDefault("ll", ""), ""));
        r.put("/c/pay/api/cancel/", p -> withUser(p, (u, phone) -> {
            // the user's latest waiting charge is the one the payment screen gave up
            JsonObject latest = null;
            for (Map.Entry<String, JsonElement> e : obj("charges").entrySet()) {
                JsonObject ch = e.getValue().getAsJsonObject();
                if (phone.equals(str(ch, "phone")) && "1".equals(str(ch, "status"))
                        && (latest == null || ch.get("time").getAsLong() >= latest.get("time").getAsLong())) {
                    latest = ch;
                }
            }
            if (latest != null) {
                latest.addProperty("status", "5");
            }
            return ok(new JsonObject());
        }));
        r.put("/c/pay/api/reqChargeStatus/", p -> withUser(p, (u, phone) -> {
            JsonObject ch = obj("charges").getAsJsonObject(String.valueOf(p.get("pay_id")));
            if (ch == null || !phone.equals(str(ch, "phone"))) {
                return fail("1", "订单不存在");
            }
            JsonObject charges = prop("status", str(ch, "status"));
            charges.addProperty("orderid", p.get("pay_id"));
            charges.addProperty("amount", ch.get("amount").getAsLong());
            return ok(with(prop("status", str(ch, "status")), "charges", charges));
        }));
        r.put("/c/pay/api/reqBankList/", p -> withUser(p, (u, phone) -> ok(with(new JsonObject(), "banks", state.get("banks")))));
        r.put("/c/pay/api/reqBankCardPayChannel/", p -> withUser(p, (u, phone) -> {
            for (JsonElement b : state.getAsJsonArray("banks")) {
                if (str(b.getAsJsonObject(), "bank_code").equals(p.get("bank_code"))) {
                    return ok(prop("channel_code", str(b.getAsJsonObject(), "channel_code")));
                }
            }
            return fail("1", "暂不支持该银行");
        }));
        r.put("/c/pay/api/listbankcard/", p -> withUser(p, (u, phone) -> ok(with(new JsonObject(), "card_list", cards(phone)))));
        r.put("/c/user/api/isrealnamed/", p -> withUser(p, (u, phone) ->
                str(u, "name").isEmpty() || str(u, "user_id_no").isEmpty() ? fail("01320049", "请先实名认证") : ok(new JsonObject())));
        r.put("/c/pay/api/reqwithholdtip/", p -> withUser(p, (u, phone) -> ok(obj("withhold_tip"))));
        r.put("/c/pay/api/bindbankcard/", InstalmentsEndpoints::bindbankcard);
        r.put("/c/pay/api/confirmbindbankcard/", p -> withUser(p, (u, phone) -> {
            JsonObject bind = obj("card_binds").getAsJsonObject(phone);
            if (bind == null || !bind.get("captcha").getAsString().equals(p.get("captcha"))
                    || !bind.get("phone").getAsString().equals(p.get("phone"))) {
                return fail("01320011", "验证码错误");
            }
            obj("card_binds").remove(phone);
            bind.remove("captcha");
            bind.addProperty("bindid", "B" + System.nanoTime());
            LoanEndpoints.token(phone, bind);
            cards(phone).add(bind);
            return ok(new JsonObject());
        }));
        r.put("/c/pay/api/unbindbankcard/", p -> withUser(p, (u, phone) -> {
            JsonArray cards = cards(phone);
            for (int i = 0; i < cards.size(); i++) {
                if (str(cards.get(i).getAsJsonObject(), "bindid").equals(p.get("bindid"))) {
                    cards.remove(i);
                    return ok(new JsonObject());
                }
            }
            return fail("1", "银行卡不存在");
        }));
    }

    interface UserHandler {
        Object handle(JsonObject user, String phone) throws Exception;
    }

    static Object withUser(Map<String, String> p, UserHandler h) throws Exception {
        JsonObject u = user(p);
        return u == null ? expired() : h.handle(u, obj("sessions").get(p.get("sid")).getAsString());
    }

    /**
     * The user's contracts as PayModel reads them, each with its current (first not fully paid, else last)
     * instalment. page_no is not looked at: the contracts tab sends 1 and my contracts 2, each for the whole list.
     */
    static Object list(Map<String, String> p) throws Exception {
        return withUser(p, (u, phone) -> {
            JsonArray pays = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("contracts")) {
                JsonObject c = e.getAsJsonObject();
                if (phone.equals(str(c, "phone"))) {
                    pays.add(pay(c));
                }
            }
            JsonObject result = with(new JsonObject(), "pays", pays);
            boolean applied = pays.size() > 0;
            for (JsonElement a : state.getAsJsonArray("applications")) {
                applied |= phone.equals(str(a.getAsJsonObject(), "phone"));
            }
            result.addProperty("is_applied", applied ? 1 : 0);
            return ok(result);
        });
    }

    static JsonObject pay(JsonObject c) {
        JsonObject pay = c.deepCopy();
        for (String k : new String[]{"phone", "subpays", "deposit", "pay_status", "econtracts"}) {
            pay.remove(k);
        }
        pay.addProperty("elec_exist", c.has("econtracts") ? 1 : 0);
        JsonArray subpays = subpays(c);
        JsonObject current = subpays.get(subpays.size() - 1).getAsJsonObject();
        for (JsonElement s : subpays) {
            if (s.getAsJsonObject().get("pay_state").getAsInt() != 2) {
                current = s.getAsJsonObject();
                break;
            }
        }
        for (String k : new String[]{"subpay_id", "index", "price", "unpay_price", "base_price", "service_fee",
                "late_fees", "start_date", "end_date"}) {
            pay.add(k, current.get(k));
        }
        pay.add("prepay_date", current.get("pay_date"));
        pay.add("pay_status", current.get("pay_state"));
        pay.add("subpay", current);
        pay.addProperty("subpay_count", subpays.size());
        JsonObject d = deposit(c);
        for (String k : new String[]{"deposit_id", "deposit_exist", "deposit_price", "deposit_status"}) {
            pay.addProperty(k, d.get(k).getAsString());
        }
        return pay;
    }

    static Object listsubpay(Map<String, String> p) throws Exception {
        return withUser(p, (u, phone) -> {
            JsonObject c = contract(phone, p);
            if (c == null) {
                return fail("1", "合同不存在");
            }
            JsonObject result = with(new JsonObject(), "subpays", subpays(c));
            result.add("deposit", deposit(c));
            return ok(result);
        });
    }

    /** The contract of the request (by contract_no, else contract_id) when it is the user's. */
    static JsonObject contract(String phone, Map<String, String> p) {
        for (JsonElement e : state.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (phone.equals(str(c, "phone")) && (str(c, "contract_no").equals(p.get("contract_no"))
                    || !p.containsKey("contract_no") && str(c, "contract_id").equals(p.get("contract_id")))) {
                return c;
            }
        }
        return null;
    }

    /** The contract's instalments with what their paid charges add up to. */
    static JsonArray subpays(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("subpays")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            long price = s.get("base_price").getAsLong() + s.get("service_fee").getAsLong() + s.get("late_fees").getAsLong();
            long[] paid = paid("2", str(s, "subpay_id"));
            s.addProperty("pay_id", c.get("pay_id").getAsLong());
            s.addProperty("price", price);
            s.addProperty("unpay_price", price - paid[0]);
            s.addProperty("voucher_price", paid[1]);
            s.addProperty("payment_channel_income", paid[2]);
            s.addProperty("real_pay_price", paid[3]);
            s.addProperty("pay_state", price - paid[0] <= 0 ? 2 : paid[0] > 0 ? 1 : 0);
            // the screens cut MM-dd out of both dates: an unpaid instalment gives its due date
            s.addProperty("real_pay_date", paid[4] == 0 ? str(s, "pay_date") : DAY.format(new Date(paid[4])));
            out.add(s);
        }
        return out;
    }

    static JsonObject deposit(JsonObject c) {
        JsonObject d = new JsonObject();
        JsonObject seed = c.getAsJsonObject("deposit");
        d.addProperty("deposit_exist", seed == null ? 0 : 1);
        d.addProperty("deposit_id", seed == null ? "0" : str(seed, "deposit_id")); // an int to the detail screens
        d.addProperty("deposit_price", seed == null ? 0 : seed.get("deposit_price").getAsLong());
        d.addProperty("deposit_pay_date", seed == null ? "" : str(seed, "deposit_pay_date"));
        long[] paid = seed == null ? new long[5] : paid("1", str(seed, "deposit_id"));
        // 0 unpaid, 1 partly paid, 2 paid, as the contracts tab and the pay info read it
        d.addProperty("deposit_status", seed == null || paid[0] == 0 ? 0 : paid[0] >= seed.get("deposit_price").getAsLong() ? 2 : 1);
        d.addProperty("deposit_channel_price", paid[2]);
        d.addProperty("deposit_real_price", paid[3]);
        d.addProperty("deposit_real_pay_date", paid[4] == 0 ? "" : DAY.format(new Date(paid[4])));
        return d;
    }

    /** Sums of the paid charges of one instalment or deposit: pay_price, voucher, fee, amount, latest time. */
    static long[] paid(String productType, String id) {
        long[] sums = new long[5];
        for (Map.Entry<String, JsonElement> e : obj("charges").entrySet()) {
            JsonObject ch = e.getValue().getAsJsonObject();
            if ("2".equals(str(ch, "status")) && productType.equals(str(ch, "product_type")) && id.equals(str(ch, "subpay_id"))) {
                sums[0] += ch.get("pay_price").getAsLong();
                sums[1] += ch.get("voucher_price").getAsLong();
                sums[2] += ch.get("payment_channel_income").getAsLong();
                sums[3] += ch.get("amount").getAsLong();
                sums[4] = Math.max(sums[4], ch.get("time").getAsLong());
            }
        }
        return sums;
    }

    /** The user's vouchers in a use state (0 usable, 1 used: a paid charge names it, 2 expired). */
    static JsonArray vouchers(String phone, int useState) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (!phone.equals(str(v, "phone"))) {
                continue;
            }
            for (Map.Entry<String, JsonElement> c : obj("charges").entrySet()) {
                JsonObject ch = c.getValue().getAsJsonObject();
                if ("2".equals(str(ch, "status")) && str(v, "id").equals(str(ch, "voucher_id"))) {
                    v.addProperty("voucher_use_state", 1);
                }
            }
            if (v.get("voucher_use_state").getAsInt() == useState) {
                out.add(v);
            }
        }
        return out;
    }

    /** The fee and the amount to pay for a price, a channel and a usable voucher of the user. */
    static JsonObject calc(String phone, Map<String, String> p) {
        long price = Long.parseLong(p.getOrDefault("pay_price", "0"));
        long voucher = 0;
        String voucherId = p.getOrDefault("voucher_id", "");
        for (JsonElement v : vouchers(phone, 0)) {
            if (str(v.getAsJsonObject(), "id").equals(voucherId)) {
                voucher = Math.min(price, v.getAsJsonObject().get("price").getAsLong());
            }
        }
        JsonElement rate = obj("channel_rates").get(String.valueOf(p.get("pay_channel")));
        long fee = rate == null ? 0 : Math.round((price - voucher) * rate.getAsLong() / 10000.0);
        JsonObject r = new JsonObject();
        r.addProperty("voucher_id", voucher == 0 ? "" : voucherId);
        r.addProperty("voucher_price", voucher);
        r.addProperty("payment_channel_income", fee);
        r.addProperty("pay_price", price);
        r.addProperty("pay_channel", p.get("pay_channel"));
        r.addProperty("amount", price - voucher + fee);
        return r;
    }

    /** A charge: the amounts are computed again here; with a card it sends an SMS code (Yeepay screen). */
    static Object charge(Map<String, String> p) throws Exception {
        return withUser(p, (u, phone) -> {
            JsonObject ch = calc(phone, p);
            String channel = str(ch, "pay_channel");
            String orderid = "O" + System.currentTimeMillis() + obj("charges").size();
            ch.addProperty("phone", phone);
            ch.addProperty("product_type", p.get("product_type"));
            ch.addProperty("subpay_id", p.get("subpay_id"));
            ch.addProperty("appid", p.get("appid"));
            ch.addProperty("time", System.currentTimeMillis());
            ch.addProperty("status", ch.get("amount").getAsLong() == 0 ? "2" : "1");
            obj("charges").add(orderid, ch);
            JsonObject result = prop("orderid", orderid);
            if (p.containsKey("card_top")) {
                String code = String.format("%06d", AccountEndpoints.RANDOM.nextInt(1000000));
                ch.addProperty("card_top", p.get("card_top"));
                ch.addProperty("card_last", p.get("card_last"));
                ch.addProperty("captcha", code);
                log("card payment SMS code for " + phone + ": " + code);
            } else if (ch.get("amount").getAsLong() == 0) {
                result.addProperty("need_invoke_pingpp", false);
            } else if (channel.equals("jd")) {
                result.addProperty("need_invoke_jd", true);
                result.addProperty("jd_order_detail", jdOrder(orderid).toString());
            } else if (channel.equals("lianlian")) {
                result.addProperty("need_invoke_lianlian", true);
                result.addProperty("lianlian_order_detail", orderid);
            } else {
                JsonObject charge = prop("id", "ch_" + orderid);
                charge.addProperty("order_no", orderid);
                charge.addProperty("channel", channel);
                charge.addProperty("amount", ch.get("amount").getAsLong());
                result.addProperty("need_invoke_pingpp", true);
                result.add("charge", charge);
            }
            return ok(result);
        });
    }

    static final String[] JD_FIELDS = {"version", "merchant", "device", "trade_num", "trade_name", "trade_desc",
            "trade_time", "amount", "currency", "note", "callback_url", "notify_url", "ip", "spec_card_no", "spec_id",
            "spec_name", "user_type", "user_id", "expire_time", "order_type", "industry_category_code", "ori_url"};

    /** JD's order of a charge, as the app puts it into JD's pay page address; sign: MD5 (hex) of the fields before. */
    static JsonObject jdOrder(String orderid) throws Exception {
        JsonObject ch = obj("charges").getAsJsonObject(orderid);
        if (ch == null) {
            return null;
        }
        String[] values = {"V2.0", "110000000001", "app", orderid, "1".equals(str(ch, "product_type")) ? "保证金" : "房租",
                "subpay_" + str(ch, "subpay_id"), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ch.get("time").getAsLong())),
                str(ch, "amount"), "CNY", "", "https://www.payservice.example/wx/repayment/html/jdpay_back.html", "",
                "127.0.0.1", "", "", "", "0", str(ch, "phone"), "1800", "0", "", ""};
        JsonObject order = new JsonObject();
        StringBuilder signed = new StringBuilder();
        for (int i = 0; i < JD_FIELDS.length; i++) {
            order.addProperty(JD_FIELDS[i], values[i]);
            signed.append(JD_FIELDS[i]).append('=').append(values[i]).append('&');
        }
        order.addProperty("sign", md5(signed.toString().getBytes(StandardCharsets.UTF_8)));
        return order;
    }

    /**
     * JD's pay page (billing, not reached): the order its address names, if the sign holds, unpaid; paid only when a
     * test's own call set the charge's status "2", then with a link back to the order's callback address.
     */
    static Object jdPage(Map<String, String> p) throws Exception {
        JsonObject order = jdOrder(p.getOrDefault("trade_num", ""));
        if (order == null || !str(order, "sign").equals(p.get("sign"))) {
            return html("京东支付", "订单无效");
        }
        return payPage("京东支付", str(order, "trade_num"), "。<a href=\"" + str(order, "callback_url") + "\">返回商户</a>");
    }

    /** A pay page of billing: the charge's order and amount, unpaid until a test's own call set it paid (then back). */
    static String payPage(String title, String orderid, String back) {
        JsonObject ch = obj("charges").getAsJsonObject(orderid);
        if (ch == null) {
            return html(title, "订单无效");
        }
        String amount = String.format("订单 %s，金额 %.2f 元：", orderid, ch.get("amount").getAsLong() / 100.0);
        return html(title, amount + ("2".equals(str(ch, "status")) ? "已支付" + back : "未支付"));
    }

    static Object bindbankcard(Map<String, String> p) throws Exception {
        return withUser(p, (u, phone) -> {
            String number = p.getOrDefault("bank_card_no", "");
            String bank = null;
            for (Map.Entry<String, JsonElement> e : obj("card_bins").entrySet()) {
                if (number.startsWith(e.getKey())) {
                    bank = e.getValue().getAsString();
                }
            }
            if (bank == null) {
                return fail("1", "暂不支持该银行卡");
            }
            String code = String.format("%06d", AccountEndpoints.RANDOM.nextInt(1000000));
            JsonObject bind = prop("bankcode", bank);
            for (JsonElement b : state.getAsJsonArray("banks")) {
                if (str(b.getAsJsonObject(), "bank_code").equals(bank)) {
                    bind.addProperty("card_name", str(b.getAsJsonObject(), "bank_name") + "储蓄卡");
                }
            }
            bind.addProperty("card_top", number.substring(0, 6));
            bind.addProperty("card_last", number.substring(number.length() - 4));
            bind.addProperty("bindvalidthru", 0);
            bind.addProperty("phone", p.get("phone"));
            bind.addProperty("captcha", code);
            obj("card_binds").add(phone, bind);
            log("bank card binding SMS code for " + p.get("phone") + ": " + code);
            return ok(new JsonObject());
        });
    }

    static JsonArray cards(String phone) {
        JsonObject all = obj("bank_cards");
        if (!all.has(phone)) {
            all.add(phone, new JsonArray());
        }
        return all.getAsJsonArray(phone);
    }

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonObject prop(String k, Object v) {
        JsonObject o = new JsonObject();
        o.add(k, GSON.toJsonTree(v));
        return o;
    }

    static JsonObject with(JsonObject o, String k, JsonElement v) {
        o.add(k, v);
        return o;
    }
}
