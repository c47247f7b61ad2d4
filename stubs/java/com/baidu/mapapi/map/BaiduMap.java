// Stand-in for the Baidu map SDK's BaiduMap, written from this project's callers.
// No map is drawn: status updates and overlays are taken and kept, nothing is rendered; its
// MapView lists the titles of the markers (the places shown).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
    }

    private final List<MarkerOptions> overlays = new ArrayList<>();
    /** Told when the overlays change (the view listing them). */
    Runnable changed = () -> { };

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        changed.run();
    }

    public void clear() {
        overlays.clear();
        changed.run();
    }

    /** The markers' titles, one a line. */
    String titles() {
        StringBuilder titles = new StringBuilder();
        for (MarkerOptions marker : overlays) {
            if (marker.title != null) {
                titles.append(titles.length() > 0 ? "\n" : "").append(marker.title);
            }
        }
        return titles.toString();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
