/*
 * Draws the places of a POI search as map markers and maps a tap on a marker back to its place's
 * index. setData must come before addToMap. addToMap adds one marker per place in result order and
 * records it in markers, so a marker's list position equals its place's index. onMarkerClick looks
 * up that position and hands it to onPoiClick, which returns false unless a subclass overrides it.
 */
package com.belrelix.searchhouselibrary.search_house.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of a POI search as markers (at each place, titled with its name) on a map; a tap on the marker of a
 * place calls onPoiClick with its index.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private BaiduMap baiduMap;
    private PoiResult poiResult;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    public void addToMap() {
        for (PoiInfo poi : poiResult.getAllPoi()) {
            markers.add(baiduMap.addOverlay(new MarkerOptions().position(poi.location).title(poi.name)));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker this overlay did not draw returns false before any index lookup.
        return markers.contains(marker) && onPoiClick(markers.indexOf(marker));
    }

    public boolean onPoiClick(int index) {
        return false;
    }
}
