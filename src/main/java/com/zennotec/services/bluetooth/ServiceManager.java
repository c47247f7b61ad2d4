/*
 * Holds the 128-bit UUIDs of the standard GATT services and characteristics used for lookups, each
 * built from its 16-bit short id, together with a shared list of vendor services. The constants
 * are created once when the class loads and never change. serviceList is public, static and
 * mutable, so every caller sees the same list, and entries added to it stay for the life of the
 * process.
 */
package com.zennotec.services.bluetooth;

import com.zennotec.services.bean.CustomRWService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth SIG UUIDs of the profiles BluetoothService knows, and the vendor services added.
 */
public class ServiceManager {
    public static final UUID CCCD = uuid("2902");
    public static final UUID GENERIC_ATTRIBUTE_SERVICE = uuid("1801");
    public static final UUID SERVICE_CHANGED_CHARACTERISTIC = uuid("2A05");
    public static final UUID CURRENT_TIME_CHARACTERISTIC_UUID = uuid("2A2B");
    public static final UUID BP_SERVICE_UUID = uuid("1810");
    public static final UUID BPM_CHARACTERISTIC_UUID = uuid("2A35");
    public static final UUID ICP_CHARACTERISTIC_UUID = uuid("2A36");
    public static final UUID CYCLING_SPEED_AND_CADENCE_SERVICE_UUID = uuid("1816");
    public static final UUID CSC_MEASUREMENT_CHARACTERISTIC_UUID = uuid("2A5B");
    public static final UUID GLS_SERVICE_UUID = uuid("1808");
    public static final UUID GM_CHARACTERISTIC = uuid("2A18");
    public static final UUID GM_CONTEXT_CHARACTERISTIC = uuid("2A34");
    public static final UUID RACP_CHARACTERISTIC = uuid("2A52");
    public static final UUID HR_SERVICE_UUID = uuid("180D");
    public static final UUID HR_CHARACTERISTIC_UUID = uuid("2A37");
    public static final UUID HR_SENSOR_LOCATION_CHARACTERISTIC_UUID = uuid("2A38");
    public static final UUID HT_SERVICE_UUID = uuid("1809");
    public static final UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = uuid("2A1C");
    public static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = uuid("1814");
    public static final UUID RSC_MEASUREMENT_CHARACTERISTIC_UUID = uuid("2A53");
    public static final UUID WS_SERVICE_UUID = uuid("181D");
    public static final UUID WS_MEASURE_CHAR_UUID = uuid("2A9D");
    public static final UUID WS_FEATURE_CHAR_UUID = uuid("2A9E");

    public static List<CustomRWService> serviceList = new ArrayList<>();

    /**
     * Duplicates are not checked, so adding the same service twice keeps both entries.
     */
    public static void addService(CustomRWService service) {
        serviceList.add(service);
    }

    /**
     * Places the short id into the Bluetooth base UUID: uuid("180D") gives
     * 0000180D-0000-1000-8000-00805F9B34FB.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805F9B34FB");
    }
}
