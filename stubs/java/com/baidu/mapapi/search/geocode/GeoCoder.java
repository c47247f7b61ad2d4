// Stand-in for the Baidu map SDK's GeoCoder, written from this project's callers
// (only declared there, never called).
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
}
