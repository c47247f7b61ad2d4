/*
 * Stand-in for the com.zennotec BLE door lock (a device), written from this project's callers: the frames the SDK's
 * BleWriteUtil writes ("AA cmd payload sum" on characteristic 7E4F0002) and the replies BleLockReceiver, the actions
 * and the managers read (notifications on 7E4F0003). It keeps its own state: clock, lock id, key, service code,
 * dial passwords with their end times, battery, firmware version, offline unlock records. Plain Android: a host
 * hands it each new BluetoothGatt of its address with the app's callback (see connect), and its advertisement
 * (name = lock id, the 00008080 service the SDK's scans look for) to the scanner. It does not speak Nordic DFU.
 */
package com.belrelix.stubs.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LockDevice {

    public static final UUID SERVICE = UUID.fromString("7E4F0001-C1AE-FD9C-E8B0-EB1328F0CC9F");
    public static final UUID WRITE = UUID.fromString("7E4F0002-C1AE-FD9C-E8B0-EB1328F0CC9F");
    public static final UUID NOTIFY = UUID.fromString("7E4F0003-C1AE-FD9C-E8B0-EB1328F0CC9F");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public static final UUID ADVERTISED = UUID.fromString("00008080-0000-1000-8000-00805F9B34FB");
    /** The dial passwords' end times count seconds from this epoch second (2017-01-01 00:00 +08:00). */
    static final int PWD_EPOCH = 1483200000;

    public final String mac;
    public String lockId;
    /** The Bluetooth key; an unlock frame carries 8 of its characters (the first or the second 8). */
    public String key;
    /** The 16-character dynamic code the SDK's users pass for password and firmware changes (either half counts). */
    public String serviceCode;
    public String repairCode = "20170101";
    public int battery = 80;
    public int[] firmware = {1, 2};
    /** Lock time minus phone time, set by a time sync. */
    public long clockOffset;
    public final Map<String, Integer> dialPwds = new LinkedHashMap<>();
    /** Offline unlocks by dial password: {unlock time (epoch seconds), password}. */
    public final List<Object[]> records = new ArrayList<>();
    public int unlocks;
    /** Bytes of the firmware update mode frames received. */
    public final List<byte[]> updateFrames = new ArrayList<>();
    private byte[] keyParts = new byte[40];
    private byte[] pending;

    public LockDevice(String mac, String lockId, String key, String serviceCode) {
        this.mac = mac;
        this.lockId = lockId;
        this.key = key;
        this.serviceCode = serviceCode;
    }

    /** Advertising data: its service UUID (128 bits, little-endian) and its name, the lock id. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(17);
        out.write(0x07);
        for (long half : new long[]{ADVERTISED.getLeastSignificantBits(), ADVERTISED.getMostSignificantBits()}) {
            for (int i = 0; i < 8; i++) out.write((int) (half >> (8 * i)));
        }
        out.write(lockId.length() + 1);
        out.write(0x09);
        out.write(lockId.getBytes(), 0, lockId.length());
        return out.toByteArray();
    }

    /** The lock's GATT service: a write characteristic and a notifying one. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * The callback to give the connection instead of the app's: everything is handed on, and each frame written
     * to the lock is answered by a notification on the main looper (after what the writer posted there).
     */
    public BluetoothGattCallback connect(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                final byte[] reply = WRITE.equals(c.getUuid()) ? answer(c.getValue()) : null;
                if (reply != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
                            notify.setValue(reply);
                            app.onCharacteristicChanged(gatt, notify);
                        }
                    });
                }
            }
        };
    }

    /** The reply frame to a frame written, or null (no reply). */
    public synchronized byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 3 || frame[0] != (byte) 0xAA || sum(frame) != frame[frame.length - 1]) {
            return null;
        }
        byte[] p = Arrays.copyOfRange(frame, 2, frame.length - 1);
        switch (frame[1]) {
            case 0x02: // time sync: yyyyMMddHHmmss + 2 weekday characters
                try {
                    clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(new String(p, 0, 14)).getTime()
                            - System.currentTimeMillis();
                    return frame(0x02, 0);
                } catch (Exception e) {
                    return frame(0x02, 1);
                }
            case 0x09: // device info: firmware version and battery
                return frame(0x09, firmware[0], firmware[1], battery);
            case 0x0A: // unlock with 8 characters of the key
                String k = new String(p);
                boolean open = key != null && key.length() >= 16 && (k.equals(key.substring(0, 8)) || k.equals(key.substring(8, 16)));
                if (open) unlocks++;
                return frame(0x0A, open ? 0 : 1);
            case 0x12: // offline records: the first, or none
                return records.isEmpty() ? frame(0x12, 0) : record(records.get(0));
            case (byte) 0x80: // the record was taken: the next one, or none left
                if (!records.isEmpty()) records.remove(0);
                return records.isEmpty() ? frame(0x12, 0) : record(records.get(0));
            case 0x04: // lock id (6 bytes)
                StringBuilder id = new StringBuilder();
                for (byte b : p) id.append(String.format("%02X", b & 0xff));
                lockId = id.toString();
                return frame(0x04, 0);
            case 0x06: // key in three parts: 01 + 16 bytes, 02 + 16 bytes, 03 + 8 bytes + sum of all 40
                if (p[0] == 1 || p[0] == 2) {
                    System.arraycopy(p, 1, keyParts, (p[0] - 1) * 16, 16);
                    return frame(0x06, p[0]);
                }
                System.arraycopy(p, 1, keyParts, 32, 8);
                int total = 0;
                for (byte b : keyParts) total += b & 0xff;
                if ((byte) total != p[9]) return frame(0x0D, 1);
                key = new String(keyParts);
                return frame(0x0D, 0);
            case 0x15: // repair code
                return frame(0x15, repairCode.getBytes());
            case 0x10: // delete a dial password: 01 len pwd, then 02 code crc(pwd)
                if (p[0] == 1) return first(0x10, p);
                if (pending == null || !codeOk(p, Arrays.copyOfRange(pending, 2, pending.length))) return frame(0x10, 1);
                dialPwds.remove(pwd(pending));
                pending = null;
                return frame(0x10, 0);
            case 0x0E: // modify a dial password: 01 len old, 02 len new, then 03 code crc(old new)
                if (p[0] == 1) return first(0x0E, p);
                if (p[0] == 2) {
                    if (pending == null) return frame(0x0E, 1);
                    pending = concat(pending, p);
                    return frame(0x0E, 2);
                }
                int oldEnd = 2 + (pending[1] & 0xff);
                byte[] newPwd = Arrays.copyOfRange(pending, oldEnd + 2, oldEnd + 2 + (pending[oldEnd + 1] & 0xff));
                if (!codeOk(p, concat(Arrays.copyOfRange(pending, 2, oldEnd), newPwd))) return frame(0x0E, 1);
                Integer end = dialPwds.remove(pwd(pending));
                dialPwds.put(new String(newPwd), end);
                pending = null;
                return frame(0x0E, 0);
            case 0x11: // end time of a dial password: 01 len pwd end(4), then 02 code crc(pwd end)
                if (p[0] == 1) return first(0x11, p);
                int n = 2 + (pending == null ? 0 : pending[1] & 0xff);
                if (pending == null || !codeOk(p, Arrays.copyOfRange(pending, 2, n + 4))) return frame(0x11, 1);
                int endTime = 0;
                for (int i = n; i < n + 4; i++) endTime = (endTime << 8) | (pending[i] & 0xff);
                dialPwds.put(pwd(pending), PWD_EPOCH + endTime);
                pending = null;
                return frame(0x11, 0);
            case 0x0B: // firmware update mode: code (8) AA 55 AA 55
                updateFrames.add(p);
                return new String(p, 0, 8).equals(serviceCode.substring(0, 8))
                        || new String(p, 0, 8).equals(serviceCode.substring(8)) ? frame(0x0B, 0) : frame(0x0B, 1);
            default: // 0x0F disconnect and anything else: no reply
                return null;
        }
    }

    /** First frame of a password change: kept and answered 01 when the password is one of the lock's. */
    private byte[] first(int cmd, byte[] p) {
        pending = dialPwds.containsKey(pwd(p)) ? p : null;
        return frame(cmd, pending == null ? 0xFF : 1);
    }

    private static String pwd(byte[] p) {
        return new String(p, 2, p[1] & 0xff);
    }

    /** 02|03 + 8 code bytes + the byte sum of what the code covers: the code must be one half of the service code. */
    private boolean codeOk(byte[] p, byte[] covered) {
        String code = new String(p, 1, 8);
        byte crc = 0;
        for (byte b : covered) crc = (byte) (crc + b);
        return (code.equals(serviceCode.substring(0, 8)) || code.equals(serviceCode.substring(8))) && crc == p[9];
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** 0x80 frame: password length, unlock time (4 bytes), password. */
    private static byte[] record(Object[] r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pwd = ((String) r[1]).getBytes();
        int time = (Integer) r[0];
        out.write(pwd.length);
        out.write(time >> 24);
        out.write(time >> 16);
        out.write(time >> 8);
        out.write(time);
        out.write(pwd, 0, pwd.length);
        return frame(0x80, out.toByteArray());
    }

    private static byte[] frame(int cmd, int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
        return frame(cmd, b);
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = (byte) 0xAA;
        f[1] = (byte) cmd;
        System.arraycopy(payload, 0, f, 2, payload.length);
        f[f.length - 1] = sum(f);
        return f;
    }

    private static byte sum(byte[] f) {
        byte s = 0;
        for (int i = 0; i < f.length - 1; i++) s = (byte) (s + f[i]);
        return s;
    }
}
