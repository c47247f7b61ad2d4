/*
 * Keeps the latest location fix in a process-wide singleton. configLoacation starts the Baidu
 * location client, and its listener overwrites latitude and longitude on each fix for the getters
 * to read. Until a first fix arrives, both read 0.0.
 */
package com.zallario.log.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zallario.log.send.Utils;

/**
 * Keeps the device's location from the fix taken at Utils.init, for the log entries.
 */
public class BaiduUtils
{
    private static BaiduUtils instance = new BaiduUtils();
    private LocationClient client;
    private double latitude;
    private double longitude;

    public static BaiduUtils getInstance()
    {
        return instance;
    }

    public void configLoacation()
    {
        // Needs Utils' context to be set already. Each call makes a new client, and stopLoaction
        // stops only the latest one.
        client = new LocationClient(Utils.getContext());
        client.registerLocationListener(new BDLocationListener()
        {
            @Override
            public void onReceiveLocation(BDLocation location)
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        });
        client.start();
    }

    public void stopLoaction()
    {
        if (client != null)
        {
            client.stop();
        }
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
