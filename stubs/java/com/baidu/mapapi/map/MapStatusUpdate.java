// Stand-in for the Baidu map SDK's MapStatusUpdate, written from this project's callers:
// a zoom level or a centre for the (not drawn) map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final float zoom;
    final LatLng center;

    MapStatusUpdate(float zoom, LatLng center) {
        this.zoom = zoom;
        this.center = center;
    }
}
