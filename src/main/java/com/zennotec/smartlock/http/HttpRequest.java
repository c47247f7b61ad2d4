/*
 * Static client for the lock backend. Most request methods build a body map of os, version and
 * request-specific fields. Each one creates a Retrofit call through RetrofitManager and stores it
 * in callMap under the caller's tag, so cancelCall can stop it. It then hands the call to
 * requestResult, which runs it asynchronously and routes the outcome to a ResultCallback. Only a
 * body status equal to the expected code counts as success. Every outcome also updates the shared
 * SdkConstant.TOKEN, which RetrofitManager's interceptor sends as the Authorization header on
 * later requests.
 */
package com.zennotec.smartlock.http;

import com.zennotec.smartlock.callback.ResultCallback;
import com.zennotec.smartlock.constants.ErrorInfoConstant;
import com.zennotec.smartlock.constants.SdkConstant;
import com.zennotec.smartlock.entity.ErrorInfo;
import com.zennotec.smartlock.entity.InitLockEntity;
import com.zennotec.smartlock.entity.RepairLockEntity;
import com.zennotec.smartlock.entity.Result;
import com.zennotec.smartlock.entity.SyncTimeEntity;
import com.zennotec.smartlock.entity.UpdateInfoEntity;
import com.zennotec.smartlock.utils.GsonUtil;
import com.zennotec.smartlock.utils.LogUtil;
import com.zennotec.smartlock.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpRequest {

    /**
     * Pending calls keyed by caller tag, created lazily by initCallList. A second request with the
     * same tag replaces the earlier entry, so cancelCall then reaches only the latest call.
     * Entries are removed only in cancelCall.
     */
    private static Map<String, Call> callMap;

    /**
     * Must run before any callMap access because the map starts out null; every public method
     * calls it first.
     */
    private static void initCallList() {
        if (callMap == null) {
            callMap = new HashMap<String, Call>();
        }
    }

    /**
     * Cancels the call stored under tag if it is not already cancelled, then drops the entry; an
     * unknown tag does nothing.
     */
    public static void cancelCall(String tag) {
        initCallList();
        if (callMap.containsKey(tag)) {
            Call call = callMap.get(tag);
            if (!call.isCanceled()) {
                call.cancel();
            }
            callMap.remove(tag);
        }
    }

    /**
     * Generic network failure, used when no server Result is available to describe the error.
     */
    private static ErrorInfo requestError() {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(ErrorInfoConstant.ERROR_NETWORK_REQUEST_CODE);
        errorInfo.setMessage(ErrorInfoConstant.ERROR_NETWORK_REQUEST_MSG);
        return errorInfo;
    }

    /**
     * Turns a server Result into an ErrorInfo carrying its status and message, and falls back to
     * the generic network error when the Result is null.
     */
    private static ErrorInfo requestError(Result result) {
        ErrorInfo errorInfo;
        if (result == null) {
            errorInfo = requestError();
        } else {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(result.getStatus());
            // String concatenation turns a null message into the text "null" instead of throwing.
            errorInfo.setMessage("" + result.getMessage());
            // Error replies still refresh the token: an api_token of "-1" clears it to empty, and
            // any other value is stored as is.
            SdkConstant.TOKEN = "-1".equals(result.getApi_token()) ? "" : result.getApi_token();
        }
        return errorInfo;
    }

    /**
     * Enqueues the call and reports through callback once it completes; successCode is the body
     * status that counts as success for this endpoint.
     */
    private static <T> void requestResult(Call<Result<T>> call, final ResultCallback<T> callback, final int successCode) {
        call.enqueue(new Callback<Result<T>>() {    //异步请求回调统一返回Result
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                if (response != null) {
                    Result<T> data = response.body();
                    // Success needs an HTTP 2xx, a non-null body, and a body status equal to
                    // successCode. For example, repairLock passes 201, so a body with status 200
                    // goes to onFailed with code 200.
                    if (response.isSuccessful() && data != null && data.getStatus() == successCode) {
                        // On success the token is replaced with whatever api_token the body
                        // returns.
                        SdkConstant.TOKEN = response.body().getApi_token();
                        callback.onSucceed(response.body().getData());
                    } else {
                        // For non-2xx replies Retrofit leaves the body null, so a non-blank error
                        // body is parsed as a Result to recover the server's status, message and
                        // token. If reading fails, the stack trace is printed and data keeps its
                        // earlier value.
                        if (response.errorBody() != null) {
                            try {
                                String errorInfo = response.errorBody().string();
                                if (!StringUtil.isEmptyByTrim(errorInfo)) {
                                    data = GsonUtil.toData(errorInfo, Result.class);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // data can still be null here, for example when there is no body and the
                        // error body is blank, which produces the generic network error.
                        callback.onFailed(requestError(data));
                    }
                } else {
                    // With no response at all, the token is cleared, so the next request goes out
                    // without an Authorization header.
                    SdkConstant.TOKEN = "";
                    callback.onFailed(requestError());
                }
            }

            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                // Transport failures, such as a timeout or a cancelled call, also clear the token
                // and report the generic network error.
                SdkConstant.TOKEN = "";
                callback.onFailed(requestError());
            }
        });
    }

    /**
     * Fetches a token with a bodiless GET; on status 200, requestResult stores the returned
     * api_token in SdkConstant.TOKEN.
     */
    public static void getToken(String tag, final ResultCallback<Object> callback) {
        initCallList();
        Call<Result<Object>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class).getToken();
        callMap.put(tag, call);
        requestResult(call, callback, 200);
    }

    /**
     * Sends the repair request for a lock; the server must answer with status 201 for the
     * RepairLockEntity to reach onSucceed.
     */
    public static void repairLock(String tag, int os, String version, String device_code, String lock_device_id,
                                  final ResultCallback<RepairLockEntity> callback) {
        LogUtil.d("repairLockRequest: --- 修复锁具 请求 ---" + "\n os == " + os + "\n version == " + version +
                "\n device_code == " + device_code + "\n lock_device_id == " + lock_device_id);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("device_code", device_code);
        params.put("lock_device_id", lock_device_id);

        Call<Result<RepairLockEntity>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .repairLock(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Requests time-sync data for a lock; unlike the upload-style calls, success here is status
     * 200.
     */
    public static void getSyncTime(String tag, int os, String version, String lock_device_id,
                                   final ResultCallback<SyncTimeEntity> callback) {
        LogUtil.d("getSyncTime: --- 时间同步请求 ---" + "\n os == " + os + "\n version == " + version +
                "\n lock_device_id == " + lock_device_id);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);

        Call<Result<SyncTimeEntity>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .getSyncTime(params);
        callMap.put(tag, call);
        requestResult(call, callback, 200);
    }

    /**
     * Starts lock initialisation with the device service code; status 201 counts as success.
     */
    public static void initLock(String tag, int os, String version, String device_service_code, String lock_device_id,
                                final ResultCallback<InitLockEntity> callback) {
        LogUtil.d("initLock: --- 初始化设备请求 ---" + "\n os == " + os + "\n version == " + version +
                "\n device_service_code == " + device_service_code + "\n lock_device_id == " + lock_device_id);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);
        params.put("device_service_code", device_service_code);

        Call<Result<InitLockEntity>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .initLock(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Uploads the lock's name, electricity value and MAC after initialisation; the payload type is
     * Object, so callers only learn success or failure.
     */
    public static void initLockCallback(String tag, int os, String version, String lock_device_id,
                                        String lock_name, int electricity, String lock_mac,
                                        final ResultCallback<Object> callback) {
        LogUtil.w("initLockCallback: --- 初始化设备 数据上传 请求 ---" + "\n os == " + os +
                "\n version == " + version + "\n lock_name == " + lock_name +
                "\n lock_device_id == " + lock_device_id + "\n electricity == " + electricity +
                "\n lock_mac == " + lock_mac);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);
        params.put("lock_name", lock_name);
        params.put("electricity", electricity);
        params.put("lock_mac", lock_mac);

        Call<Result<Object>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .initLockCallback(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Reports the result of a Bluetooth unlock together with electricity; status 201 is success.
     */
    public static void bleKeyUnlockCallback(String tag, int os, String version, String lock_device_id,
                                            int electricity, int unlock_result, final ResultCallback<Object> callback) {
        LogUtil.d("bleKeyUnlockCallback: --- 蓝牙开锁 记录上传 请求---" + "\n os == " + os + "\n version == " + version +
                "\n unlock_result == " + unlock_result + "\n lock_device_id == " + lock_device_id +
                "\n electricity == " + electricity);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);
        params.put("electricity", electricity);
        params.put("unlock_result", unlock_result);

        Call<Result<Object>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .bleKeyUnlockCallback(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Uploads a batch of unlock records. The raw list goes under "data" and is serialized by Gson
     * as a JSON array, with no top-level lock_device_id.
     */
    public static void syncUnlockRecord(String tag, int os, String version, List data,
                                        final ResultCallback<Object> callback) {
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("data", data);

        Call<Result<Object>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .syncUnlockRecord(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Uploads a password change record. The log line leaves out old_passwd and new_value, but both
     * are still sent in the body.
     */
    public static void uploadDialPwdRecord(String tag, int os, String version, String lock_device_id,
                                           int change_type, String old_passwd, String new_value,
                                           int is_success, final ResultCallback<Object> callback) {
        LogUtil.i("密码操作记录" + " String tag ==" + tag + "\n int os ==" + os + "\n String version ==" +
                version + "\n String lock_device_id ==" + lock_device_id + "\n int change_type ==" +
                change_type + "\n int is_success ==" + is_success);
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);
        params.put("change_type", change_type);
        params.put("old_passwd", old_passwd);
        params.put("new_value", new_value);
        params.put("is_success", is_success);

        Call<Result<Object>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .uploadDialPwdRecord(params);
        callMap.put(tag, call);
        requestResult(call, callback, 201);
    }

    /**
     * Asks for firmware update info using only os and version; success is status 200.
     */
    public static void getFirmwareVersion(String tag, int os, String version, final ResultCallback<UpdateInfoEntity> callback) {
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);

        Call<Result<UpdateInfoEntity>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .getFirmwareVersion(params);
        callMap.put(tag, call);
        requestResult(call, callback, 200);
    }

    /**
     * Checks the lock's firmware_ver against the server; like getFirmwareVersion, it expects
     * status 200 and yields an UpdateInfoEntity.
     */
    public static void checkFirmwareVersion(String tag, int os, String version,
                                            String lock_device_id, String firmware_ver,
                                            final ResultCallback<UpdateInfoEntity> callback) {
        initCallList();
        Map<String, Object> params = new HashMap<>();
        params.put("os", os);
        params.put("version", version);
        params.put("lock_device_id", lock_device_id);
        params.put("firmware_ver", firmware_ver);

        Call<Result<UpdateInfoEntity>> call = RetrofitManager.getRetrofit().create(IHttpRequest.class)
                .checkFirmwareVersion(params);
        callMap.put(tag, call);
        requestResult(call, callback, 200);
    }
}
