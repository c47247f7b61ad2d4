// Stand-in for the Baidu location SDK's LocationClientOption, written from this project's callers.
// The stand-in LocationClient always reads the last known GPS or network location with its
// address, so the options are taken and change nothing.
package com.baidu.location;

public class LocationClientOption
{
    public enum LocationMode
    {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps)
    {
    }

    public void setCoorType(String coorType)
    {
    }

    public void setIsNeedAddress(boolean isNeedAddress)
    {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect)
    {
    }

    public void setLocationMode(LocationMode mode)
    {
    }
}
