package com.belrelix.searchhouselibrary.search_house.http;

import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;

/**
 * Callback of the house search requests: their answers have the app's envelope, so it reads them
 * as HfqRequestCallBack does (code 0 -> onCallSuccess(result); another code -> its description
 * shown and onFailure(null, code)).
 */
public class HfqSearchHouseRequestCallBack<T> extends HfqRequestCallBack<T> {
}
