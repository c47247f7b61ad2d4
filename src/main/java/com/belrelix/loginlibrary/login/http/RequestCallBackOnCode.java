/*
 * Parses the same status/result JSON envelope as the login callback, with fewer branches. Three
 * codes show the description and log the user out, code "0" and two other codes reach
 * onCallSuccess, and every other code sends the server description to onFailure with a "des"
 * prefix. The overridden onFailure uses that prefix to tell server messages apart from transport
 * or parse errors, and shows the generic network toast only for the latter.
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

public class RequestCallBackOnCode extends CommonRequestCallBack<java.lang.String> {
    public RequestCallBackOnCode() {
        setRate(100);
    }

    public static java.lang.String decryptParams(byte[] edata) {
        java.lang.String s = null;
        try {
            // Returns null when decryption throws InvalidArgumentException, so callers must check
            // for null.
            s = AesCodec.decryptWithBase64("AES_KEY_16_CHARS", edata);
        } catch (InvalidArgumentException e) {
        }
        return s;
    }

    @Override
    public void onSuccess(ResponseInfo<java.lang.String> responseInfo) {
        try {
            java.lang.String data = responseInfo.result.toString();
            JSONObject dataJsonObject = new JSONObject(data);
            JSONObject statusObject = dataJsonObject.getJSONObject("status");
            // A missing code becomes "", which falls into the "des" failure branch.
            java.lang.String code = statusObject.optString("code", "");
            java.lang.String description = statusObject.getString("description");
            // None of the three logout codes reaches onCallSuccess or onFailure.
            if ("01120004".equals(code)
                    || "01320003".equals(code)
                    ||"01320009".equals(code)) {
                ToastTools.showToastLong(description);
                LogoutUtils.logout();
            } else if ("01320008".equals(code)) {
                // optJSONObject may give null when "result" is absent, and the toast runs after
                // the success callback.
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);
                ToastTools.showToastLong(description);
            }
            else if ("01320017".equals(code)) {
                // treated as success although the code is not "0"
                onCallSuccess(statusObject);
            } else if (!"0".equals(code)) {
                // Example: code "01320099" with description "x" calls onFailure(null, "desx"),
                // which the default onFailure does not toast; an override that shows the text must
                // strip the three-character prefix.
                onFailure(null, "des" + description);

            } else {
                JSONObject result = dataJsonObject.optJSONObject("result");
                onCallSuccess(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The null message makes the default onFailure show the network toast for malformed
            // JSON.
            onFailure(null, null);
        }
    }

    @Override
    public void onFailure(HttpException e, java.lang.String s) {
        // server messages are passed with a "des" prefix and are not toasted here
        if (e != null || s == null || !s.startsWith("des")) {
            ToastTools.showToast("网络不给力，请稍候重试！");
        }
    }

    public void onCallSuccess(JSONObject jsonObject) {
    }
}
