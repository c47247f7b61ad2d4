/*
 * Turns the server's JSON reply into app-level outcomes, using the code and description from its
 * status object. Three codes show the description and log the user out. Other known codes pass the
 * result, or the status object itself, to onCallSuccess, which subclasses override. Any other code
 * goes to onCallFailure, which shows the description and calls onFailure with no exception. The
 * network toast appears only when xUtils passes a real HttpException.
 */
package com.belrelix.commonlibrary.commonhttp;

import com.belrelix.commonlibrary.commonutil.encrypt.AesCodec;
import com.belrelix.commonlibrary.commonutil.encrypt.InvalidArgumentException;
import com.belrelix.commonlibrary.commonutil.LogoutUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class HfqRequestCallBack<T> extends RequestCallBack<T> {

    private final java.lang.String HfqRequestCallBack = "HfqRequestCallBack";

    public HfqRequestCallBack() {
        super();
        setRate(100);
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {

        // Goes to onFailure(null, null) when the body is not JSON or has no status object or
        // description string, so no toast is shown unless a subclass overrides onFailure.
        try {
            java.lang.String data = responseInfo.result.toString();

            JSONObject dataJsonObject = new JSONObject(data);
            JSONObject statusObject = dataJsonObject.getJSONObject("status");
            java.lang.String code = statusObject.optString("code", "");
            java.lang.String description = statusObject.getString("description");

            // these status codes log the user out
            if ("01120004".equals(code) || "01320003".equals(code) || "01320009".equals(code)) {

                ToastTools.showToastLong(description);
                LogoutUtils.logout();

            } else if ("01320008".equals(code)) {
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);
                ToastTools.showToastLong(description);

            } else if ("01320017".equals(code)) {

                // The status object is passed on here instead of result.
                onCallSuccess(statusObject);

            } else if ("0".equals(code)) {

                // optJSONObject gives null when result is absent, so onCallSuccess must accept a
                // null argument.
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);

            } else {
                onCallFailure(code, description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(null, null);
        }
    }

    public void onCallSuccess(JSONObject jsonObject) {
    }

    public void onCallFailure(java.lang.String code, java.lang.String description) {
        ToastTools.showToastLong(description);
        onFailure(null, code);
    }

    @Override
    public void onFailure(HttpException e, java.lang.String s) {
        if (e != null) {
            ToastTools.showToast("网络不给力，请稍候重试！");
        }
    }

    /**
     * Returns null when AesCodec throws InvalidArgumentException.
     */
    public static java.lang.String decryptParams(byte[] edata) {
        java.lang.String s = null;
        try {
            s = AesCodec.decryptWithBase64("AES_KEY_PLACEHOLDER", edata);
        } catch (InvalidArgumentException e) {
        }
        return s;
    }
}
