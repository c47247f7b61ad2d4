// Stand-in for the Baidu location SDK's LocationClient, written from this project's callers. It
// hands on to Android: start() takes the last known location of the GPS provider (else of the
// network provider) from LocationManager, names it with Geocoder (province, city, district; null
// when Geocoder gives nothing) and calls each registered listener once with it. Without a known
// location, or without a location permission (denied), the listeners get latitude and longitude 0
// and no names. There is nothing left running after start(), so stop() does nothing.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
    private Context context;
    private List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context)
    {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener)
    {
        listeners.add(listener);
    }

    /**
     * The option is ignored. Baidu's client takes its coordinate type, scan interval and address
     * lookup from it. Here coordinates stay as Android reports them (WGS84), and names are always
     * looked up.
     */
    public void setLocOption(LocationClientOption option)
    {
    }

    /**
     * Listeners run synchronously on the caller's thread before start returns, whereas Baidu's
     * client delivers locations later and asynchronously.
     */
    public void start()
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean allowed = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location location = allowed ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (allowed && location == null)
        {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        BDLocation bdLocation = location == null ? new BDLocation(0, 0, null, null, null) : locate(location);
        for (BDLocationListener listener : listeners)
        {
            listener.onReceiveLocation(bdLocation);
        }
    }

    public void stop()
    {
    }

    private BDLocation locate(Location location)
    {
        Address address = null;
        try
        {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty())
            {
                address = addresses.get(0);
            }
        }
        catch (IOException e)
        {
            // No names when the geocoder cannot answer.
        }
        return address == null ? new BDLocation(location.getLatitude(), location.getLongitude(), null, null, null)
                : new BDLocation(location.getLatitude(), location.getLongitude(), address.getAdminArea(), address.getLocality(), address.getSubLocality());
    }
}
