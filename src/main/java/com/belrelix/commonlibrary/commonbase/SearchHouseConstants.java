package com.belrelix.commonlibrary.commonbase;

import com.belrelix.commonlibrary.commonutil.SystemUtils;

/**
 * Values the house-search requests sign with.
 */
public class SearchHouseConstants {

    /**
     * The app version code, the same value HfqSearchHouseHttp sends as "appver".
     */
    public static final String appver = SystemUtils.getAppVersionCode();
}
