/*
 * Extends the xUtils HttpUtils client so that app requests carry shared fields. get and the
 * params-based post go through request. request adds platform, app version code and, except for
 * the login address, the stored session id as body parameters; it then sets the custom header from
 * creatHeader and the user-agent, and applies the timeout before sending. The JSON post and upload
 * send directly through super.send and skip request: the JSON post sends its object's text as a
 * single data parameter, and upload wraps the body JSON inside the caller's RequestParams.
 */
package com.belrelix.commonlibrary.commonhttp;

import android.os.Build;

import com.belrelix.commonlibrary.commonutil.encrypt.AesCodec;
import com.belrelix.commonlibrary.commonutil.encrypt.InvalidArgumentException;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.LogUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HfqHttp extends HttpUtils {

    private final java.lang.String HfqHttp = "HfqHttp";

    /**
     * Passed to configTimeout on every request() call, so a value set through setTimeOut applies
     * to requests sent after it.
     */
    private int timeOut = 8000;

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public <T> HttpHandler<T> get(String url, HfqParams params, RequestCallBack<T> callBack) {
        return request(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    /**
     * Adds a data body parameter holding {"body": bodyJsonObject} to the caller's own
     * RequestParams. It then posts without the platform, version, session id, user-agent or
     * timeout steps that request performs.
     */
    public <T> HttpHandler<T> upload(String url, final JSONObject bodyJsonObject, final RequestParams requestParams,
                                     RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.addBodyParameter("data", jsonObject.toString());
        System.out.print(jsonObject.toString());
        return super.send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);
    }

    public <T> HttpHandler<T> post(String url, RequestCallBack<T> callBack) {
        return post(url, new HfqParams(), callBack);
    }

    public <T> HttpHandler<T> post(String url, HfqParams params, RequestCallBack<T> callBack) {
        return request(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    /**
     * Writes into the params object the caller passed rather than into a copy.
     */
    private <T> HttpHandler<T> request(HttpRequest.HttpMethod method, String url, HfqParams params, RequestCallBack<T> callBack) {
        params.addParameter("platform", "android");
        params.addParameter("appver", SystemUtils.getAppVersionCode());

        // the login request goes out without a session id
        if (!url.contains("http://www.payapp.example/c/login/")) {
            params.addParameter("sid", UserManager.getUserSid());
        }

        params.addHeader("Hfq-Header", creatHeader());
        params.setHeader("user-agent", "RentPay");
        configTimeout(timeOut);
        return super.send(method, url, params, callBack);
    }

    /**
     * Puts the stored user id into the caller's JSON object itself. It skips this whenever the URL
     * contains "login" anywhere, which is a broader test than the full address checked in request.
     * Only the custom header is added on this path.
     */
    public <T> HttpHandler<T> post(String url, final JSONObject jsonObject, RequestCallBack<T> callBack) {

        try {
            if (!url.contains("login")) {
                jsonObject.put("user_id", UserManager.getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HfqParams params = new HfqParams();
        LogUtils.e(HfqHttp, jsonObject.toString());
        params.addParameter("data", jsonObject.toString());
        params.addHeader("Hfq-Header", creatHeader());
        LogUtils.e(HfqHttp, encryptParams(jsonObject.toString()));
        return super.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }


    /**
     * Appends an underscore, then encrypts with AesCodec into Base64 text, so "abc" is encrypted
     * as "abc_". If InvalidArgumentException is thrown, the underscore-suffixed input is returned
     * unchanged.
     */
    public static java.lang.String encryptParams(java.lang.String data) {
        data += "_";
        try {
            data = AesCodec.encryptWithBase64("AES_KEY_PLACEHOLDER", data);
        } catch (InvalidArgumentException e) {
        }
        return data;
    }

    /**
     * Joins key=value pairs with semicolons and leaves no separator after the last pair, channel,
     * which comes from the UMENG_CHANNEL app metadata. On SDK 30 with device model "Foo Bar", the
     * header includes os=30 and mid=Foo_Bar, because spaces in the model become underscores.
     */
    public java.lang.String creatHeader() {
        StringBuffer header = new StringBuffer();
        header.append("platform").append("=").append("android").append(";")
                .append("os").append("=").append(Build.VERSION.SDK_INT).append(";")
                .append("appid").append("=").append("com.belrelix.pay").append(";")
                .append("version").append("=").append(SystemUtils.getAppVersionCode()).append(";")
                .append("mid").append("=").append(Build.MODEL.replaceAll(" ", "_")).append(";")
                .append("brand").append("=").append(Build.BRAND).append(";")
                .append("channel").append("=").append(SystemUtils.getAppMetaData("UMENG_CHANNEL"));
        return header.toString();
    }


}
