/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers:
 * the door lock API (/c/doorlock/api/..., locklibrary screens and the mine tab) and the smart-lock cloud of the
 * com.zennotec SDK (https://api.example/smartlock/v2/..., Retrofit with JSON bodies).
 * State: doorlock.gesture (phone -> gesture password), doorlock.locks (the locks: smartDeviceId, sn = the SDK's
 * lock id, lockMac, deviceName, location, useType, electricity, lockerPwd = the Bluetooth key, phones = who may open
 * it), doorlock.keyholder (sn -> phone that fetched the key last); smartlock.tokens (valid api tokens),
 * smartlock.locks (sn -> {electricity, firmware_ver}; a factory lock: {service_code}), smartlock.unlocks
 * (UnlockDateBack reports, with the time and the key holder), smartlock.records (offline unlock records),
 * smartlock.pwd_records, smartlock.firmware ({version, md5}). Codes: /c/... uses the app's envelope (01320062: no
 * gesture password set; 01320060: wrong password; 01320061: unknown lock); the cloud answers Result {status,
 * message, api_token, data}: 200 reads, 201 writes, 401 with api_token "-1" for a missing or unknown Authorization
 * token, 404 for an unknown lock (LockInit: for any but a factory lock with that service code).
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import static com.belrelix.stubs.server.StubServer.*;

class LockEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/doorlock/api/getgesturepwd/", LockEndpoints::getgesturepwd);
        r.put("/c/doorlock/api/updategesturepwd/", LockEndpoints::updategesturepwd);
        r.put("/c/doorlock/api/checkuser/", LockEndpoints::checkuser);
        r.put("/c/doorlock/api/checkpwd/", LockEndpoints::checkpwd);
        r.put("/c/doorlock/api/doorlocklist/", LockEndpoints::doorlocklist);
        r.put("/c/doorlock/api/doorlockpwd/", LockEndpoints::doorlockpwd);
        r.put("/c/doorlock/api/doorunlockrecord/", LockEndpoints::doorunlockrecord);
        r.put("/smartlock/v2/common/GetApiToken", LockEndpoints::token);
        r.put("/smartlock/v2/lock/TimeSynchro", p -> cloud(p, 200, lock(p) == null ? null : time()));
        r.put("/smartlock/v2/lock/UnlockDateBack", LockEndpoints::unlockDateBack);
        r.put("/smartlock/v2/lock/SynchroUnlockRecord", LockEndpoints::synchroUnlockRecord);
        r.put("/smartlock/v2/lock/PasswdRecord", LockEndpoints::passwdRecord);
        r.put("/smartlock/v2/lock/LockInit", LockEndpoints::lockInit);
        r.put("/smartlock/v2/lock/LockInitDateBack", LockEndpoints::lockInitDateBack);
        r.put("/smartlock/v2/lock/LockInitMakeUp", p -> cloud(p, 201, lock(p) == null ? null : time()));
        r.put("/smartlock/v2/lock/NewFirmware", p -> cloud(p, 200, lockObj("firmware")));
        r.put("/smartlock/v2/lock/FirmwareUpdate", LockEndpoints::firmwareUpdate);
    }

    static JsonObject doorlock() {
        return obj("doorlock");
    }

    static JsonObject lockObj(String name) {
        JsonObject s = obj("smartlock");
        if (!s.has(name)) {
            s.add(name, name.equals("tokens") || name.equals("unlocks") || name.equals("records")
                    || name.equals("pwd_records") ? new JsonArray() : new JsonObject());
        }
        return s.get(name).isJsonObject() ? s.getAsJsonObject(name) : null;
    }

    static JsonArray lockList(String name) {
        lockObj(name);
        return obj("smartlock").getAsJsonArray(name);
    }

    static String phone(Map<String, String> p) {
        JsonElement phone = obj("sessions").get(String.valueOf(p.get("sid")));
        return phone == null ? null : phone.getAsString();
    }

    static Object getgesturepwd(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        JsonObject gesture = doorlock().getAsJsonObject("gesture");
        if (gesture == null || !gesture.has(phone)) return fail("01320062", "您还未设置手势密码");
        JsonObject result = new JsonObject();
        result.add("gesturePwd", gesture.get(phone));
        return ok(result);
    }

    static Object updategesturepwd(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        if (!doorlock().has("gesture")) doorlock().add("gesture", new JsonObject());
        doorlock().getAsJsonObject("gesture").addProperty(phone, p.getOrDefault("gesturePwd", ""));
        return ok(new JsonObject());
    }

    /** The phone typed must be the signed-in user's. */
    static Object checkuser(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        return phone.equals(p.get("phone")) ? ok(new JsonObject()) : fail("01320063", "手机号与当前账号不符");
    }

    /**
     * The login password (EncryptUtils' hash, as stored in accounts); the kept gesture password stays until a new one
     * is set.
     */
    static Object checkpwd(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        JsonObject account = obj("accounts").getAsJsonObject(phone);
        if (account == null || !account.has("password") || !account.get("password").getAsString().equals(p.get("password"))) {
            return fail("01320060", "密码错误");
        }
        return ok(new JsonObject());
    }

    static JsonArray myLocks(String phone) {
        JsonArray mine = new JsonArray();
        JsonArray all = doorlock().getAsJsonArray("locks");
        for (JsonElement e : all == null ? new JsonArray() : all) {
            if (e.getAsJsonObject().getAsJsonArray("phones").contains(new JsonParser().parse("\"" + phone + "\""))) {
                mine.add(e);
            }
        }
        return mine;
    }

    static JsonObject myLock(String phone, String smartDeviceId) {
        for (JsonElement e : myLocks(phone)) {
            if (e.getAsJsonObject().get("smartDeviceId").getAsString().equals(smartDeviceId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's locks; the battery is the lock's last reported level. */
    static Object doorlocklist(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        JsonArray lockers = new JsonArray();
        for (JsonElement e : myLocks(phone)) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.remove("lockerPwd");
            l.remove("phones");
            JsonObject reported = lockObj("locks").getAsJsonObject(l.get("sn").getAsString());
            if (reported != null && reported.has("electricity")) l.add("electricity", reported.get("electricity"));
            lockers.add(l);
        }
        JsonObject result = new JsonObject();
        result.add("lockers", lockers);
        return ok(result);
    }

    static Object doorlockpwd(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        JsonObject lock = myLock(phone, p.getOrDefault("lockerDeviceId", ""));
        if (lock == null) return fail("01320061", "门锁不存在");
        if (!doorlock().has("keyholder")) doorlock().add("keyholder", new JsonObject());
        doorlock().getAsJsonObject("keyholder").addProperty(lock.get("sn").getAsString(), phone);
        JsonObject result = new JsonObject();
        result.add("lockerPwd", lock.get("lockerPwd"));
        return ok(result);
    }

    /** The lock's unlocks, newest first: Bluetooth unlocks reported by the SDK and the lock's offline records. */
    static Object doorunlockrecord(Map<String, String> p) {
        String phone = phone(p);
        if (phone == null) return expired();
        JsonObject lock = myLock(phone, p.getOrDefault("lockerDeviceId", ""));
        if (lock == null) return fail("01320061", "门锁不存在");
        String sn = lock.get("sn").getAsString();
        JsonArray all = new JsonArray();
        for (JsonElement e : lockList("unlocks")) {
            JsonObject u = e.getAsJsonObject();
            if (!sn.equals(u.get("lock_device_id").getAsString())) continue;
            JsonObject r = new JsonObject();
            r.add("unlockTime", u.get("time"));
            r.add("unlockUser", u.get("user"));
            r.addProperty("unlockResult", u.get("unlock_result").getAsInt() == 1 ? "蓝牙开锁成功" : "蓝牙开锁失败");
            all.add(r);
        }
        for (JsonElement e : lockList("records")) {
            JsonObject u = e.getAsJsonObject();
            if (!sn.equals(u.get("lock_device_id").getAsString())) continue;
            JsonObject r = new JsonObject();
            r.addProperty("unlockTime", format(u.get("unlock_time").getAsLong() * 1000));
            r.addProperty("unlockUser", "密码 " + u.get("lock_password").getAsString());
            r.addProperty("unlockResult", "密码开锁成功");
            all.add(r);
        }
        JsonArray sorted = new JsonArray();
        all.forEach(sorted::add);
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        sorted.forEach(list::add);
        list.sort((a, b) -> b.getAsJsonObject().get("unlockTime").getAsString().compareTo(a.getAsJsonObject().get("unlockTime").getAsString()));
        int page = Integer.parseInt(p.getOrDefault("pageNum", "1")), size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) records.add(list.get(i));
        JsonObject result = new JsonObject();
        result.add("records", records);
        result.addProperty("total", list.size());
        return ok(result);
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- the smart-lock cloud ----

    /** The answer Result; a call without a valid token is refused (401) and told to drop its token ("-1"). */
    static Object cloud(Map<String, String> p, int okStatus, JsonElement data) {
        JsonObject answer = new JsonObject();
        String token = p.get("Authorization");
        if (token == null || !lockList("tokens").contains(new JsonParser().parse("\"" + token + "\""))) {
            answer.addProperty("status", 401);
            answer.addProperty("message", "api token invalid");
            answer.addProperty("api_token", "-1");
            return answer;
        }
        answer.addProperty("status", data == null ? 404 : okStatus);
        answer.addProperty("message", data == null ? "lock not found" : "ok");
        answer.addProperty("api_token", token);
        answer.add("data", data == null ? new JsonObject() : data);
        return answer;
    }

    static Object token(Map<String, String> p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        lockList("tokens").add(token);
        p.put("Authorization", token);
        return cloud(p, 200, new JsonObject());
    }

    /** The cloud's lock of the request's lock_device_id, or null. */
    static JsonObject lock(Map<String, String> p) {
        return lockObj("locks").getAsJsonObject(p.getOrDefault("lock_device_id", ""));
    }

    /** The time the lock is set to: yyyyMMddHHmmss and the weekday, 16 characters. */
    static JsonObject time() {
        JsonObject data = new JsonObject();
        data.addProperty("current_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "0"
                + new SimpleDateFormat("u").format(new Date()));
        return data;
    }

    static Object unlockDateBack(Map<String, String> p) {
        JsonObject lock = lock(p);
        if (lock != null && p.get("Authorization") != null) {
            lock.addProperty("electricity", Integer.parseInt(p.get("electricity")));
            JsonObject u = new JsonObject();
            u.addProperty("lock_device_id", p.get("lock_device_id"));
            u.addProperty("unlock_result", Integer.parseInt(p.get("unlock_result")));
            JsonObject holders = doorlock().getAsJsonObject("keyholder");
            u.add("user", holders == null ? null : holders.get(p.get("lock_device_id")));
            u.addProperty("time", format(System.currentTimeMillis()));
            Object answer = cloud(p, 201, new JsonObject());
            if (((JsonObject) answer).get("status").getAsInt() == 201) lockList("unlocks").add(u);
            return answer;
        }
        return cloud(p, 201, null);
    }

    static Object synchroUnlockRecord(Map<String, String> p) {
        Object answer = cloud(p, 201, new JsonObject());
        if (((JsonObject) answer).get("status").getAsInt() == 201) {
            JsonParser.parseString(p.get("data")).getAsJsonArray().forEach(lockList("records")::add);
        }
        return answer;
    }

    static Object passwdRecord(Map<String, String> p) {
        Object answer = cloud(p, 201, lock(p) == null ? null : new JsonObject());
        if (((JsonObject) answer).get("status").getAsInt() == 201) lockList("pwd_records").add(GSON.toJsonTree(p));
        return answer;
    }

    /** A new lock id (6 bytes hex) and a 40-character key for a factory lock whose service code is given. */
    static Object lockInit(Map<String, String> p) {
        JsonObject factory = lock(p);
        JsonObject data = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        data.addProperty("lock_device_id", id);
        data.addProperty("lock_key", (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 40));
        boolean known = factory != null && factory.has("service_code")
                && factory.get("service_code").getAsString().equals(p.get("device_service_code"));
        Object answer = cloud(p, 201, known ? data : null);
        if (((JsonObject) answer).get("status").getAsInt() == 201) {
            JsonObject lock = new JsonObject();
            lock.add("lock_key", data.get("lock_key"));
            lockObj("locks").add(id, lock);
        }
        return answer;
    }

    static Object lockInitDateBack(Map<String, String> p) {
        JsonObject lock = lock(p);
        Object answer = cloud(p, 201, lock == null ? null : new JsonObject());
        if (((JsonObject) answer).get("status").getAsInt() == 201) {
            lock.addProperty("lock_mac", p.get("lock_mac"));
            lock.addProperty("lock_name", p.get("lock_name"));
            lock.addProperty("electricity", Integer.parseInt(p.get("electricity")));
        }
        return answer;
    }

    /** The newer firmware for a lock running firmware_ver; none (404) when it runs the newest. */
    static Object firmwareUpdate(Map<String, String> p) {
        JsonObject firmware = lockObj("firmware");
        boolean newer = lock(p) != null && firmware.has("version")
                && !firmware.get("version").getAsString().equals(p.get("firmware_ver"));
        return cloud(p, 200, newer ? firmware : null);
    }
}
