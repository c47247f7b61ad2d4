/*
 * Unwraps the update server's JSON envelope: onSuccess accepts a reply only when status.code is
 * "0" and passes its "result" object to onCallSuccess, otherwise it calls onFailure with null
 * arguments. Subclasses override onCallSuccess and onFailure.
 */
package com.belrelix.pay.utils.hfqupdate;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter is named String, so java.lang.String is spelled out wherever the real string
 * type is meant.
 */
public class HFQUpdateCallBack<String> extends RequestCallBack<String> {

    private final java.lang.String BrokerRequestCallBack = "BrokerRequestCallBack";

    public HFQUpdateCallBack() {
        this.setRate(100);

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A malformed body throws JSONException, which is only printed; neither callback runs
        // then.
        try {

            java.lang.String data = responseInfo.result.toString();
            JSONObject dataJsonObject = new JSONObject(data);
            JSONObject status = dataJsonObject.optJSONObject("status");
            java.lang.String code = status == null ? "" : status.optString("code", "");
            if (!"0".equals(code)) {
                this.onFailure(null, null);
            } else {
                JSONObject result = dataJsonObject.optJSONObject("result");
                this.onCallSuccess(result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException e, java.lang.String s) {

    }

    public void onCallSuccess(JSONObject jsonObject){

    }

}
