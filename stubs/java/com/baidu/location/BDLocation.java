// Stand-in for the Baidu location SDK's BDLocation, written from this project's callers: a
// location from Android's LocationManager (0, 0 without a fix) and the names Geocoder gave for it
// (null when it gave none).
package com.baidu.location;

public class BDLocation
{
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;

    BDLocation(double latitude, double longitude, String province, String city, String district)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getProvince()
    {
        return province;
    }

    public String getCity()
    {
        return city;
    }

    public String getDistrict()
    {
        return district;
    }
}
