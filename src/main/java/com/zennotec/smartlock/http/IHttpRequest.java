/*
 * Retrofit interface declaring the backend endpoints, with relative paths resolved against
 * RetrofitManager's base URL. The token endpoint is a parameterless GET. Every other endpoint is a
 * POST whose Map body the Gson converter turns into a JSON object. Each method returns a Call of
 * Result wrapping its data type; HttpRequest, not this interface, decides which status counts as
 * success.
 */
package com.zennotec.smartlock.http;

import com.zennotec.smartlock.entity.InitLockEntity;
import com.zennotec.smartlock.entity.RepairLockEntity;
import com.zennotec.smartlock.entity.Result;
import com.zennotec.smartlock.entity.SyncTimeEntity;
import com.zennotec.smartlock.entity.UpdateInfoEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface IHttpRequest {

    /**
     * 获取token
     */
    @GET("common/GetApiToken")
    Call<Result<Object>> getToken();

    /**
     * 修复锁具
     */
    @POST("lock/LockInitMakeUp")
    Call<Result<RepairLockEntity>> repairLock(@Body Map<String, Object> params);

    /**
     * 时间同步
     */
    @POST("lock/TimeSynchro")
    Call<Result<SyncTimeEntity>> getSyncTime(@Body Map<String, Object> params);

    /**
     * 初始化设备
     */
    @POST("lock/LockInit")
    Call<Result<InitLockEntity>> initLock(@Body Map<String, Object> params);

    /**
     * 初始化设备 数据上传
     */
    @POST("lock/LockInitDateBack")
    Call<Result<Object>> initLockCallback(@Body Map<String, Object> params);

    /**
     * 蓝牙开锁 回调上传
     */
    @POST("lock/UnlockDateBack")
    Call<Result<Object>> bleKeyUnlockCallback(@Body Map<String, Object> params);

    /**
     * 开锁记录 同步上传
     */
    @POST("lock/SynchroUnlockRecord")
    Call<Result<Object>> syncUnlockRecord(@Body Map<String, Object> params);

    /**
     * 密码修改记录上传
     */
    @POST("lock/PasswdRecord")
    Call<Result<Object>> uploadDialPwdRecord(@Body Map<String, Object> params);

    /**
     * Firmware info request used by HttpRequest.getFirmwareVersion, sent with only os and version.
     */
    @POST("lock/NewFirmware")
    Call<Result<UpdateInfoEntity>> getFirmwareVersion(@Body Map<String, Object> params);

    /**
     * Firmware check for a specific lock and its current firmware version.
     */
    @POST("lock/FirmwareUpdate")
    Call<Result<UpdateInfoEntity>> checkFirmwareVersion(@Body Map<String, Object> params);
}
