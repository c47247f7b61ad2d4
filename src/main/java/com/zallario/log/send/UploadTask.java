/*
 * Sends one log entry in three asynchronous stages. upload() copies the arguments into a fresh
 * instance and posts to the configuration endpoint. That callback settles control to "1" or "0"
 * and calls toJsonString, which fills a LogBean and runs a ResultTask. The ResultTask callback
 * stores the payload in jsonData, may save the entry to the database when off WiFi, and posts it
 * to the upload endpoint. Fields are per instance, so overlapping uploads keep their own values;
 * isDataBase decides whether a success deletes a stored row and whether a failure stores a new
 * one.
 */
package com.zallario.log.send;

import android.os.AsyncTask;

import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zallario.log.bean.ImageGroup;
import com.zallario.log.bean.LogBean;
import com.zallario.log.common.Common;
import com.zallario.log.db.UpLogDBUtils;
import com.zallario.log.impl.ResultCallBack;
import com.zallario.log.utils.ApiException;
import com.zallario.log.utils.BaiduUtils;
import com.zallario.log.utils.DeviceUtils;
import com.zallario.log.utils.JsonUtils;
import com.zallario.log.utils.LogUtils;
import com.zallario.log.utils.NetUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取需要上传的信息
 */
public class UploadTask
{
    /**
     * All request state lives on the instance that upload() creates for each call. Callbacks read
     * these fields when they run, so each pending request keeps its own values.
     */
    private String jsonData = "";
    private String busi_id = "";
    private String event;
    private String obj;
    private String oper_id;
    private String imageJson;
    /**
     * True when the entry is replayed from the database, as WifiUploadService does, and false for
     * entries made through UploadLog.
     */
    private boolean isDataBase = false;
    private LocationClient locationClient;
    private String control;
    private double latitude = 0D;
    private double longitude = 0D;

    /**
     * The holder class Instance is initialised on first access, so this shared object is created
     * once; it serves only as the entry point for upload().
     */
    public static UploadTask getInstance()
    {
        return Instance.instance;
    }

    /**
     * Takes control as the caller's wish: "1" allows saving to the database when off WiFi, and any
     * other value disables it.
     */
    public void upload(boolean isDataBase, String event, String busi_id, String obj, String oper_id, String imageJson, String control)
    {
        // A new instance per call keeps each request's fields apart, because the callbacks below
        // read them long after this method returns.
        UploadTask t = new UploadTask();
        t.isDataBase = isDataBase;
        t.busi_id = busi_id;
        t.event = event;
        t.obj = obj;
        t.oper_id = oper_id;
        t.imageJson = imageJson;
        //后台配置文件是否为空
        t.isEmpty(control);
        //获取经纬度
        t.latitude = BaiduUtils.getInstance().getLatitude();
        t.longitude = BaiduUtils.getInstance().getLongitude();
        // Passes the caller's original control rather than t.control, so a null or empty value
        // reaches the callback unchanged; it still compares unequal to "1" and yields "0".
        t.getServerCofig(control);
    }

    /**
     * 判断后台配置是否为空
     *
     * @param isControl isControl
     */
    protected void isEmpty(String isControl)
    {
        // Comparing with "".equals first avoids a NullPointerException on null. A non-empty value
        // is not copied here; control is set later in the config callbacks.
        if ("".equals(isControl) || isControl == null)
        {
            this.control = "0";
        }
    }

    /**
     * 封装日志对象
     */
    public void toJsonString()
    {
        // Both config callbacks call this once control has been set to "0" or "1".
        LogBean bean = new LogBean();
        baseInfoToJson(this.event, this.busi_id, this.obj, this.oper_id, bean);

    }

    /**
     * 把对象转成Json
     */
    private void baseInfoToJson(String event, String busi_id, String obj, String oper_id, LogBean bean)
    {

        // Combines the caller's fields with device, network and location data read at this moment;
        // latitude and longitude were captured in upload().
        bean.setEvent(event);
        bean.setBusi_id(busi_id);
        bean.setObj(obj);
        bean.setOper_id(oper_id);
        /*来源*/
        bean.setSource(Utils.getSource());
        /*设备信息*/
        bean.setDevice(DeviceUtils.getManufacturer() + DeviceUtils.getModel());
        /*设备ID*/
        bean.setDevice_id(DeviceUtils.getDeviceId());
        /*操作系统*/
        bean.setOs(DeviceUtils.SYSTEM_VERSION);
        /*IP*/
        bean.setIp(NetUtils.getIpAddress());
        /*网络*/
        bean.setNet_type(NetUtils.getNet());
        /*Longitude*/
        bean.setLongitude(longitude + "");
        /*Latitude*/
        bean.setLatitude(latitude + "");
        /*Image*/
        imageToJson(bean);

        // ResultTask receives the filled bean and the settled control; whatever string it reports
        // becomes the upload payload.
        task = new ResultTask(bean, control, new ResultCallBack()
        {
            @Override
            public void getResultInfo(String info)
            {
                // The task is cancelled if it has not finished before its result is used; the
                // upload then runs from this callback.
                cancleTask();
                jsonData = info;
                isUploadLog();
                LogUtils.i("upload", "登录接收的信息：" + jsonData);
            }
        });
        task.execute();
    }

    /**
     * Kept as a field so cancleTask can reach the running ResultTask from inside its own callback.
     */
    ResultTask task;

    private void cancleTask()
    {
        if (task != null)
        {
            // Cancel is skipped for a finished task, and the null check covers a call made before
            // any task was created.
            if (task.getStatus() != AsyncTask.Status.FINISHED)
            {
                task.cancel(true);
            }
        }
    }

    /**
     * 把获取到的image转成数组
     *
     * @param bean bean
     */
    protected void imageToJson(LogBean bean)
    {
        // JsonUtils turns the caller's image JSON string into the ImageGroup list stored on the
        // bean.
        List<ImageGroup> image_list = JsonUtils.getImageList(imageJson);
        bean.setImage_list(image_list);
    }

    /**
     * 提交日志
     */
    private void isUploadLog()
    {
        // Saving to the database happens only off WiFi with control "1", and the upload is still
        // attempted afterwards. For example, mobile data with control "1" saves and posts; WiFi
        // with control "1", or any network with "0", only posts.
        if (!("WIFI".equals(NetUtils.getNet())))
        {
            if ("1".equals(control))
            {
                UpLogDBUtils.save(Utils.getContext(), busi_id, event, obj, oper_id, imageJson, control);
                LogUtils.d("upload", "非WIFI 后台配置为1，保存数据库");
            }
        }
        uploadLog();
    }

    /**
     * 上传日志
     */
    private void uploadLog()
    {
        // Arguments: false leaves loopj's NoHttpResponseException workaround off, and 80 and 443
        // are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // 10 * 60 * 1000 ms is a ten-minute timeout, and the next line turns retries off.
        client.setTimeout(10 * 60 * 1000);
        client.setMaxRetriesAndTimeout(0, 0);
        client.setMaxConnections(10 * 60 * 1000);
        RequestParams params = new RequestParams();
        // The whole ResultTask output travels in the single form field named data.
        params.add("data", jsonData);
        client.post(Common.Url.UPLOAD_URL, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Only exactly 200 is parsed; any other code loopj reports as success goes to the
                // else branch.
                if (200 == statusCode)
                {
                    String data = new String(responseBody);
                    if (data != null)
                    {
                        if (!data.equals(""))
                        {
                            try
                            {
                                // A body such as {"status":{"code":"0"}} counts as accepted; a
                                // numeric 0 also matches, since optString converts it to "0".
                                JSONObject dataJsonObject = new JSONObject(data);
                                JSONObject statusObject = dataJsonObject.optJSONObject("status");
                                if (statusObject != null)
                                {
                                    String code = statusObject.optString("code", "");
                                    if ("0".equals(code))
                                    {
                                        LogUtils.showToast("上传成功" + new String(responseBody));
                                        LogUtils.e("upload", "Server：" + new String(responseBody));
                                        // isDataBase means this entry came from the database, so
                                        // its stored row (the oldest of its event) is removed.
                                        if (isDataBase)
                                        {//上传成功后清除数据库中的记录
                                            UpLogDBUtils.delete(Utils.getContext(), event);
                                            LogUtils.d("upload", "数据库清除");
                                        }
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                ApiException.getApiExceptionMessage(e.getCause());
                            }

                        }
                    }
                }
                else
                {
                    LogUtils.showToast("上传失败,保存至数据库·····");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A new entry that fails is stored for later replay on WiFi. A replayed entry is
                // not stored again, and because its row is not deleted it stays for the next
                // attempt.
                if (!isDataBase)
                {
                    UpLogDBUtils.save(Utils.getContext(), busi_id, event, obj, oper_id, imageJson, control);
                }
                ApiException.getApiExceptionMessage(error);
            }
        });
    }

    /**
     * 获取日志上传配置信息
     */
    private void getServerCofig(final String isContacler)
    {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(10 * 60 * 1000);
        client.setMaxRetriesAndTimeout(0, 0);
        client.setMaxConnections(10 * 60 * 1000);
        // Posts with no parameters; the answer carries the server-side is_upload switch.
        client.post(Common.Url.IS_UPLOAD, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (200 == statusCode)
                {
                    String data = new String(responseBody);
                    if (data != null)
                    {
                        if (!"".equals(data))
                        {
                            try
                            {
                                JSONObject dataJsonObject = new JSONObject(data);
                                JSONObject statusObject = dataJsonObject.optJSONObject("status");
                                if (statusObject != null)
                                {

                                    String code = statusObject.optString("code", "");
                                    // Only a status code of "0" goes on to toJsonString; any other
                                    // answer sends nothing for this entry.
                                    if ("0".equals(code))
                                    {
                                        JSONObject resultjsObject = dataJsonObject.optJSONObject("result");
                                        // optInt returns 0 when is_upload is missing, so the
                                        // result is then "0".
                                        String result = String.valueOf(resultjsObject.optInt("is_upload"));
                                        LogUtils.d("upload", "获取配置的参数：" + result);
                                        //后台配置为1，服务器返回为1的情况下才上传日志
                                        if ("1".equals(isContacler) && "1".equals(result))
                                        {
                                            control = "1";

                                        }
                                        else
                                        {
                                            control = "0";
                                        }
                                        toJsonString();
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                ApiException.getApiExceptionMessage(e.getCause());
                            }

                        }
                    }
                }
                else
                {
                    // On this path toJsonString is not called, so the entry is not sent.
                    LogUtils.showToast("配置获取失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A failed config request still sends the log, with saving to the database while
                // off WiFi turned off.
                control = "0";
                toJsonString();
                LogUtils.d("upload", "获取配置的参数：异常为：0");
                ApiException.getApiExceptionMessage(error);
            }
        });
    }


    /**
     * Stops the location client only if one was set on this instance.
     */
    public void onStop()
    {
        if (locationClient != null)
        {
            locationClient.stop();
        }
    }

    static class Instance
    {
        private static UploadTask instance = new UploadTask();
    }

}
