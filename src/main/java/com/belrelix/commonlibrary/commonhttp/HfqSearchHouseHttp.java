/*
 * Sends POST requests through the xUtils HttpUtils base class, adding the fields and headers the
 * server expects before calling super.send. The callback-only post builds an empty HfqParams and
 * delegates to the HfqParams overload, which stamps platform, app version, app id, key, a custom
 * header and a user agent onto it. The JSON overload instead serialises the whole payload into one
 * data parameter, and upload wraps a JSON body under a body key inside the caller's RequestParams.
 * creatHeader and encryptParams are helpers used by these paths; no state is kept between calls.
 */
package com.belrelix.commonlibrary.commonhttp;

import android.os.Build;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonutil.LogUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.encrypt.AesCodec;
import com.belrelix.commonlibrary.commonutil.encrypt.InvalidArgumentException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HfqSearchHouseHttp extends HttpUtils {
	/**
	 * Log tag for the JSON post path.
	 */
	private final String HfqHttp = "HfqHttp";
	/**
	 * Nests the given object under body in a new wrapper, so a payload {"a":1} goes out as
	 * data={"body":{"a":1}} next to whatever fields params already holds.
	 */
	public <T> HttpHandler<T> upload(String url, JSONObject jsonObject1, RequestParams params, RequestCallBack<T> callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("body",jsonObject1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", jsonObject.toString());
		System.out.print(jsonObject.toString());
	    return super.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	public <T> HttpHandler<T> post(String url, RequestCallBack<T> callBack) {
	        HfqParams params = new HfqParams();
	        return post(url, params, callBack);
	    }

	    /**
	     * Fills the caller's params in place, so by the time send runs they carry platform,
	     * appver, appId, secretKey, the Hfq-Header string and a user-agent of Belrelix.
	     */
	    public <T> HttpHandler<T> post(String url, HfqParams params, RequestCallBack<T> callBack) {
	        params.addParameter("platform", "android");
	        params.addParameter("appver",SystemUtils.getAppVersionCode());
	        params.addParameter("appId","YOUR_APP_ID");
	        params.addParameter("secretKey","YOUR_SECRET_KEY");
	        params.addHeader("Hfq-Header",creatHeader());
	        params.setHeader("user-agent", "Belrelix");//User-Agent
	        return super.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	    }

    /**
     * Changes the caller's infoJson by adding user_id, then sends the whole object as a single
     * data parameter; unlike the HfqParams overload, this path adds only Hfq-Header and no
     * platform, key or user-agent fields.
     */
    public <T> HttpHandler<T> post(String url, JSONObject infoJson, RequestCallBack<T> callBack) {
        try {
            // Any URL containing login anywhere, for example one ending in /user/login, is sent
            // without user_id.
            if(!url.contains("login")){
                infoJson.put("user_id", UserManager.getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HfqParams params = new HfqParams();
        LogUtils.e(HfqHttp, infoJson.toString());
        params.addParameter("data", infoJson.toString());
        params.addHeader("Hfq-Header",creatHeader());
        LogUtils.e(HfqHttp,encryptParams(infoJson.toString()));
        return super.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    /**
         * 参数加密
         *
         * @param data
         * @return
         */
        public static String encryptParams(String data) {

            String edata = data + "_";

            try {
                edata = AesCodec.encryptWithBase64("YOUR_AES_KEY", edata);
            } catch (InvalidArgumentException e) {
            }

            return edata;
        }

    /**
     * Builds semicolon-separated key=value pairs of device and build facts, for example
     * platform=android;os=30;appid=com.belrelix.pay;version=12;mid=Model_X;brand=...;channel=...
     * with no trailing semicolon. Spaces in the model become underscores so they cannot split a
     * value.
     */
    public String creatHeader(){
        StringBuffer header =new StringBuffer();
        header.append("platform").append("=").append("android").append(";")
                .append("os").append("=").append(Build.VERSION.SDK_INT).append(";")
                .append("appid").append("=").append("com.belrelix.pay").append(";")
                .append("version").append("=").append(SystemUtils.getAppVersionCode()).append(";")
                .append("mid").append("=").append(Build.MODEL.replaceAll(" ","_")).append(";")
                .append("brand").append("=").append(Build.BRAND).append(";")
                .append("channel").append("=").append(SystemUtils.getAppMetaData("UMENG_CHANNEL"));
        return header.toString();
    }
}
