/*
 * Android bound service that opens BLE GATT connections to one device (single mode) or several
 * (multi mode), keyed by upper-case device address, and reports each stage as a local broadcast.
 * initialize must succeed first, because it creates the static maps that connect, disconnect,
 * close and the read and write helpers use. connect then creates or reuses a Gatt, and all of that
 * Gatt's events arrive in the one shared mGattCallback. After a successful connect the callback
 * waits and asks for service discovery. checkServices then turns the services found into a
 * per-device queue of notification, indication and read requests, which nextRequest issues one at
 * a time until an empty queue broadcasts the ready event, while incoming values are routed by UUID
 * in analysis and numeric event codes become ACTION_ strings in broadcastUpdate.
 */
package com.zennotec.services.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennotec.services.analysis.BloodPressureUtil;
import com.zennotec.services.analysis.CurrentTimeUtil;
import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.services.analysis.CyclingSpeedCadenceUtil;
import com.zennotec.services.analysis.GlucoseUtil;
import com.zennotec.services.analysis.HealthThermometerUtil;
import com.zennotec.services.analysis.HeartRateUtil;
import com.zennotec.services.analysis.RunningSpeedCadenceUtil;
import com.zennotec.services.analysis.WeightScaleUtil;
import com.zennotec.services.bean.CustomRWService;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * 功 能：蓝牙服务连接设备类
 */

public class BluetoothService extends Service {
    /**
     * Log tag used by analysis when no parser matches a characteristic UUID.
     */
    private static final String TAG = BluetoothService.class.getSimpleName();

    /**
     * Fetched lazily in initialize and set back to null by close(), so the next initialize fetches
     * it again.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * One Gatt per device, keyed by the upper-case address given to connect. The map is static, so
     * every instance of this service shares it. connectSingle and connectMulti fill it, and the
     * close methods empty it.
     */
    private static Map<String, BluetoothGatt> mBluetoothGattMap;

    /**
     * The first Gatt created for an address stores 3, and each later creation stores one less than
     * before. For example, the third creation for the same address stores 1.
     */
    private static Map<String, Integer> mBluetoothGattTimeMap; // 创建Gatt时区分是第几次创建，用作计时
    /**
     * Addresses that currently have a Gatt. In single mode a non-empty list stops a Gatt from
     * being created for any other address.
     */
    private List<String> mAddressList;
    /**
     * Values are STATE_CONNECTING, STATE_CONNECTED or STATE_DISCONNECTED. close(address) removes
     * the entry, so a missing key follows a closed connection.
     */
    private static Map<String, Object> mConnectionStateMap; // 当前蓝牙连接状态

    /**
     * Set only by initialize, and decides whether connect goes through connectSingle or
     * connectMulti.
     */
    private static int mServiceType;

    /**
     * 单一设备连接
     */
    public static final int SERVICE_TYPE_SINGLE = 0;
    /**
     * 多设备连接
     */
    public static final int SERVICE_TYPE_MULTI = 1;

    /**
     * 未连接状态
     */
    public static final int STATE_DISCONNECTED = 0;
    /**
     * 正在连接中
     */
    public static final int STATE_CONNECTING = 1;
    /**
     * 已连接
     */
    public static final int STATE_CONNECTED = 2;


    /**
     * 本地广播
     */
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 本地广播事件唯一，用static修饰
     */
    public final static String ACTION_CONNECTED = "com.zennotec.ble.connected";
    /**
     * broadcastUpdate turns numeric event codes into these actions, for example 203 into
     * ACTION_DISCONNECTED. Each intent carries the address under "Device_Address".
     */
    public final static String ACTION_DISCONNECTED = "com.zennotec.ble.disconnected";
    public final static String ACTION_SERVICE_DISCOVERED_SUCCESS = "com.zennotec.ble_service_discovered_success";
    public final static String ACTION_SERVICE_DISCOVERED_FIAL = "com.zennotec.ble_service_discovered_fail";
    public final static String ACTION_CHAR_CHANGED = "com.zennotec.ble.char_changed";
    public final static String ACTION_READ_CHAR_SUCCESS = "com.zennotec.ble.read_char_success";
    public final static String ACTION_READ_CHAR_FIAL = "com.zennotec.ble.read_char_fail";
    public final static String ACTION_WRITE_SUCCESS = "com.zennotec.ble.write_success";
    public final static String ACTION_WRITE_DESC_SUCCESS = "com.zennotec.ble.write_desc_success";
    public final static String ACTION_WRITE_DESC_FAIL = "com.zennotec.ble.write_desc_fial";
    public final static String ACTION_WRITE_FIAL = "com.zennotec.ble.write_fail";
    /**
     * Sent with code 209 once a device's init request queue has been drained.
     */
    public final static String ACTION_DEVICE_READY = "com.zennotec.ble.already";
    /**
     * Sent with code 217 by connect and disconnect when the adapter is missing or Bluetooth is
     * off.
     */
    public final static String ACTION_BLUETOOTH_DISABLED = "com.zennotec.ble_bluetooth_disabled";
    public final static String ACTION_SCAN_TIMEOUT = "com.zennotec.ble_scan_timeout";
    public final static String ACTION_CONNECT_DINIED = "com.zennotec.ble_connect_dinied";
    public final static String ACTION_CONNECT_FAIL = "com.zennotec.ble.connect_fail";

    /**
     * Bind对象
     */
    private final IBinder mBluetoothLocalBinder = new LocalBinder();


    /**
     * BluetoothGatt回调
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // One callback object serves every Gatt, so these fields are shared across devices. Init
        // queues are kept per device address in initQueues; an entry exists while init runs.
        private List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
        private final Map<String, Queue<Request>> initQueues = new ConcurrentHashMap<>();

        // Branches are tested in order: a successful connect, then status 133 whatever the new
        // state, then any disconnect. Everything else, such as a failure status reported with a
        // connected state, lands in the last branch.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

            Logger.v("连接到GATT服务器.连接状态码：" + status + " 新增状态码：" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                //连接成功
                mConnectionStateMap.put(gatt.getDevice().getAddress(), STATE_CONNECTED);
                // Blocks the thread delivering this callback for 300 ms before the connected
                // broadcast (202, ACTION_CONNECTED) goes out.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                broadcastUpdate(202, gatt.getDevice().getAddress(), null);
                // Attempts to discover services after successful connection.
                Observable.timer(600, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Long>() {
                            // Runs 600 ms after the connected broadcast. If the device is bonding
                            // at that moment, discoverServices is not called from here.
                            @Override
                            public void call(Long aLong) {
                                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING)
                                    gatt.discoverServices();
                            }
                        });
            } else if (status == 133) {
                // 状态码133时关闭并重新建立连接
                String address = gatt.getDevice().getAddress();
                // close(address) drops the Gatt and its list and state entries, so connect takes
                // the new-Gatt branch in multi mode, and also in single mode when this was the
                // only address held.
                gatt.disconnect();
                close(address);
                connect(address);
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // The 203 broadcast (ACTION_DISCONNECTED) goes out first. close() then removes the
                // state just stored, so afterwards the address has no entry in
                // mConnectionStateMap, mAddressList or mBluetoothGattMap.
                broadcastUpdate(203, gatt.getDevice().getAddress(), null);
                mConnectionStateMap.put(gatt.getDevice().getAddress(), STATE_DISCONNECTED);
                close(gatt.getDevice().getAddress());
                Logger.v("与GATT服务器断开连接.");
            } else {
                // Drops the address and requests a disconnect without closing the Gatt, so the
                // Gatt stays in mBluetoothGattMap. onDeviceDisconnect empties the shared
                // characteristics list for every device, not only this one.
                mAddressList.remove(gatt.getDevice().getAddress());
                gatt.disconnect();
                onDeviceDisconnect();
            }
        }

        // On success, checkServices builds the init queue. If Service Changed indications start,
        // the method returns early with no 204, and the queue is started later from
        // onDescriptorWrite. Otherwise 204 (ACTION_SERVICE_DISCOVERED_SUCCESS) is sent, even when
        // checkServices found nothing and a disconnect was requested. A failed discovery sends 215
        // instead.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            Logger.v("连接到GATT服务器.连接状态码：");
            int state = 204;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt.getDevice() == null) {
                    gatt.disconnect();
                    return;
                }
                if (checkServices(gatt)) {
                    // A true result means a descriptor write is in flight. Its onDescriptorWrite
                    // callback calls nextRequest, which polls the first queued request.
                    if (ensureServiceChangedEnabled(gatt))
                        return;
                    // Starts the queue: one request is issued now, and each success callback
                    // issues the next one.
                    nextRequest(gatt.getDevice().getAddress());
                } else {
                    // 无法解析
                    disconnect(gatt.getDevice().getAddress());
                }
                Bundle bundle = new Bundle();
                bundle.putString("device_addr", gatt.getDevice().getAddress());
            } else {
                state = 215;
            }
            broadcastUpdate(state, gatt.getDevice().getAddress(), null);
        }

        // Only a successful read is parsed and moves the init queue on. A failed read sends 214,
        // and no further queued request is issued from here.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.v("onCharacteristicRead");
            int state;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = 213;
                analysis(gatt.getDevice().getAddress(), characteristic);
                nextRequest(gatt.getDevice().getAddress());
            } else
                state = 214;
            broadcastUpdate(state, gatt.getDevice().getAddress(), characteristic);
        }

        // Fires for writes made during init and for those made through writeCharacteristic or
        // writeToDevice. nextRequest does nothing for a device with no queue entry, so ordinary
        // writes only produce 207 or 208.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.v("onCharacteristicWrite");
            int state;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = 207;
                nextRequest(gatt.getDevice().getAddress());
            } else
                state = 208;
            broadcastUpdate(state, gatt.getDevice().getAddress(), characteristic);
        }

        // Every enable-notifications or enable-indications request ends in this callback. Success
        // (210) moves the init queue on, and failure sends 211. No characteristic is passed, so
        // that broadcast carries no value extra.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.v("onDescriptorWrite");
            int state;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = 210;
                nextRequest(gatt.getDevice().getAddress());
            } else
                state = 211;
            broadcastUpdate(state, gatt.getDevice().getAddress(), null);
        }

        // Values pushed by the device go to analysis under the device address. This callback sends
        // no broadcast.
        @Override
        public void onCharacteristicChanged(
                final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic) {
            Logger.v("onCharacteristicChanged");
            BluetoothGattDescriptor bluetoothGattDescriptor = characteristic.getDescriptor(ServiceManager.CCCD);
            if (bluetoothGattDescriptor != null) {
                byte[] bytes = bluetoothGattDescriptor.getValue();
                if (bytes != null) {
                    if (bytes.length == 2) {   //此处需要判断数据是否接收完整，待做
                        if (bytes[0] == 1) {

                        }
                    }
                }
            }
            analysis(gatt.getDevice().getAddress(), characteristic);
        }


        // Issues at most one GATT operation and returns; the next call comes from the callback of
        // that operation. A device with no queue entry gets nothing, so calling it after ordinary
        // reads and writes has no effect.
        private void nextRequest(String address) {
            final Queue<Request> queue = initQueues.get(address);
            final Request request = queue != null ? queue.poll() : null;
            // An empty queue means the last issued request has completed. Removing the entry ends
            // init, and 209 is broadcast once.
            if (request == null) {
                if (initQueues.remove(address) != null) {
                    onDeviceReady(address);
                }
                return;
            }

            // Holds whether Android accepted the operation. When it is false, no callback will
            // arrive to call nextRequest for it.
            boolean started = false;
            switch (request.type) {
                case READ: {
                    started = readCharacteristic(request.characteristic, address);
                    break;
                }
                case WRITE: {
                    final BluetoothGattCharacteristic characteristic = request.characteristic;
                    // The value is set on the characteristic object just before writing, so the
                    // write sends request.value.
                    characteristic.setValue(request.value);
                    started = writeCharacteristic(characteristic, address);
                    break;
                }
                case ENABLE_NOTIFICATIONS:
                    started = enableNotifications(request.characteristic, address);
                    break;
                case ENABLE_INDICATIONS:
                    started = enableIndications(request.characteristic, address);
                    break;
                default:
                    break;
            }
            // The ready event (209) fires here only when the last request issued no GATT
            // operation. Otherwise the empty-queue branch above fires it from the last callback.
            // Removing the queue entry stops it from firing a second time.
            if (queue.size() == 0 && !started && initQueues.remove(address) != null) {
                // Worked case: for a queue holding one ENABLE_NOTIFICATIONS request whose
                // characteristic lacks PROPERTY_NOTIFY, poll leaves size 0 and started false, so
                // 209 fires here. Had the descriptor write started, 209 would come from the
                // following nextRequest call instead.
                onDeviceReady(address);
            }
        }


        // Empties the characteristics gathered by checkServices. The list is shared across all
        // devices.
        private void onDeviceDisconnect() {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
            }
            characteristics.clear();
        }

        // Builds a device's init requests from the services it exposes. LinkedList.push inserts at
        // the front and poll takes from the front, so requests run in the reverse of the order
        // they were pushed. For a heart-rate device the sensor-location read is pushed first and
        // the measurement notification second, so the notification is enabled before the read. The
        // custom services, pushed last, therefore run before all standard ones.
        private boolean checkServices(BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // Requests are queued here only when the BPM characteristic exists; ICP is optional.
            // Because ICP is pushed first, BPM indications run before ICP notifications.
            BluetoothGattService batteryService = gatt.getService(ServiceManager.BP_SERVICE_UUID);
            if (batteryService != null) {
                BluetoothGattCharacteristic batteryLevelIcpChar = batteryService.getCharacteristic(ServiceManager.ICP_CHARACTERISTIC_UUID);
                BluetoothGattCharacteristic batteryLevelBpmChar = batteryService.getCharacteristic(ServiceManager.BPM_CHARACTERISTIC_UUID);
                if (batteryLevelBpmChar != null) {
                    if (batteryLevelIcpChar != null) {
                        requests.push(Request.newEnableNotificationsRequest(batteryLevelIcpChar));
                        characteristics.add(batteryLevelIcpChar);
                    }
                    requests.push(Request.newEnableIndicationsRequest(batteryLevelBpmChar));
                    characteristics.add(batteryLevelBpmChar);
                }
            }

            BluetoothGattService cyclingSpeedAndCadenceService = gatt.getService(ServiceManager.CYCLING_SPEED_AND_CADENCE_SERVICE_UUID);
            if (cyclingSpeedAndCadenceService != null) {
                BluetoothGattCharacteristic cscMeasurementChar = cyclingSpeedAndCadenceService.getCharacteristic(ServiceManager.CSC_MEASUREMENT_CHARACTERISTIC_UUID);
                if (cscMeasurementChar != null) {
                    requests.push(Request.newEnableNotificationsRequest(cscMeasurementChar));
                    characteristics.add(cscMeasurementChar);
                }
            }

            BluetoothGattService glucoseService = gatt.getService(ServiceManager.GLS_SERVICE_UUID);
            if (glucoseService != null) {
                BluetoothGattCharacteristic gmChar = glucoseService.getCharacteristic(ServiceManager.GM_CHARACTERISTIC);
                BluetoothGattCharacteristic gmcChar = glucoseService.getCharacteristic(ServiceManager.GM_CONTEXT_CHARACTERISTIC);
                BluetoothGattCharacteristic racpChar = glucoseService.getCharacteristic(ServiceManager.RACP_CHARACTERISTIC);

                // The measurement and RACP characteristics are both required; the context
                // characteristic is optional. They run in the order RACP indications, then context
                // notifications, then measurement notifications.
                if (gmChar != null && racpChar != null) {
                    requests.push(Request.newEnableNotificationsRequest(gmChar));
                    characteristics.add(gmcChar);
                    if (gmcChar != null) {
                        requests.push(Request.newEnableNotificationsRequest(gmcChar));
                        characteristics.add(gmcChar);
                    }
                    requests.push(Request.newEnableIndicationsRequest(racpChar));
                    characteristics.add(racpChar);
                }
            }

            BluetoothGattService heartRateService = gatt.getService(ServiceManager.HR_SERVICE_UUID);
            if (heartRateService != null) {
                BluetoothGattCharacteristic hrmChar = heartRateService.getCharacteristic(ServiceManager.HR_CHARACTERISTIC_UUID);
                BluetoothGattCharacteristic bslChar = heartRateService.getCharacteristic(ServiceManager.HR_SENSOR_LOCATION_CHARACTERISTIC_UUID);
                if (bslChar != null) {
                    requests.push(Request.newReadRequest(bslChar));
                    characteristics.add(bslChar);
                }
                if (hrmChar != null) {
                    requests.push(Request.newEnableNotificationsRequest(hrmChar));
                    characteristics.add(hrmChar);
                }
            }

            BluetoothGattService healthThermometerService = gatt.getService(ServiceManager.HT_SERVICE_UUID);
            if (healthThermometerService != null) {
                BluetoothGattCharacteristic thermometerChar = healthThermometerService.getCharacteristic(ServiceManager.HT_MEASUREMENT_CHARACTERISTIC_UUID);
                if (thermometerChar != null) {
                    requests.push(Request.newEnableIndicationsRequest(thermometerChar));
                    characteristics.add(thermometerChar);
                }
            }

            BluetoothGattService runningSpeedAndCadenceService = gatt.getService(ServiceManager.RUNNING_SPEED_AND_CADENCE_SERVICE_UUID);
            if (runningSpeedAndCadenceService != null) {
                BluetoothGattCharacteristic rsmChar = runningSpeedAndCadenceService.getCharacteristic(ServiceManager.RSC_MEASUREMENT_CHARACTERISTIC_UUID);
                if (rsmChar != null) {
                    requests.push(Request.newEnableNotificationsRequest(rsmChar));
                    characteristics.add(rsmChar);
                }
            }

            BluetoothGattService weightService = gatt.getService(ServiceManager.WS_SERVICE_UUID);
            if (weightService != null) {
                BluetoothGattCharacteristic weightMeasurementChar = weightService.getCharacteristic(ServiceManager.WS_MEASURE_CHAR_UUID);
                BluetoothGattCharacteristic weightFeatureChar = weightService.getCharacteristic(ServiceManager.WS_FEATURE_CHAR_UUID);
                // The feature read is queued only when the measurement characteristic exists.
                // Measurement indications run before the feature read.
                if (weightMeasurementChar != null) {
                    if (weightFeatureChar != null) {
                        requests.push(Request.newReadRequest(weightFeatureChar));
                        characteristics.add(weightFeatureChar);
                    }
                    requests.push(Request.newEnableIndicationsRequest(weightMeasurementChar));
                    characteristics.add(weightMeasurementChar);
                }
            }

            // Entries come from ServiceManager.serviceList, and only each entry's read
            // characteristic is enabled, with notifications. An entry whose service or read
            // characteristic is missing is skipped, and since entries are pushed in list order,
            // the last entry's request runs first.
            for (CustomRWService bean : ServiceManager.serviceList) {
                BluetoothGattService customService = gatt.getService(bean.getServiceUUID());
                if (customService != null) {
                    if (bean.getReadCharaUUID() != null) {
                        BluetoothGattCharacteristic characteristic = customService.getCharacteristic(bean.getReadCharaUUID());
                        if (characteristic != null) {
                            requests.push(Request.newEnableNotificationsRequest(characteristic));
                            characteristics.add(characteristic);
                        }
                    }
                }
            }

            // A non-empty list becomes this device's queue and marks its init as running. An empty
            // one drops any leftover queue for this device, and the caller then disconnects.
            final boolean result;
            if (requests.size() != 0) {
                initQueues.put(gatt.getDevice().getAddress(), requests);
                result = true;
            } else {
                initQueues.remove(gatt.getDevice().getAddress());
                result = false;
            }
            return result;
        }
    };

    /**
     * Routes a value to the parser for its UUID, passing the upper-cased address, and the first
     * matching UUID wins. Custom read characteristics are checked only after every standard UUID
     * misses, and the first matching serviceList entry handles the value. It is called for both
     * completed reads and pushed values.
     */
    public void analysis(String address, BluetoothGattCharacteristic characteristic) {
        address = address.toUpperCase();
        UUID characteristicUUID = characteristic.getUuid();
        if (characteristicUUID.equals(ServiceManager.ICP_CHARACTERISTIC_UUID)) { // 血压计
            BloodPressureUtil.parseIntermediateCuffPressure(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.BPM_CHARACTERISTIC_UUID)) { // 血压计
            BloodPressureUtil.parseBloodPressureMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.CSC_MEASUREMENT_CHARACTERISTIC_UUID)) { // 骑行
            CyclingSpeedCadenceUtil.parseCyclingSpeedCadenceMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.GM_CHARACTERISTIC)) { // 血糖仪
            GlucoseUtil.parseGlucoseMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.GM_CONTEXT_CHARACTERISTIC)) { // 血糖仪
            GlucoseUtil.parseGlucoseMeasurementContext(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.HR_SENSOR_LOCATION_CHARACTERISTIC_UUID)) { // 心率计
            HeartRateUtil.parseBodySensorPosition(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.HR_CHARACTERISTIC_UUID)) { // 心率计
            HeartRateUtil.parseHeartRateMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.HT_MEASUREMENT_CHARACTERISTIC_UUID)) { // 体温计
            HealthThermometerUtil.parseHealthThermometerMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.RSC_MEASUREMENT_CHARACTERISTIC_UUID)) { // 跑步
            RunningSpeedCadenceUtil.parseRunningSpeedCadenceMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.WS_FEATURE_CHAR_UUID)) { // 体重计
            WeightScaleUtil.parseWeightScaleFeature(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.WS_MEASURE_CHAR_UUID)) { // 体重计
            WeightScaleUtil.setWeightMeasurement(address, characteristic);
        } else if (characteristicUUID.equals(ServiceManager.CURRENT_TIME_CHARACTERISTIC_UUID)) { // 当前时间
            CurrentTimeUtil.parseTime(address, characteristic);
        } else {
            for (CustomRWService crws : ServiceManager.serviceList) {
                if (crws.getReadCharaUUID() != null)
                    if (characteristicUUID.equals(crws.getReadCharaUUID())) {
                        CustomRWServiceUtil.parse(address, characteristic);
                        return;
                    }
            }
            Log.d(TAG, "无法解析");
        }
    }

    /**
     * Returns true only when the device is bonded, has the Service Changed characteristic under
     * the generic attribute service, and the indication descriptor write has started. In every
     * other case it returns false, and the caller starts the queue itself.
     */
    private boolean ensureServiceChangedEnabled(BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        BluetoothDevice device = gatt.getDevice();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }

        final BluetoothGattService gaService = gatt.getService(ServiceManager.GENERIC_ATTRIBUTE_SERVICE);
        if (gaService != null) {
            final BluetoothGattCharacteristic scCharacteristic = gaService.getCharacteristic(ServiceManager.SERVICE_CHANGED_CHARACTERISTIC);
            if (scCharacteristic != null) {
                return enableIndications(scCharacteristic, device.getAddress());
            }
        }
        return false;
    }

    /**
     * Sends 209 (ACTION_DEVICE_READY). nextRequest calls it only after removing a device's queue
     * entry, so it runs once per queue.
     */
    private void onDeviceReady(String address) {
        broadcastUpdate(209, address.toUpperCase(), null);
    }

    /**
     * 广播状态变化
     *
     * @param state          事件码
     * @param address        远程设备地址
     * @param characteristic 特征
     */
    protected void broadcastUpdate(int state, String address, BluetoothGattCharacteristic characteristic) {
        // Upper-casing keeps the broadcast address in the same form as the Gatt map keys.
        address = address.toUpperCase();
        final Intent intent = new Intent();
        // Only the listed codes produce an intent; the default case returns, and nothing is sent.
        switch (state) {
            case 202:
                intent.setAction(ACTION_CONNECTED);
                break;
            case 203:
                intent.setAction(ACTION_DISCONNECTED);
                break;
            case 204:
                intent.setAction(ACTION_SERVICE_DISCOVERED_SUCCESS);
                break;
            case 215:
                intent.setAction(ACTION_SERVICE_DISCOVERED_FIAL);
                break;
            case 212:
                intent.setAction(ACTION_CHAR_CHANGED);
                break;
            case 213:
                intent.setAction(ACTION_READ_CHAR_SUCCESS);
                break;
            case 214:
                intent.setAction(ACTION_READ_CHAR_FIAL);
                break;
            case 207:
                intent.setAction(ACTION_WRITE_SUCCESS);
                break;
            case 210:
                intent.setAction(ACTION_WRITE_DESC_SUCCESS);
                break;
            case 211:
                intent.setAction(ACTION_WRITE_DESC_FAIL);
                break;
            case 208:
                intent.setAction(ACTION_WRITE_FIAL);
                break;
            case 209:
                intent.setAction(ACTION_DEVICE_READY);
                break;
            case 217:
                intent.setAction(ACTION_BLUETOOTH_DISABLED);
                break;
            default:
                return;
        }
        if (characteristic != null) {
            // Raw, undecoded characteristic bytes travel under "characteristics_value".
            intent.putExtra("characteristics_value", characteristic.getValue());
        }
        intent.putExtra("Device_Address", address);
        // mLocalBroadcastManager is set in onCreate, so onCreate must run before any event can be
        // broadcast. LocalBroadcastManager delivers only to receivers registered in this app's
        // process.
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same LocalBinder, whose getService hands out this instance for
        // direct calls.
        return mBluetoothLocalBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {


        // Closes every Gatt and empties the address and state maps when a client unbinds.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns the service object itself, so it serves clients running in the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * 方法描述：初始化连接管理类
     *
     * @param type 连接类型
     * @return boolean
     */
    public boolean initialize(int type) {
        // Initializes a Bluetooth manager
        if (mBluetoothManager == null) {
            // initialize returns false when there is no manager or no adapter. Only on success are
            // the mode and new collections set.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e("无法初始化蓝牙管理器");
                return false;
            }
        }

        // The adapter is read again on every call, even when the manager is already cached.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.e("无法缺的蓝牙适配器");
            return false;
        }

        // Unknown values fall back to single-device mode; for example, initialize(5) behaves like
        // initialize(SERVICE_TYPE_SINGLE).
        switch (type) {
            case SERVICE_TYPE_SINGLE:
                mServiceType = SERVICE_TYPE_SINGLE;
                break;
            case SERVICE_TYPE_MULTI:
                mServiceType = SERVICE_TYPE_MULTI;
                break;
            default:
                mServiceType = SERVICE_TYPE_SINGLE;
                break;
        }

        // New empty collections replace any earlier ones without closing the Gatts they held.
        mAddressList = new ArrayList<>();
        mBluetoothGattMap = new HashMap<>();
        mBluetoothGattTimeMap = new HashMap<>();
        mConnectionStateMap = new HashMap<>();


        return true;
    }

    /**
     * @param duration 扫描时长
     * @return 可否扫描
     */
    public boolean search(int duration) {
        // Passes a null context, which the two-argument form replaces with this service.
        return search(duration, null);
    }

    /**
     * @param duration 扫描时长
     * @param context  环境
     * @return 可否扫描
     */
    public boolean search(int duration, Context context) {
        // Scanning is done by BluetoothScanner, and the duration is passed through unchanged.
        return (context == null ?
                BluetoothScanner.scan(duration, this) :
                BluetoothScanner.scan(duration, context)
        );
    }

    public void stopSearch() {
        BluetoothScanner.stopScan();
    }

    public void setAnalysisListener(BluetoothScanner.ScanResultsAnalysis analysis) {
        BluetoothScanner.setAnalysis(analysis);
    }


    /**
     * 方法描述：连接远程设备
     *
     * @param address 远程设备蓝牙地址
     * @return 可否连接
     */
    public boolean connect(String address) {
        // Upper-casing happens before any check; connectSingle, connectMulti, the Gatt map and
        // close(address) all use this form.
        address = address.toUpperCase();
        Logger.i("开始连接地址为：" + address + "的设备");

        // With no adapter or with Bluetooth off, 217 (ACTION_BLUETOOTH_DISABLED) is broadcast and
        // no connection is attempted.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Logger.e("蓝牙适配器没有初始化");
            broadcastUpdate(217, address, null);
            return false;
        }

        boolean isRefreshDervice = false;

        if (address == null) {
            Logger.e("地址非法");
            return false;
        }

        switch (mServiceType) {
            case SERVICE_TYPE_SINGLE:
                isRefreshDervice = connectSingle(address);
                break;

            case SERVICE_TYPE_MULTI:
                isRefreshDervice = connectMulti(address);
                break;
        }

        return isRefreshDervice;
    }

    private boolean connectSingle(String address) {
        // A new Gatt is created only while no address is held. A call for the held address reuses
        // its Gatt through connect(), and a call for any other address passes event 216 to
        // broadcastUpdate and returns false.
        if (mAddressList.size() == 0) {
            BluetoothDevice device;
            try {
                address = address.toUpperCase();
                device = mBluetoothAdapter.getRemoteDevice(address);
            } catch (IllegalArgumentException e) {
                Logger.e("MAC地址格式错误");
                return false;
            }
            if (device == null) {
                Logger.e("设备未被发现，无法连接设备");
                return false;
            }

            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
            // The connection result arrives later in mGattCallback; a true return here only means
            // the attempt was started.
            mBluetoothGattMap.put(address, gatt);
            Logger.i("正在尝试重新创建一个连接，用于连接设备" + address);

            if (mAddressList.indexOf(address) == -1) {
                mAddressList.add(address);
            }
            // Successive creations for one address store 3, 2, 1, 0, -1 and so on, with no lower
            // bound.
            if (mBluetoothGattTimeMap.containsKey(address)) {
                int currentTime = mBluetoothGattTimeMap.get(address);
                mBluetoothGattTimeMap.put(address, currentTime - 1);
            } else {
                mBluetoothGattTimeMap.put(address, 3);
            }
            mConnectionStateMap.put(address, STATE_CONNECTING);
            return true;
        } else if (mAddressList.indexOf(address) > -1 && mBluetoothGattMap.get(address) != null) {
            // 尝试使用现有是BluetoothGatt
            boolean isRefresh = mBluetoothGattMap.get(address).connect();
            // connect() on an existing Gatt starts a reconnect; false means Android did not start
            // it, and no state is changed.
            if (isRefresh) {
                mConnectionStateMap.put(address, STATE_CONNECTING);
                return true;
            }  // 彻底连接失败
            return false;
        } else {
            broadcastUpdate(216, address, null);
        }
        return false;
    }

    /**
     * Any number of addresses may hold Gatts here. An address that already has one reconnects
     * through it, and any other address gets a new Gatt.
     */
    private boolean connectMulti(String address) {
        if (mAddressList.indexOf(address) > -1 && mBluetoothGattMap.get(address) != null) {
            // 尝试使用现有是BluetoothGatt
            boolean isRefresh = mBluetoothGattMap.get(address).connect();
            if (isRefresh) {
                mConnectionStateMap.put(address, STATE_CONNECTING);
                Logger.i("GATT列表中存在当前需要连接的设备，申请重新连接成功，正在尝试连接");
                return true;
            }  // 彻底连接失败
            Logger.i("GATT列表中存在当前需要连接的设备，申请重新连接失败");
            return false;
        }

        BluetoothDevice device;
        try {
            address = address.toUpperCase();
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Logger.e("MAC地址格式错误");
            return false;
        }
        if (device == null) {
            Logger.e("设备未被发现，无法连接设备");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothGattMap.put(address, gatt);
        Logger.i("正在尝试重新创建一个连接，用于连接设备" + address);

        // Repeated creations for the same address leave a single list entry.
        if (mAddressList.indexOf(address) == -1) {
            mAddressList.add(address);
        }
        if (mBluetoothGattTimeMap.containsKey(address)) {
            int currentTime = mBluetoothGattTimeMap.get(address);
            mBluetoothGattTimeMap.put(address, currentTime - 1);
        } else {
            mBluetoothGattTimeMap.put(address, 3);
        }
        mConnectionStateMap.put(address, STATE_CONNECTING);
        return true;
    }

    /**
     * 方法描述：断开连接
     *
     * @param address 远程设备蓝牙地址
     */
    public void disconnect(String address) {
        // Only requests the disconnect. The Gatt stays in the map until onConnectionStateChange
        // reports STATE_DISCONNECTED and calls close(address).
        address = address.toUpperCase();
        Logger.i("开始与地址为：" + address + "的设备断开连接");
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Logger.e("蓝牙适配器没有初始化");
            broadcastUpdate(217, address, null);
            return;
        }

        // An address with no Gatt is logged and ignored, and no broadcast is sent.
        if (!mBluetoothGattMap.containsKey(address)) {
            Logger.e("当前Gatt列表中不存在地址为" + address + "的设备");
            return;
        }

        mBluetoothGattMap.get(address).disconnect();
    }

    /**
     * 方法描述：关闭连接
     */
    public void close() {
        // mBluetoothGattTimeMap keeps its counts, so a later connect continues counting down from
        // them.
        Logger.v("关闭应用蓝牙服务功能，关闭全部Gatt");
        if (mBluetoothGattMap != null) {
            for (Map.Entry<String, BluetoothGatt> entry : mBluetoothGattMap.entrySet()) {
                BluetoothGatt mBluetoothGatt = entry.getValue();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
            }
            mBluetoothGattMap.clear();
        }
        if (mAddressList != null) {
            mAddressList.clear();
        }
        if (mConnectionStateMap != null) {
            mConnectionStateMap.clear();
        }
        // Forces the next initialize to fetch the manager again.
        mBluetoothManager = null;
    }

    /**
     * 方法描述：关闭指定设备连接
     *
     * @param address 远程设备蓝牙地址
     */
    public void close(String address) {
        // Matches on the Gatt's own device address rather than the map key, and skips null
        // entries. The entry is removed through the iterator, so the later
        // mBluetoothGattMap.remove finds the key already gone.
        address = address.toUpperCase();

        Logger.v("关闭地址为" + address + "的Gatt");
        Iterator<Map.Entry<String, BluetoothGatt>> iter = mBluetoothGattMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, BluetoothGatt> entry = iter.next();
            BluetoothGatt val = entry.getValue();
            if (val == null) {
                continue;
            }
            if (val.getDevice().getAddress().equals(address)) {
                val.close();
                iter.remove();
                // With the list and state entries gone, a later connect for this address goes down
                // the new-Gatt path.
                mAddressList.remove(val.getDevice().getAddress());
                mConnectionStateMap.remove(val.getDevice().getAddress());
                mBluetoothGattMap.remove(val.getDevice().getAddress());
            }
        }
    }

    /**
     * 方法描述：往蓝牙模块写入数据
     *
     * @param characteristic 消息数据
     * @param address        远程设备蓝牙地址
     * @return 数据可否写入
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        // Refuses characteristics that have neither write property. A true return only means the
        // write started; its outcome is broadcast from onCharacteristicWrite as 207 or 208.
        address = address.toUpperCase();
        BluetoothGatt gatt = mBluetoothGattMap.get(address);
        if (gatt != null && characteristic != null) {

            final int properties = characteristic.getProperties();
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                return false;
            }
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }


    /**
     * Looks up the service and characteristic on the device's Gatt. A missing service or
     * characteristic passes event 102 to broadcastUpdate, and a device with no Gatt gets 203
     * (ACTION_DISCONNECTED). No property check is made, the start result of the write is not
     * returned, and the outcome arrives only through onCharacteristicWrite.
     */
    public void writeToDevice(UUID rx_service_uuid, UUID rx_char_uuid, String address, byte[] message) {
        address = address.toUpperCase();
        if (mBluetoothGattMap.containsKey(address)) {
            BluetoothGattService SampleService = mBluetoothGattMap.get(address).getService(rx_service_uuid);
            if (SampleService == null) {
                broadcastUpdate(102, address, null);
                return;
            }
            BluetoothGattCharacteristic RxChar = SampleService.getCharacteristic(rx_char_uuid);
            if (RxChar == null) {
                broadcastUpdate(102, address, null);
                return;
            }
            RxChar.setValue(message);  //修改蓝牙的值
            mBluetoothGattMap.get(address).writeCharacteristic(RxChar);
        } else {
            broadcastUpdate(203, address, null);
        }
    }

    /**
     * 方法描述：获取设备信息
     *
     * @param characteristic 特征
     * @param address        远程设备蓝牙地址
     * @return 读取结果
     */
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        // Needs PROPERTY_READ. A started read completes in onCharacteristicRead, which parses the
        // value and sends 213 or 214.
        address = address.toUpperCase();
        BluetoothGatt gatt = mBluetoothGattMap.get(address);
        if (gatt != null && characteristic != null) {
            final int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }
            return gatt.readCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * 激活Notifications
     *
     * @param characteristic 特征
     * @param address        远程设备蓝牙地址
     * @return 可否激活Notifications
     */
    protected boolean enableNotifications(BluetoothGattCharacteristic characteristic, String address) {
        // Turns on local delivery first, then writes ENABLE_NOTIFICATION_VALUE to the CCCD, and
        // returns whether that descriptor write started. Without a CCCD it returns false while
        // local delivery stays on, and nextRequest treats the request as not started.
        address = address.toUpperCase();
        BluetoothGatt gatt = mBluetoothGattMap.get(address);
        if (gatt == null || characteristic == null) {
            return false;
        }

        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }

        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ServiceManager.CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * 激活Indications
     *
     * @param characteristic 特征
     * @param address        远程设备蓝牙地址
     * @return 可否激活Indications
     */
    protected boolean enableIndications(final BluetoothGattCharacteristic characteristic, String address) {
        // Takes the same steps as enableNotifications, but requires PROPERTY_INDICATE and writes
        // ENABLE_INDICATION_VALUE. checkServices uses it for the BPM, RACP, thermometer and
        // weight-measurement characteristics, and ensureServiceChangedEnabled uses it for Service
        // Changed.
        address = address.toUpperCase();
        final BluetoothGatt gatt = mBluetoothGattMap.get(address);
        if (gatt == null || characteristic == null)
            return false;

        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ServiceManager.CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

}
