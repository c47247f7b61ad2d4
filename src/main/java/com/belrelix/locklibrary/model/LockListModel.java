/*
 * A read-only holder: only getters are declared, so nothing here writes the fields. Strings stay
 * null and ints stay 0 unless they are filled from elsewhere.
 */
package com.belrelix.locklibrary.model;

/**
 * A door lock of the user's list (doorlocklist "lockers").
 */
public class LockListModel {
    private String smartDeviceId;
    private String sn;
    private String lockMac;
    private String deviceName;
    private String location;
    private int useType;
    private int electricity;

    public String getSmartDeviceId() {
        return smartDeviceId;
    }

    public String getSn() {
        return sn;
    }

    public String getLockMac() {
        return lockMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocation() {
        return location;
    }

    public int getUseType() {
        return useType;
    }

    public int getElectricity() {
        return electricity;
    }
}
