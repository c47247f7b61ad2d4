/*
 * Replays stored log entries while on WiFi. Each start command with a non-null intent reads one
 * row from the database and passes it to UploadTask with the database flag true. A successful
 * upload then deletes that row, and a failed one leaves it in place. The service stops itself when
 * the intent is null, when the network is not WiFi, or when no row is stored.
 */
package com.zallario.log.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallario.log.db.UpLogDBUtils;
import com.zallario.log.send.UploadTask;
import com.zallario.log.send.Utils;
import com.zallario.log.utils.LogUtils;
import com.zallario.log.utils.NetUtils;

import java.util.Map;

public class WifiUploadService extends Service
{

    private String busi_id;
    private String event;
    private String obj;
    private String oper_id;
    private String imageJson;
    private String isContacler;
    private Map<String, String> map;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null)
        {
            stopSelf();
        }
        else
        {
            requestUpLogData();
        }
        // Returns the Service default, START_STICKY on current API levels, under which a restart
        // delivers the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * 获取本地数据库数据
     */
    private void requestUpLogData()
    {
        if (NetUtils.getNet().equals("WIFI"))
        {
            map = UpLogDBUtils.getData(Utils.getContext());
            // An empty map means nothing is stored, so the service stops.
            if (map.size() != 0)
            {
                busi_id = map.get("busi_id");
                event = map.get("event");
                obj = map.get("obj");
                oper_id = map.get("oper_id");
                // The keys are those that UpLogDBUtils.getData returns; the image JSON comes back
                // under image_id and the control value under isContacler.
                imageJson = map.get("image_id");
                isContacler = map.get("isContacler");
                uploadLog();

            }
            else
            {
                stopSelf();

            }
        }
        else
        {
            stopSelf();
        }

    }


    /**
     * 上传日志
     */
    private void uploadLog()
    {
        LogUtils.d("upload", "数据库上传···");
        // The true flag makes a success delete the stored row for this event and stops a failure
        // from saving it again.
        UploadTask.getInstance().upload(true, event, busi_id, obj, oper_id, imageJson, isContacler);
    }


}
