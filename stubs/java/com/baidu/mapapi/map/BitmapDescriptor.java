// Stand-in for the Baidu map SDK's BitmapDescriptor, written from this project's callers:
// a marker icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Empty here; Baidu's recycle frees the icon's bitmap.
     */
    public void recycle() {
    }
}
