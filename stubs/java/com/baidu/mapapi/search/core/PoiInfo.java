// Stand-in for the Baidu map SDK's PoiInfo, written from this project's callers: one place found.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String uid;
}
