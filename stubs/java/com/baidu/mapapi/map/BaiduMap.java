// Stand-in for the Baidu map SDK's BaiduMap, written from this project's callers.
// No map is drawn: status updates and overlays are taken and kept, nothing is rendered; its
// MapView lists the titles of the markers (the places shown), and a tap on one tells the marker click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> overlays = new ArrayList<>();
    OnMarkerClickListener listener;
    /** Told when the overlays change (the view listing them). */
    Runnable changed = () -> { };

    /**
     * Does nothing here; Baidu's BaiduMap moves or zooms its view to the update.
     */
    public void setMapStatus(MapStatusUpdate update) {
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        overlays.add(marker);
        changed.run();
        return marker;
    }

    public void clear() {
        overlays.clear();
        changed.run();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
