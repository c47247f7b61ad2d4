/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the
 * user's contracts with their instalments and e-contract files, move-out (refund) requests, vouchers, messages,
 * activities and the door lock's gesture password (jobs P7-P12). State used (seed-mine.json):
 *   contracts       phone -> array of contracts: the list fields the app's PayModel reads (contract_id, contract_no,
 *                   address, lease_begin, lease_end, contract_status, renege_status, deposit_*, ...), "subpays"
 *                   (index, pay_state 0 unpaid / 2 paid, base_price, service_fee, late_fees, payment_channel_income,
 *                   voucher_price in cents, pay_date, real_pay_date), "deposit" (as listsubpay answers it) and
 *                   "econtracts" ({main_eleContract_name, main_eleContract_url, subContracts}, absent: none).
 *                   Per instalment price = base_price + service_fee + late_fees; a paid one's real_pay_price =
 *                   price + payment_channel_income - voucher_price. The list's current instalment is the first unpaid.
 *   econtract_files url path -> file under stubs/server/ served at that path (a path not listed answers 404).
 *   refunds         contract_no -> {refund_desc, is_readonly, opers: [{oper_time, step}]}; an apply sets the
 *                   contract's renege_status to "1".
 *   vouchers        phone -> array of {id, price, expireDate, used, is_new}; voucher_use_state 0 effective (unused,
 *                   not expired), 1 used, 2 overdue (unused, expired). Listing the effective ones clears is_new.
 *   messages        phone -> array of messages (newest first; msg_status 0 unread); a page read marks its records read.
 *   activities      array of {ac_img, ac_url, comefrom}.
 *   gesture_pwds    phone -> the lock's gesture password (absent: 01320062).
 * Move-out refusals (applycondition): 01320055 the contract is not in payment (status 3), 01320056 a request exists
 * already, 01320057 an instalment is overdue (unpaid with late fees; the text names how many, its one run of digits
 * is what the app colours).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class MineEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/pay/api/list/", MineEndpoints::list);
        r.put("/c/pay/api/listsubpay/", MineEndpoints::listsubpay);
        r.put("/c/pay/api/reqElectronicContracts/", MineEndpoints::econtracts);
        r.put("/c/refund/api/applycondition/", MineEndpoints::applycondition);
        r.put("/c/refund/api/apply/", MineEndpoints::apply);
        r.put("/c/refund/api/updateapply/", MineEndpoints::updateapply);
        r.put("/c/refund/api/applyprogress/", MineEndpoints::applyprogress);
        r.put("/c/refund/api/queryapply/", MineEndpoints::queryapply);
        r.put("/c/voucher/api/list/", MineEndpoints::vouchers);
        r.put("/c/voucher/api/existnew/", MineEndpoints::existnew);
        r.put("/c/mq/api/reqMessages/", MineEndpoints::messages);
        r.put("/c/activity/api/reqactivities/", p -> {
            JsonObject result = new JsonObject();
            result.add("activities", state.has("activities") ? state.get("activities") : new JsonArray());
            return ok(result);
        });
        r.put("/c/doorlock/api/getgesturepwd/", MineEndpoints::gesturepwd);
        for (String path : obj("econtract_files").keySet()) {
            r.put(path, p -> {
                JsonElement file = obj("econtract_files").get(path);
                if (file == null) {
                    throw new java.io.FileNotFoundException(path);
                }
                return Files.readAllBytes(Paths.get("stubs/server", file.getAsString()));
            });
        }
    }

    static String phone(Map<String, String> p) {
        return obj("sessions").get(String.valueOf(p.get("sid"))).getAsString();
    }

    static JsonArray mine(String member, Map<String, String> p) {
        JsonObject all = obj(member);
        if (!all.has(phone(p))) {
            all.add(phone(p), new JsonArray());
        }
        return all.getAsJsonArray(phone(p));
    }

    /** The user's contract with that contract_no (or contract_id), or null. */
    static JsonObject contract(Map<String, String> p) {
        for (JsonElement e : mine("contracts", p)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("contract_no").getAsString().equals(p.get("contract_no"))
                    || c.get("contract_id").getAsString().equals(p.get("contract_id"))) {
                return c;
            }
        }
        return null;
    }

    /** An instalment with its amounts computed from its parts. */
    static JsonObject subpay(JsonObject c, JsonObject s) {
        JsonObject out = s.deepCopy();
        int price = s.get("base_price").getAsInt() + s.get("service_fee").getAsInt() + s.get("late_fees").getAsInt();
        boolean paid = s.get("pay_state").getAsInt() == 2;
        out.addProperty("pay_id", c.get("contract_id").getAsInt());
        out.addProperty("price", price);
        out.addProperty("unpay_price", paid ? 0 : price);
        out.addProperty("real_pay_price", paid ? price + s.get("payment_channel_income").getAsInt() - s.get("voucher_price").getAsInt() : 0);
        return out;
    }

    static Object list(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonArray pays = new JsonArray();
        for (JsonElement e : mine("contracts", p)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject pay = c.deepCopy();
            pay.remove("subpays");
            pay.remove("deposit");
            pay.remove("econtracts");
            JsonArray subpays = c.getAsJsonArray("subpays");
            pay.addProperty("subpay_count", subpays.size());
            pay.addProperty("elec_exist", c.has("econtracts") ? 1 : 0);
            pay.addProperty("pay_id", c.get("contract_id").getAsInt());
            for (String k : new String[]{"deposit_id", "deposit_exist", "deposit_price", "deposit_status"}) {
                pay.addProperty(k, c.has("deposit") ? c.getAsJsonObject("deposit").get(k).getAsString() : "0");
            }
            for (JsonElement se : subpays) {
                JsonObject s = subpay(c, se.getAsJsonObject());
                if (s.get("pay_state").getAsInt() != 2) {
                    pay.add("subpay", s);
                    for (String k : new String[]{"subpay_id", "index", "price", "base_price", "service_fee", "late_fees", "unpay_price"}) {
                        pay.add(k, s.get(k));
                    }
                    pay.add("prepay_date", s.get("pay_date"));
                    pay.add("pay_status", s.get("pay_state"));
                    break;
                }
            }
            if (!pay.has("subpay")) {
                pay.addProperty("index", subpays.size() + 1);
                pay.addProperty("pay_status", 2);
            }
            pays.add(pay);
        }
        boolean applied = pays.size() > 0;
        for (JsonElement a : state.has("applications") ? state.getAsJsonArray("applications") : new JsonArray()) {
            applied |= phone(p).equals(a.getAsJsonObject().get("phone").getAsString());
        }
        JsonObject result = new JsonObject();
        result.addProperty("is_applied", applied ? 1 : 0);
        result.add("pays", pays);
        return ok(result);
    }

    static Object listsubpay(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject c = contract(p);
        if (c == null) {
            return fail("01320060", "合同不存在");
        }
        JsonArray subpays = new JsonArray();
        for (JsonElement s : c.getAsJsonArray("subpays")) {
            subpays.add(subpay(c, s.getAsJsonObject()));
        }
        JsonObject result = new JsonObject();
        result.add("deposit", c.has("deposit") ? c.get("deposit") : new JsonObject());
        result.add("subpays", subpays);
        return ok(result);
    }

    static Object econtracts(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject c = contract(p);
        if (c == null) {
            return fail("01320060", "合同不存在");
        }
        return ok(c.has("econtracts") ? c.get("econtracts") : new JsonObject());
    }

    static Object applycondition(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject c = contract(p);
        if (c == null || c.get("contract_status").getAsInt() != 3) {
            return fail("01320055", "当前合同状态不支持提前退租");
        }
        if (obj("refunds").has(c.get("contract_no").getAsString())) {
            return fail("01320056", "您已提交过退租申请，请勿重复申请");
        }
        int count = 0;
        for (JsonElement e : c.getAsJsonArray("subpays")) {
            JsonObject s = e.getAsJsonObject();
            count += s.get("pay_state").getAsInt() != 2 && s.get("late_fees").getAsInt() > 0 ? 1 : 0;
        }
        if (count > 0) {
            return fail("01320057", "您有" + count + "期租金已逾期未还，请还清后再申请提前退租");
        }
        return ok(new JsonObject());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Object apply(Map<String, String> p) {
        Object refused = applycondition(p);
        if (!"0".equals(((JsonObject) refused).getAsJsonObject("status").get("code").getAsString())) {
            return refused;
        }
        JsonObject c = contract(p);
        JsonObject refund = new JsonObject();
        refund.addProperty("refund_desc", p.get("refund_desc"));
        refund.addProperty("is_readonly", 0);
        JsonObject oper = new JsonObject();
        oper.addProperty("oper_time", now());
        oper.addProperty("step", "提交申请");
        JsonArray opers = new JsonArray();
        opers.add(oper);
        refund.add("opers", opers);
        obj("refunds").add(c.get("contract_no").getAsString(), refund);
        c.addProperty("renege_status", "1");
        return ok(new JsonObject());
    }

    static JsonObject refund(Map<String, String> p) {
        JsonObject c = contract(p);
        return c == null ? null : obj("refunds").getAsJsonObject(c.get("contract_no").getAsString());
    }

    static Object updateapply(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject refund = refund(p);
        if (refund == null || refund.get("is_readonly").getAsInt() != 0) {
            return fail("01320058", "退租申请不可修改");
        }
        refund.addProperty("refund_desc", p.get("refund_desc"));
        return ok(new JsonObject());
    }

    static Object applyprogress(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject refund = refund(p);
        JsonObject result = new JsonObject();
        result.addProperty("is_launch_refund", refund == null ? 0 : 1);
        result.addProperty("total_steps", refund == null ? 0 : refund.getAsJsonArray("opers").size());
        result.addProperty("is_readonly", refund == null ? 0 : refund.get("is_readonly").getAsInt());
        result.add("opers", refund == null ? new JsonArray() : refund.get("opers"));
        return ok(result);
    }

    static Object queryapply(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonObject refund = refund(p);
        if (refund == null) {
            return fail("01320059", "没有退租申请");
        }
        JsonObject result = new JsonObject();
        result.add("refund_desc", refund.get("refund_desc"));
        return ok(result);
    }

    /** 0 effective, 1 used, 2 overdue. */
    static int voucherState(JsonObject v) {
        if (v.has("used") && v.get("used").getAsBoolean()) {
            return 1;
        }
        return v.get("expireDate").getAsString().compareTo(now()) < 0 ? 2 : 0;
    }

    static Object vouchers(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        int wanted = Integer.parseInt(p.getOrDefault("voucher_use_state", "0"));
        JsonArray list = new JsonArray();
        for (JsonElement e : mine("vouchers", p)) {
            JsonObject v = e.getAsJsonObject();
            if (voucherState(v) == wanted) {
                JsonObject out = v.deepCopy();
                out.remove("used");
                out.remove("is_new");
                out.addProperty("voucher_use_state", wanted);
                long days = (java.sql.Timestamp.valueOf(v.get("expireDate").getAsString()).getTime() - System.currentTimeMillis()) / 86400000L;
                out.addProperty("defferDayNum", Math.max(0, days));
                out.addProperty("validity", wanted == 0 ? 1 : 0);
                list.add(out);
                if (wanted == 0) {
                    v.addProperty("is_new", false);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("voucher_list", list);
        return ok(result);
    }

    static Object existnew(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        int unread = 0;
        for (JsonElement m : mine("messages", p)) {
            unread += m.getAsJsonObject().get("msg_status").getAsInt() == 0 ? 1 : 0;
        }
        boolean newVoucher = false;
        for (JsonElement e : mine("vouchers", p)) {
            JsonObject v = e.getAsJsonObject();
            newVoucher |= voucherState(v) == 0 && v.has("is_new") && v.get("is_new").getAsBoolean();
        }
        JsonObject result = new JsonObject();
        result.addProperty("message", unread > 0 ? 1 : 0);
        result.addProperty("message_num", unread);
        result.addProperty("voucher", newVoucher ? 1 : 0);
        return ok(result);
    }

    static Object messages(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonArray all = mine("messages", p);
        int page = Integer.parseInt(p.getOrDefault("page_num", "1"));
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            records.add(m.deepCopy());
            m.addProperty("msg_status", 1);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total_elements", all.size());
        result.addProperty("current_page_num", page);
        result.add("records", records);
        return ok(result);
    }

    static Object gesturepwd(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        JsonElement pwd = obj("gesture_pwds").get(phone(p));
        if (pwd == null) {
            return fail("01320062", "尚未设置手势密码");
        }
        JsonObject result = new JsonObject();
        result.add("gesturePwd", pwd);
        return ok(result);
    }
}
