/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the
 * e-contract files of the user's contracts, move-out (refund) requests, the new-message and new-voucher badge,
 * messages and activities (jobs P7-P12). The contracts, their instalments and the vouchers are InstalmentsEndpoints'
 * (state contracts, charges, vouchers of seed-instalments.json; it serves their lists). State used (seed-mine.json):
 *   contracts       (InstalmentsEndpoints') a contract's econtracts {main_eleContract_name, main_eleContract_url,
 *                   subContracts} is what reqElectronicContracts answers; its renege_status, set to "1" by an apply.
 *   econtract_files url path -> file under stubs/server/ served at that path (a path not listed answers 404).
 *   refunds         contract_no -> {refund_desc, is_readonly, opers: [{oper_time, step}]}; an apply sets the
 *                   contract's renege_status to "1".
 *   vouchers        (InstalmentsEndpoints') an effective voucher with is_new true lights the new-voucher badge.
 *   messages        phone -> array of messages (newest first; msg_status 0 unread); a page read marks its records read.
 *   activities      array of {ac_img, ac_url, comefrom}.
 *   feedback        user (the feedback SDK stand-in's id of the device) -> array of {content, time} sent from its
 *                   feedback screen, newest last; support's answer is a "reply" (a test sets it; from the start
 *                   command there is none): the unread count counts the replies not yet "read", and listing the
 *                   user's feedback reads them.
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
        r.put("/c/pay/api/reqElectronicContracts/", MineEndpoints::econtracts);
        r.put("/c/refund/api/applycondition/", MineEndpoints::applycondition);
        r.put("/c/refund/api/apply/", MineEndpoints::apply);
        r.put("/c/refund/api/updateapply/", MineEndpoints::updateapply);
        r.put("/c/refund/api/applyprogress/", MineEndpoints::applyprogress);
        r.put("/c/refund/api/queryapply/", MineEndpoints::queryapply);
        r.put("/c/voucher/api/existnew/", MineEndpoints::existnew);
        r.put("/c/mq/api/reqMessages/", MineEndpoints::messages);
        r.put("/c/activity/api/reqactivities/", p -> {
            JsonObject result = new JsonObject();
            result.add("activities", state.has("activities") ? state.get("activities") : new JsonArray());
            return ok(result);
        });
        // the feedback SDK's service (stubs/java/com/alibaba/sdk/android/feedback): requests carry user
        r.put("/feedback/send", p -> {
            JsonObject sent = new JsonObject();
            sent.addProperty("content", p.get("content"));
            sent.addProperty("time", now());
            feedback(p).add(sent);
            return ok(new JsonObject());
        });
        r.put("/feedback/list", p -> {
            JsonArray all = feedback(p).deepCopy();
            feedback(p).forEach(f -> {
                if (f.getAsJsonObject().has("reply")) {
                    f.getAsJsonObject().addProperty("read", true);
                }
            });
            JsonObject result = new JsonObject();
            result.add("feedback", all);
            return ok(result);
        });
        r.put("/feedback/unread", p -> {
            int count = 0;
            for (JsonElement f : feedback(p)) {
                count += f.getAsJsonObject().has("reply") && !f.getAsJsonObject().has("read") ? 1 : 0;
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", count);
            return ok(result);
        });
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

    static JsonArray feedback(Map<String, String> p) {
        if (!obj("feedback").has(p.get("user"))) {
            obj("feedback").add(p.get("user"), new JsonArray());
        }
        return obj("feedback").getAsJsonArray(p.get("user"));
    }

    /** The user's contract with that contract_no, or null. */
    static JsonObject contract(Map<String, String> p) {
        return InstalmentsEndpoints.contract(phone(p), p);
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
        for (JsonElement e : InstalmentsEndpoints.subpays(c)) {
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

    static Object existnew(Map<String, String> p) {
        if (user(p) == null) {
            return expired();
        }
        int unread = 0;
        for (JsonElement m : mine("messages", p)) {
            unread += m.getAsJsonObject().get("msg_status").getAsInt() == 0 ? 1 : 0;
        }
        boolean newVoucher = false;
        for (JsonElement e : InstalmentsEndpoints.vouchers(phone(p), 0)) {
            JsonObject v = e.getAsJsonObject();
            newVoucher |= v.has("is_new") && v.get("is_new").getAsBoolean();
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
}
