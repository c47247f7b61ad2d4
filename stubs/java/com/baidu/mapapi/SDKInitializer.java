// Stand-in for the Baidu map SDK's SDKInitializer, written from this project's callers.
// The stand-in map needs no native engine, so initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
