// Stand-in for the Baidu map SDK's BaiduMap, written from this project's callers.
// No map is drawn: status updates and overlays are taken and kept, nothing is rendered.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
    }

    private final List<MarkerOptions> overlays = new ArrayList<>();

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
