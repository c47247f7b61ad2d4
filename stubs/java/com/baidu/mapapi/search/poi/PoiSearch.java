// Stand-in for the Baidu map SDK's PoiSearch, written from this project's callers.
// A nearby search asks the stand-in server's place search (/poi/nearby, places kept in its seed,
// stubs/server/seed-house.json) on a thread and answers on the main looper, as the real search
// answers asynchronously: the places within the radius whose name or kind holds the keyword, or
// "not found" when none does. A detail search answers the name and address of a place found before.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PoiSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, PoiInfo> found = new HashMap<>();
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        new Thread(() -> {
            String url = "https://api.map.example/poi/nearby?location=" + option.location.latitude + ","
                    + option.location.longitude + "&radius=" + option.radius + "&page_num=" + option.pageNum
                    + "&page_size=" + option.pageCapacity + "&keyword=" + URLEncoder.encode(option.keyword, StandardCharsets.UTF_8);
            try (InputStream in = new URL(url).openStream()) {
                JSONArray pois = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("result").getJSONArray("pois");
                for (int i = 0; i < pois.length(); i++) {
                    JSONObject o = pois.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.uid = o.getString("uid");
                    poi.name = o.getString("name");
                    poi.address = o.getString("address");
                    poi.location = new LatLng(o.getDouble("latitude"), o.getDouble("longitude"));
                    result.pois.add(poi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
            main.post(() -> {
                for (PoiInfo poi : result.pois) {
                    found.put(poi.uid, poi);
                }
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            });
        }, "PoiSearch").start();
        // Always true here, even when the request later fails; Baidu's returns whether the search
        // request was sent.
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult();
        // Only places from this instance's earlier nearby searches are known, so an unseen uid
        // gives RESULT_NOT_FOUND. Baidu's detail search looks the uid up on its server instead.
        PoiInfo poi = found.get(option.uid);
        result.error = poi == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        if (poi != null) {
            result.name = poi.name;
            result.address = poi.address;
        }
        main.post(() -> {
            if (listener != null) {
                listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
