// Stand-in for the Baidu map SDK's Marker, written from this project's callers: a marker put on the map.
package com.baidu.mapapi.map;

public class Marker {

    final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }
}
