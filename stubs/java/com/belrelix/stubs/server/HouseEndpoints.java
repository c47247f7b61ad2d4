/*
 * Part of the stand-in for the app's backend servers (see StubServer), written from this project's callers: the
 * house search API (/c/hzfapi/...) of the searchhouselibrary. State used, state.house:
 *   secret       the app secret the requests are signed with;
 *   cities       [{cityId, cityName}];
 *   apartments   [{cityId, apartmentName, apartmentType, apartmentPic}] (the "everyone searches" grid);
 *   rooms        [{sellId, roomId, cityId, rentType ("1" whole flat, "2" shared), title, pic, price (cents, a
 *                month), area, floor, subway, pubDesc, houseTag (codes joined by ","), apartmentName, payType,
 *                toilet (1 own toilet), status (5 rented), address, latitude, longitude}]; the rooms of one
 *                listing share its sellId;
 *   places       [{uid, name, kind, address, latitude, longitude}]: what the map's POI search stand-in
 *                (stubs/java/com/baidu/mapapi/search/poi/PoiSearch) finds through /poi/nearby (location "lat,lng",
 *                radius in metres, keyword, page_num from 0, page_size): the places within the radius whose name or
 *                kind holds the keyword, nearest first.
 * Every request carries ts and sign = lowercase hex SHA-256 of "110000" + appver + cityId (when sent) + secret + ts,
 * as SearchHouseFragment signs; another sign answers 01500001. Lists: rooms not rented (status != 5) of the city;
 * a house's detail adds the rooms of its listing and the five nearest rooms of other listings in its city.
 * Codes: 0 success, 01500001 wrong sign, 01500002 no such room.
 */
package com.belrelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.belrelix.stubs.server.StubServer.*;

class HouseEndpoints {

    static void addTo(Map<String, Handler> r) {
        r.put("/c/hzfapi/loaction/city/getallcity/", p -> signed(p, () -> list("cityList", all("cities"))));
        r.put("/c/hzfapi/house/getRecommendHouse/", p -> signed(p, () -> list("houseList", free(p, "", ""))));
        r.put("/c/hzfapi/house/getHotApartment/", p -> signed(p, () -> list("apartmentList",
                where(all("apartments"), a -> a.get("cityId").getAsString().equals(p.get("cityId"))))));
        r.put("/c/hzfapi/house/searchHouse/", p -> signed(p, () -> list("houseList",
                free(p, p.getOrDefault("rentType", ""), p.getOrDefault("keyWords", "")))));
        r.put("/c/hzfapi/house/getHouseDetail/", p -> signed(p, () -> detail(p)));
        r.put("/poi/nearby", HouseEndpoints::places);
    }

    static JsonObject places(Map<String, String> p) {
        String[] at = p.getOrDefault("location", "0,0").split(",");
        JsonObject here = new JsonObject();
        here.addProperty("latitude", Double.parseDouble(at[0]));
        here.addProperty("longitude", Double.parseDouble(at[1]));
        String keyword = p.getOrDefault("keyword", "");
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        JsonArray pois = new JsonArray();
        where(all("places"), o -> metres(here, o) <= Double.parseDouble(p.getOrDefault("radius", "1000"))
                && (o.get("name").getAsString().contains(keyword) || o.get("kind").getAsString().contains(keyword))).stream()
                .sorted(Comparator.comparingDouble(o -> metres(here, o)))
                .skip((long) size * Integer.parseInt(p.getOrDefault("page_num", "0"))).limit(size).forEach(pois::add);
        JsonObject result = new JsonObject();
        result.add("pois", pois);
        return ok(result);
    }

    /** Metres between two places (flat earth: near places only). */
    static double metres(JsonObject a, JsonObject b) {
        double north = (a.get("latitude").getAsDouble() - b.get("latitude").getAsDouble()) * 111320;
        double east = (a.get("longitude").getAsDouble() - b.get("longitude").getAsDouble()) * 111320
                * Math.cos(Math.toRadians(a.get("latitude").getAsDouble()));
        return Math.sqrt(north * north + east * east);
    }

    interface Answer {
        JsonObject get();
    }

    static JsonObject signed(Map<String, String> p, Answer answer) throws Exception {
        String text = "110000" + p.get("appver") + p.getOrDefault("cityId", "") + obj("house").get("secret").getAsString() + p.get("ts");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(p.get("sign")) ? answer.get() : fail("01500001", "签名错误");
    }

    static JsonObject list(String name, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject result = new JsonObject();
        result.add(name, array);
        return ok(result);
    }

    static List<JsonObject> all(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : obj("house").getAsJsonArray(name)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    static List<JsonObject> where(List<JsonObject> items, java.util.function.Predicate<JsonObject> test) {
        items.removeIf(test.negate());
        return items;
    }

    /** The city's rooms not rented, of the rent type (any when "") whose title or apartment holds the words. */
    static List<JsonObject> free(Map<String, String> p, String rentType, String words) {
        return where(all("rooms"), h -> h.get("cityId").getAsString().equals(p.get("cityId")) && h.get("status").getAsInt() != 5
                && (rentType.isEmpty() || h.get("rentType").getAsString().equals(rentType))
                && (h.get("title").getAsString().contains(words) || h.get("apartmentName").getAsString().contains(words)));
    }

    static JsonObject detail(Map<String, String> p) {
        List<JsonObject> found = where(all("rooms"), h -> h.get("roomId").getAsString().equals(p.get("roomId")));
        if (found.isEmpty()) {
            return fail("01500002", "房源不存在");
        }
        JsonObject house = found.get(0);
        JsonArray rooms = new JsonArray();
        for (JsonObject h : where(all("rooms"), h -> h.get("sellId").equals(house.get("sellId")))) {
            JsonObject room = new JsonObject();
            for (String key : new String[]{"roomId", "title", "area", "payType", "toilet", "status"}) {
                room.add(key, h.get(key));
            }
            room.add("rentPriceMonth", h.get("price"));
            rooms.add(room);
        }
        JsonArray nearby = new JsonArray();
        where(all("rooms"), h -> h.get("cityId").equals(house.get("cityId")) && !h.get("sellId").equals(house.get("sellId"))
                && h.get("status").getAsInt() != 5).stream()
                .sorted(Comparator.comparingDouble(h -> metres(house, h))).limit(5).forEach(nearby::add);
        JsonObject result = new JsonObject();
        result.add("house", house);
        result.add("rooms", rooms);
        result.add("nearby", nearby);
        return ok(result);
    }
}
