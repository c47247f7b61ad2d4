/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the meter
 * library's electricity meters, their recharge orders and shared-meter (public) fees. Amounts are in cents.
 * State used (seed-meter.json):
 *   meters             array of {meter_id, phone, meter_sn, meter_name, room_name, user_name, meter_status (1 online),
 *                      unit_price (cents per kWh), base_money (balance before any order or fee), current_power,
 *                      agency_id}. A meter's balance leave_money = base_money + the pay_amount of its paid orders
 *                      - the cost (kWh x unit_price) of its deducted public fees; leave_kwh = leave_money / unit_price.
 *   meter_orders       order_no -> {phone, meter_id, product_no, pay_amount, unit_price, quantity, create_time,
 *                      order_status}: 1 waiting for payment, 2 paid, 4 closed. An order stays waiting: Ping++ is not
 *                      reached; only a test's own /_stub/set of meter_orders.<order_no>.order_status = 2 (what
 *                      Ping++'s paid notice does) pays it.
 *   meter_public_fees  array of {phone, meter_sn, meter_kwh, fee_time, fee_state}: 1 deducted, 3 deduction failed.
 * Lists are the user's (by sid), newest first for orders and fees, paged by page_num (from 1) and page_size.
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class MeterEndpoints {

    static final String[] ORDER_STATUS = {"", "待支付", "充值成功", "", "已关闭"};
    static final String[] FEE_STATE = {"", "已扣除", "", "扣除失败"};

    static void addTo(Map<String, Handler> r) {
        r.put("/c/meter/api/reqmeterlist/", p -> list(p, meters(p), true));
        r.put("/c/meter/api/reqmeterdetail/", MeterEndpoints::detail);
        r.put("/c/order/api/createorder/", MeterEndpoints::createorder);
        r.put("/c/order/api/charge/", MeterEndpoints::charge);
        r.put("/c/order/api/reqorderlist/", p -> list(p, orders(p), false));
        r.put("/c/meter/api/publicfeelist/", p -> list(p, fees(p), false));
    }

    static String phone(Map<String, String> p) {
        JsonElement phone = obj("sessions").get(String.valueOf(p.get("sid")));
        return phone == null ? null : phone.getAsString();
    }

    /** One page of the user's rows (null rows: the session is unknown). */
    static Object list(Map<String, String> p, List<JsonObject> rows, boolean oldestFirst) {
        if (rows == null) {
            return expired();
        }
        if (!oldestFirst) {
            Collections.reverse(rows);
        }
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        int from = (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            page.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", page);
        result.addProperty("total", rows.size());
        return ok(result);
    }

    static List<JsonObject> meters(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement m : state.getAsJsonArray("meters")) {
            if (phone.equals(m.getAsJsonObject().get("phone").getAsString())) {
                rows.add(withBalance(m.getAsJsonObject()));
            }
        }
        return rows;
    }

    static JsonObject meter(String phone, String meterId) {
        for (JsonElement m : state.getAsJsonArray("meters")) {
            JsonObject meter = m.getAsJsonObject();
            if (meter.get("meter_id").getAsString().equals(meterId) && meter.get("phone").getAsString().equals(phone)) {
                return meter;
            }
        }
        return null;
    }

    /** The meter's fields with its balance computed from its paid orders and deducted fees. */
    static JsonObject withBalance(JsonObject meter) {
        long unitPrice = meter.get("unit_price").getAsLong();
        long money = meter.get("base_money").getAsLong();
        for (Map.Entry<String, JsonElement> e : obj("meter_orders").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (o.get("meter_id").getAsString().equals(meter.get("meter_id").getAsString())
                    && o.get("order_status").getAsInt() == 2) {
                money += o.get("pay_amount").getAsLong();
            }
        }
        for (JsonElement f : state.getAsJsonArray("meter_public_fees")) {
            JsonObject fee = f.getAsJsonObject();
            if (fee.get("meter_sn").getAsString().equals(meter.get("meter_sn").getAsString())
                    && fee.get("fee_state").getAsInt() == 1) {
                money -= Math.round(fee.get("meter_kwh").getAsDouble() * unitPrice);
            }
        }
        JsonObject answer = meter.deepCopy();
        answer.remove("base_money");
        answer.addProperty("leave_money", money);
        answer.addProperty("leave_kwh", Math.round(money * 100.0 / unitPrice) / 100.0);
        answer.addProperty("user_phone", meter.get("phone").getAsString());
        return answer;
    }

    static Object detail(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return expired();
        }
        JsonObject meter = meter(phone, p.get("meter_id"));
        return meter == null ? fail("1", "电表不存在") : ok(withBalance(meter));
    }

    static Object createorder(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return expired();
        }
        JsonObject meter = meter(phone, p.get("product_hfq_id"));
        if (meter == null) {
            return fail("1", "电表不存在");
        }
        if (meter.get("meter_status").getAsInt() != 1) {
            return fail("1", "电表离线，暂不能充值");
        }
        long amount = Long.parseLong(p.getOrDefault("pay_amount", "0"));
        if (amount <= 0) {
            return fail("1", "充值金额有误");
        }
        String orderNo = "M" + System.currentTimeMillis() + obj("meter_orders").size();
        JsonObject order = new JsonObject();
        order.addProperty("phone", phone);
        order.addProperty("meter_id", meter.get("meter_id").getAsString());
        order.addProperty("product_no", meter.get("meter_sn").getAsString());
        order.addProperty("pay_amount", amount);
        order.addProperty("unit_price", meter.get("unit_price").getAsLong());
        order.addProperty("quantity", p.get("quantity"));
        order.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("order_status", 1);
        obj("meter_orders").add(orderNo, order);
        JsonObject result = new JsonObject();
        result.addProperty("order_no", orderNo);
        return ok(result);
    }

    /** The Ping++ charge object of a waiting order; the order itself stays waiting. */
    static Object charge(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return expired();
        }
        JsonElement found = obj("meter_orders").get(String.valueOf(p.get("order_no")));
        JsonObject order = found == null ? null : found.getAsJsonObject();
        if (order == null || !order.get("phone").getAsString().equals(phone)) {
            return fail("1", "订单不存在");
        }
        if (order.get("order_status").getAsInt() != 1) {
            return fail("1", "订单已支付或已关闭");
        }
        // Unlike a charge that Ping++ itself returns, which also carries members such as app,
        // livemode, created and the channel's credential (what the Ping++ client SDK pays with),
        // this charge holds only the seven members set here, and its id is built from the order
        // number rather than issued by Ping++.
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + p.get("order_no"));
        charge.addProperty("object", "charge");
        charge.addProperty("order_no", p.get("order_no"));
        charge.addProperty("channel", p.get("pay_channel"));
        charge.addProperty("amount", order.get("pay_amount").getAsLong());
        charge.addProperty("currency", "cny");
        charge.addProperty("paid", false);
        JsonObject result = new JsonObject();
        result.add("charge", charge);
        return ok(result);
    }

    static List<JsonObject> orders(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : obj("meter_orders").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (phone.equals(o.get("phone").getAsString())) {
                JsonObject row = o.deepCopy();
                row.addProperty("order_no", e.getKey());
                row.addProperty("order_status_desc", ORDER_STATUS[o.get("order_status").getAsInt()]);
                rows.add(row);
            }
        }
        return rows;
    }

    static List<JsonObject> fees(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement f : state.getAsJsonArray("meter_public_fees")) {
            JsonObject fee = f.getAsJsonObject();
            if (phone.equals(fee.get("phone").getAsString())) {
                JsonObject row = fee.deepCopy();
                row.addProperty("fee_state_desc", FEE_STATE[fee.get("fee_state").getAsInt()]);
                rows.add(row);
            }
        }
        return rows;
    }
}
