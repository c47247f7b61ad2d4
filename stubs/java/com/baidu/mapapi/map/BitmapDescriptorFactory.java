// Stand-in for the Baidu map SDK's BitmapDescriptorFactory, written from this project's callers.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
