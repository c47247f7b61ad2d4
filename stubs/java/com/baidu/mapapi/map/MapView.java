// Stand-in for the Baidu map SDK's MapView, written from this project's callers:
// no map is rendered: a view holding its BaiduMap, listing the titles of its markers, a row each; a tap on a row
// is a tap on that marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends LinearLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        map.changed = () -> {
            removeAllViews();
            for (Marker marker : map.overlays) {
                if (marker.options.title != null) {
                    TextView row = new TextView(context);
                    row.setText(marker.options.title);
                    row.setOnClickListener(v -> {
                        if (map.listener != null) {
                            map.listener.onMarkerClick(marker);
                        }
                    });
                    addView(row);
                }
            }
        };
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Empty here; Baidu's MapView releases its map engine in onDestroy.
     */
    public void onDestroy() {
    }
}
