// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener, written from this project's callers.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
