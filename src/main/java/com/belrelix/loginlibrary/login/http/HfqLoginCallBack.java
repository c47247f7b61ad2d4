/*
 * Parses a JSON response that carries a "status" object and an optional "result" object, and
 * routes it by the status code. Code "0" and two listed non-zero codes reach onCallSuccess, one
 * code shows the description and logs the user out, and other codes go to onFailure with the
 * description, the code itself or null as the message. Subclasses receive the outcome by
 * overriding onCallSuccess and onFailure. Every failure raised here passes a null HttpException,
 * so the base onFailure shows nothing for them. decryptParams is a separate static helper for
 * Base64 AES decryption.
 */
package com.belrelix.loginlibrary.login.http;

import com.belrelix.commonlibrary.commonhttp.CommonRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LogoutUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonutil.encrypt.AesCodec;
import com.belrelix.commonlibrary.commonutil.encrypt.InvalidArgumentException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter is named String, which hides java.lang.String inside this class, so plain
 * text values are written as java.lang.String throughout.
 */
public class HfqLoginCallBack<String> extends CommonRequestCallBack<String> {
    private final java.lang.String HfqRequestCallBack="HfqRequestCallBack";
    public HfqLoginCallBack() {
        setRate(100);
    }
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            // Only JSONException is caught below, so a null result would not be caught here.
            java.lang.String data = responseInfo.result.toString();
            JSONObject dataJsonObject = new JSONObject(data);
            // getJSONObject throws when "status" is missing or is not an object, which lands in
            // the catch and calls onFailure(null, null).
            JSONObject statusObject = dataJsonObject.getJSONObject("status");
            // A missing code becomes "", which matches no listed code and falls into the generic
            // non-"0" branch.
            java.lang.String code = statusObject.optString("code", "");
            // getString throws when description is absent, and the catch then calls back failure
            // with a null argument.
            java.lang.String description = statusObject.getString("description");
            // Neither onCallSuccess nor onFailure runs for this code, so the caller gets no
            // callback, only the toast and the logout.
            if ("01120004".equals(code)) {
                ToastTools.showToastLong(description);
                LogoutUtils.logout();
            }else if ("01320003".equals(code)) {
                onFailure(null,description);
            } else if ("01320009".equals(code)) {
                onFailure(null,description);
            }else if("01320008".equals(code)){ // treated as success although the code is not "0"
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);
                ToastTools.showToastLong(description);
            }else if("01320017".equals(code)){
                // treated as success although the code is not "0"
                onCallSuccess(statusObject);
            }else if("01320044".equals(code)){
                // The code itself is passed as the message, so an overriding onFailure can tell
                // these cases apart by comparing against the code string.
                onFailure(null,code);
            }else if("01320046".equals(code)) {
                // The failure callback runs before the toast, so whatever the subclass does in
                // onFailure happens first.
                onFailure(null,null);
                ToastTools.showToastLong(description);
            }else if("01320045".equals(code)) {
                onFailure(null,code);
            }else if("01320011".equals(code)) {
                onFailure(null,description);
            }else if("01320054".equals(code)) {
                onFailure(null,code);
            }else if("01320059".equals(code)) {
                onFailure(null,description);
            }else if("01320062".equals(code)) {
                onFailure(null,description);
            }else if (!"0".equals(code)) {
                ToastTools.showToastLong(description);
                onFailure(null,null);
            } else {
                // optJSONObject returns null when "result" is absent or is not an object, so
                // onCallSuccess may receive null.
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(null,null);
        }
    }

    @Override
    public void onFailure(HttpException e, java.lang.String s) {
        // Only transport errors carry a non-null exception, so only those show the generic
        // network-retry toast.
        if (e != null ) {
            ToastTools.showToast("网络不给力，请稍候重试！");
        }
    }

    /**
     * No-op hook that subclasses override to receive the "result" object, or for code "01320017"
     * the whole status object.
     */
    public void onCallSuccess(JSONObject jsonObject) {
    }

    public static java.lang.String decryptParams(byte[] edata) {
        java.lang.String s = null;
        try {
            // Returns null when decryption throws InvalidArgumentException, so callers must check
            // for null; other exception types still propagate.
            s = AesCodec.decryptWithBase64("AES_KEY_16_CHARS", edata);
        } catch (InvalidArgumentException e) {
        }
        return s;
    }
}
