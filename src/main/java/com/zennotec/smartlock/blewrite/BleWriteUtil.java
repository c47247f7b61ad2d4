/*
 * Builds command frames for a Bluetooth LE lock and sends them to the write characteristic of one
 * fixed GATT service. Each send method picks a command byte and prepares a payload. It then lets
 * BleDataParser.createDataPacket fill a buffer led by 0xAA and that command byte, and hands the
 * result to writeBleDataToDevice with the lock's MAC address. Helper methods build tagged byte
 * blocks, with first byte 0x01, 0x02 or 0x03, which the send methods take as byte-array payloads;
 * several of these blocks end with an additive checksum, the sum of input bytes modulo 256. The
 * class is reached through the single instance from getInstance.
 */
package com.zennotec.smartlock.blewrite;

import com.zennotec.smartlock.manager.BleLocksManager;
import com.zennotec.smartlock.utils.ConvertUtils;
import com.zennotec.smartlock.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Holds no per-lock state besides the three UUIDs; every command method takes the target lock's
 * MAC address, so one instance serves all locks.
 */
public class BleWriteUtil {

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static BleWriteUtil bleWriteUtil;

    // 服务的UUID
    private UUID SERVICE_ULID = UUID.fromString("7E4F0001-C1AE-FD9C-E8B0-EB1328F0CC9F");

    // 向设备读取的UUID
    private UUID  READ_DEVICE_ULID = UUID.fromString("7E4F0003-C1AE-FD9C-E8B0-EB1328F0CC9F");

    // 向设备写入的UUID
    private UUID WRITE_DEVICE_ULID = UUID.fromString("7E4F0002-C1AE-FD9C-E8B0-EB1328F0CC9F");

    // 写入蓝牙的单例模式
   private BleWriteUtil() {

   }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BleWriteUtil getInstance() {
        if (bleWriteUtil == null) {
            bleWriteUtil = new BleWriteUtil();
        }
        return bleWriteUtil;
    }


    // 获取维修码：0xaa 0x15
    public void getRepairCode(String mac) {
        LogUtil.d("getRepairCode ---> =");
        // Send buffers here are sized as payload length plus three, here 0 + 3 = 3, leaving room
        // for 0xAA, the command byte and one more byte; the array returned by createDataPacket is
        // what gets written.
        byte[] dataPackage = new byte[3];
        byte[] repairCodeBytes = new byte[0];

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x15, repairCodeBytes);
        writeBleDataToDevice(mac, dataPackage);
    }


    // 时间同步: 0xaa 0x02
    public void setSyncTime(String mac, String timeStr) {
        LogUtil.d("setSyncTime --> lockMac ==\n" + " timeStr ==" + timeStr);
        byte[] dataPackage;
        byte[] timeBytes;
        byte[] timestampBytes;
        // Only a 16-character time is sent; any other length, empty included, just logs and sends
        // nothing, and a null timeStr throws NullPointerException here.
        if (timeStr.length() != 16) {
            LogUtil.d("setSyncTime -->  timeStr is ERROR~!");
        } else {
            // 19 = 16 time bytes + 3.
            dataPackage = new byte[19];
            timeBytes = new byte[16];
            // Writes each character's low byte into the 16-byte array, e.g. '2' becomes 0x32, and
            // returns that same array, so timeBytes and timestampBytes are one object.
            timestampBytes = getHexBytes(timeBytes, timeStr);
            LogUtil.d("timeBytes.length ==" + timeBytes.length);
            dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x02, timestampBytes);

            LogUtil.d("timeBytes.length ==" + timeBytes.length);
            writeBleDataToDevice(mac, dataPackage);
        }
    }


    // 获取设备信息 0xaa 0x09
    public void getDeviceInfo(String mac) {
        LogUtil.d("getDeviceInfo --> lockMac ==");
        // Empty payload, so the frame is 0 + 3 = 3 bytes.
        byte[] dataPackage = new byte[3];
        byte[] dataBytes = new byte[0];

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x09, dataBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    // 配置锁具ID: 0xAA 0x04 | 锁具ID
    public void setLockId(String mac, String lockId) {
        LogUtil.d("setLockId --> lockId ==" + lockId + "\n lockMac ==");
        // 9 = 6 payload bytes + 3, so lockId is expected to convert to six bytes.
        byte[] dataPackage = new byte[9];
        byte[] lockIdBytes;

        lockIdBytes = ConvertUtils.hexStringToBytes(lockId);
        LogUtil.d("lockIdBytes.length ==" + lockIdBytes.length);

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x04, lockIdBytes);
        LogUtil.d("dataPackage.length ==" + dataPackage.length);

        writeBleDataToDevice(mac, dataPackage);
    }


    // 配置锁具密钥 0xAA 0x06 | 密钥
    public void setLockKey(String mac, byte[] dataBytes) {
        LogUtil.d("setLockKey --> Mac_address ==");
        // The fixed 20-byte buffer matches a 17-byte block from getLockKeyBytes1 or
        // getLockKeyBytes2 (17 + 3); a 10-byte block from getLockKeyBytes3 is placed into the same
        // 20-byte buffer.
        byte[] dataPackage = BleDataParser.createDataPacket(new byte[20], (byte) 0xAA, (byte) 0x06, dataBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    /**
     * Turns the key string into raw bytes: the UTF-8 bytes replace the preset 40-byte array, then
     * getHexBytes overwrites the first positions with each character's low byte, which for ASCII
     * text equals the UTF-8 bytes. The three getLockKeyBytes methods read indices 0 to 39, so the
     * key must be at least 40 characters. The 40-byte array would survive only if the encoding
     * threw, and UTF-8 is a charset every Java runtime supports.
     */
    public byte[] getLockBytes(String lockKey) {
        byte[] lockKeyBytes = new byte[40];
        try {
            lockKeyBytes = lockKey.getBytes("UTF-8");
            LogUtil.d("setLockKey -->lockKeyBytes.length ==" + lockKeyBytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lockKeyBytes = getHexBytes(lockKeyBytes, lockKey);
        LogUtil.d("setLockKey -->lockKeyBytes.length ==" + lockKeyBytes.length);
        return lockKeyBytes;
    }

    /**
     * Block 1 of the key: tag 0x01 then key bytes 0 to 15, 17 bytes in all; the & 0xff before the
     * byte cast leaves each value unchanged.
     */
    public byte[] getLockKeyBytes1(byte[] lockKeyBytes) {
        byte[] dataBytes1 = new byte[17];
        dataBytes1[0] = 0x01;
        for (int i = 0; i < 16; i++) {
            dataBytes1[i + 1] =  (byte)(lockKeyBytes[i] & 0xff);
        }
        LogUtil.d("setLockKey --> 0x01-------dataBytes1.length ==" + dataBytes1.length);
        return dataBytes1;
    }

    /**
     * Block 2: tag 0x02 then key bytes 16 to 31.
     */
    public byte[] getLockKeyBytes2(byte[] lockKeyBytes) {
        byte[] dataBytes2 = new byte[17];
        dataBytes2[0] = 0x02;
        for (int i = 0; i < 16; i++) {
            dataBytes2[i + 1] = (byte)(lockKeyBytes[i + 16] & 0xff);
        }
        LogUtil.d("setLockKey --> 0x02-------dataBytes2.length ==" + dataBytes2.length);
        return dataBytes2;
    }

    /**
     * Block 3: tag 0x03, key bytes 32 to 39, and at index 9 a checksum over the whole key array.
     */
    public byte[] getLockKeyBytes3(byte[] lockKeyBytes) {
        byte[] lockKeyBytes3 = new byte[10];
        lockKeyBytes3[0] = 0x03;
        int i;
        for (i = 0; i < 8; i++) {
            lockKeyBytes3[i + 1] = (byte)(lockKeyBytes[i + 32] & 0xff);
        }
        // Adds every key byte as unsigned into index 9 and keeps the low eight bits, giving the
        // sum modulo 256; e.g. bytes 0x30 and 0xF0 give 0x120, stored as 0x20. It covers the full
        // array length, not only the 40 bytes sent.
        for ( i = 0; i < lockKeyBytes.length; i++) {
            lockKeyBytes3[9] = (byte) ((lockKeyBytes3[9] & 0xff) + (lockKeyBytes[i] & 0xff));
        }

        LogUtil.d("0x03-------lockKeyBytes.length ==" + lockKeyBytes3.length);
        return lockKeyBytes3;
    }

    //写入蓝牙连接的密钥解锁:0xAA 0x0A | 8字节的密钥
    public void setBleKeyUnlock(String mac, String bleKey) {
        LogUtil.d("setBleKeyUnlock ---> ");
        // 11 = 8 key bytes + 3, so bleKey is expected to encode to eight UTF-8 bytes; the preset
        // 8-byte array is replaced by the encoded bytes.
        byte[] dataPackage = new byte[11];
        byte[] BleKeyBytes = new byte[8];

        try {
            BleKeyBytes = bleKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.d("BleKeyBytes.length ==" + BleKeyBytes.length);

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x0A, BleKeyBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    //校对离线数据: 0xAA 0x12
    public void checkOfflineData(String mac) {
        LogUtil.w("checkOfflineData ---> mac == " + mac);
        byte[] dataPackage = new byte[3];
        byte[] offlineDataBytes = new byte[0];
        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x12, offlineDataBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    // 同步开锁记录: 0xAA 0x80
    public void syncUnlockRecords(String mac) {
        LogUtil.d("syncUnlockRecords ---> ");
        byte[] dataPackage = new byte[4];
        // A single zero byte as payload, so the buffer is 1 + 3 = 4.
        byte[] syncDataBytes = {0x00};
        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x80, syncDataBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    //2.1.删除拨号锁密码:0xAA 0x10
    public void deleteDialPwd(String mac, byte[] pwdBytes) {
        LogUtil.d("deleteDialPwd ---> address ==");

        // The buffer follows the payload size, so the 6-byte block that getDelPwdBytes builds for
        // "1234" gives a 9-byte buffer.
        int pwdLength = pwdBytes.length;
        LogUtil.d("deleteDialPwd: pwdBytes.length == " + pwdBytes.length);

        byte[] dataPackage = new byte[pwdLength + 3];
        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x10, pwdBytes);

        writeBleDataToDevice(mac, dataPackage);
    }

    // 删除拨号锁密码的中间拼凑的字节数组
    public byte[] getDelPwdBytes(String dialPwd) {
        LogUtil.d("deleteDialPwd ---> --- String dialPwd");
        // The length byte counts characters while the copy uses getBytes() in the platform default
        // charset, so the layout holds when each character encodes to one byte, as digits do.
        int pwdLength = dialPwd.length();

        byte[] dialPwdBytes = dialPwd.getBytes();
        LogUtil.d("deleteDialPwd: dialPwdBytes.length == " + dialPwdBytes.length);

        byte[] delPwdBytes = new byte[pwdLength + 2];
        LogUtil.d("deleteDialPwd: pwdBytes.length == " + delPwdBytes.length);

        // Layout is tag 0x01, length, password bytes; e.g. "1234" gives 01 04 31 32 33 34.
        delPwdBytes[0] = 0x01;
        delPwdBytes[1] = (byte) (pwdLength & 0xff);
        for (int i = 0; i < dialPwdBytes.length; i++) {
            delPwdBytes[i + 2] = (byte) (dialPwdBytes[i] & 0xff);
        }

        return delPwdBytes;
    }

    // 删除拨号锁密码的中间拼凑的字节数组
    public byte[] getDelCodeBytes(String dialPwd, String serviceCode) {
        LogUtil.d("deleteDialPwd ---> --- String dialPwd");
        int pwdLength = dialPwd.length();

        byte[] dialPwdBytes = dialPwd.getBytes();

        byte[] serviceCodeBytes = serviceCode.getBytes();


        byte[] CodeBytes = new byte[(10)];
        CodeBytes[0] = 0x02;
        // Service code bytes fill indices 1 to 8 of the 10-byte block; a code shorter than eight
        // leaves zeros, a ninth byte is replaced by the checksum at index 9, and a tenth overflows
        // the array.
        for (int i = 0; i < serviceCodeBytes.length; i++) {
            CodeBytes[i + 1] = (byte) (serviceCodeBytes[i] & 0xff);
        }


        byte pwdCrc = 0;
        for (int i = 0; i < dialPwdBytes.length; i++) {
            // + binds tighter than &, so each step computes (sum + byte) & 0xff, the unsigned sum
            // modulo 256; e.g. "1234" gives 0x31 + 0x32 + 0x33 + 0x34 = 0xCA.
            pwdCrc = (byte) ((byte) (pwdCrc & 0xff) + dialPwdBytes[i] & 0xff);
        }

        CodeBytes[CodeBytes.length-1] = pwdCrc;

        return CodeBytes;
    }


    //2.2.修改拨号锁密码:0xAA 0x0E
    public void modifyDialPwd(String mac, byte[] pwdBytes) {
        LogUtil.d("modifyDialPwd ---> ");
        int pwdLength = pwdBytes.length;
        // Buffer is payload length plus three, e.g. a 6-byte old-password block gives 9.
        byte[] dataPackage = new byte[pwdLength + 3];

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x0E, pwdBytes);

        writeBleDataToDevice(mac, dataPackage);
    }

    // 拨号锁密码 - 输入旧密码
    public byte[] getOldPwdBytes(String oldPwd) {
        LogUtil.d("getOldPwdBytes: 输入的 旧密码 --- oldPwd");
        int oldPwdLength = oldPwd.length();
        byte[] bytes = oldPwd.getBytes();
        // Same layout as getDelPwdBytes with tag 0x01: e.g. "888" gives 01 03 38 38 38.
        byte[] oldPwdBytes = new byte[oldPwdLength + 2];

        oldPwdBytes[0] = 0x01;
        oldPwdBytes[1] = (byte) (oldPwdLength & 0xff);
        for (int i = 0; i < bytes.length; i++) {
            oldPwdBytes[i + 2] = (byte) (bytes[i] & 0xff);
        }
        return oldPwdBytes;
    }

    // 拨号锁密码 - 输入新密码
    public byte[] getNewPwdBytes(String newPwd) {
        LogUtil.d("getNewPwdBytes: 输入的 新密码 --- newPwd");
        int newPwdLength = newPwd.length();
        byte[] bytes = newPwd.getBytes();
        // Tag 0x02 marks the new password; "5678" gives 02 04 35 36 37 38.
        byte[] newPwdBytes = new byte[newPwdLength + 2];

        newPwdBytes[0] = 0x02;
        newPwdBytes[1] = (byte) (newPwdLength & 0xff);
        for (int i = 0; i < bytes.length; i++) {
            newPwdBytes[i + 2] = (byte) (bytes[i] & 0xff);
        }

        return newPwdBytes;
    }

    // 拨号锁密码 - 剩下的拼凑的字节数组 + CRC
    public byte[] getModifyCodeBytes(String oldPwd, String newPwd, String serviceCode) {
        LogUtil.d("getModifyCodeBytes: 传入的 旧密码 --- oldPwd");
        LogUtil.d("getModifyCodeBytes: 传入的 新密码 --- newPwd");
        LogUtil.d("getModifyCodeBytes: 传入的 动态码 --- serviceCode");

        int newPwdLength = newPwd.length();
        byte[] oldPwds = oldPwd.getBytes();

        byte[] newPwds = newPwd.getBytes();

        byte[] serviceCodeBytes = serviceCode.getBytes();

        // Tag 0x03 block of 10 bytes, with the service code at indices 1 to 8 and the checksum at
        // index 9, as in getDelCodeBytes.
        byte[] modifyCodeBytes = new byte[(10)];
        modifyCodeBytes[0] = 0x03;
        int i;
        for (i = 0; i < serviceCodeBytes.length; i++) {
            modifyCodeBytes[i + 1] = (byte) (serviceCodeBytes[i] & 0xff);
        }

        byte pwdCrc = 0;
        // One running checksum covers the old password bytes and then the new ones; e.g. old "12"
        // and new "34" give 0x31 + 0x32 + 0x33 + 0x34 = 0xCA.
        for (i = 0; i < oldPwds.length; i++) {
            pwdCrc = (byte) ((byte) (pwdCrc & 0xff) + oldPwds[i] & 0xff);
        }
        for (i = 0; i < newPwds.length; i++) {
            // Adding the signed bytes and then masking keeps the same low eight bits as adding
            // unsigned values, so this loop accumulates exactly like the one above.
            pwdCrc = (byte) ((byte) (newPwds[i] + pwdCrc) & 0xff);
        }

        modifyCodeBytes[modifyCodeBytes.length-1] = pwdCrc;
        return modifyCodeBytes;

    }


    //2.3.修改拨号锁密码到期时间:0xAA 0x11
    public void modifyPwdEndTime(String mac, byte[] pwdEndTimeBytes) {
        LogUtil.d("modifyPwdEndTime ---> =");
        int pwdEndTimeLength = pwdEndTimeBytes.length;
        byte[] dataPackage = new byte[pwdEndTimeLength + 3];


        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x11, pwdEndTimeBytes);
        writeBleDataToDevice(mac, dataPackage);
    }

    // 拨号锁密码到期时间 - 拼接字节数组
    public byte[] getPwdEndTimeBytes(String oldPwd, byte[] endTimeBytes) {
        LogUtil.d("modifyPwdEndTime ---> oldPwd");
        int oldPwdLength = oldPwd.length();
        byte[] oldPwdBytes = oldPwd.getBytes();

        // 6 = tag + length + four end-time bytes, so endTimeBytes is expected to hold four bytes;
        // e.g. old "1234" gives 01 04 31 32 33 34 t0 t1 t2 t3.
        byte[] pwdEndTimeBytes = new byte[oldPwdLength + 6];
        pwdEndTimeBytes[0] = 0x01;
        pwdEndTimeBytes[1] = (byte) (oldPwdLength & 0xff);

        int i;
        for (i = 0; i < oldPwdBytes.length; i++) {
            pwdEndTimeBytes[i + 2] = (byte) (oldPwdBytes[i] & 0xff);
        }
        for (i = 0; i < endTimeBytes.length; i++) {
            // End-time bytes start right after the password; more than four would overflow the
            // array.
            pwdEndTimeBytes[i + 2 + oldPwdLength] = (byte) (endTimeBytes[i] & 0xff);
        }
        return pwdEndTimeBytes;
    }

    // 修改到期时间 - 拼接字节数组 + CRC
    public byte[] getPwdTimeCodeBytes(String oldPwd, byte[] endTimeBytes, String serviceCode) {
        LogUtil.d("modifyPwdEndTime: 传入的 旧密码 --- oldPwd");
        LogUtil.d("modifyPwdEndTime: 传入的 动态码 --- serviceCode");
        byte[] oldPwdBytes = oldPwd.getBytes();

        byte[] serviceCodeBytes = serviceCode.getBytes();

        // Tag 0x02 block: service code at indices 1 to 8, and at index 9 the checksum over the old
        // password bytes then the end-time bytes, modulo 256.
        byte[] pwdTimeCodeBytes = new byte[(10)];
        pwdTimeCodeBytes[0] = 0x02;

        int i;
        for (i = 0; i < serviceCodeBytes.length; i++) {
            pwdTimeCodeBytes[i + 1] = (byte) (serviceCodeBytes[i] & 0xff);
        }

        byte pwdCrc = 0;
        for (i = 0; i < oldPwdBytes.length; i++) {
            pwdCrc = (byte) ((byte) (pwdCrc & 0xff) + oldPwdBytes[i] & 0xff);
        }
        for (i = 0; i < endTimeBytes.length; i++) {
            pwdCrc = (byte) ((byte) (endTimeBytes[i] + pwdCrc) & 0xff);
        }

        pwdTimeCodeBytes[pwdTimeCodeBytes.length - 1] = pwdCrc;
        return pwdTimeCodeBytes;
    }


    // 升级: 0xAA 0x0B
    public void setFirmwareUpdate(String mac, String serviceCode) {
        LogUtil.i("setFirmwareUpdate ---> serviceCode");

        // 15 = 12 payload bytes + 3: the service code in bytes 0 to 7, then a fixed four-byte
        // tail.
        byte[] dataPackage = new byte[15];
        byte[] FirmwareBytes = new byte[12];
        byte[] codeBytes = serviceCode.getBytes();

        for (int j = 0; j < codeBytes.length; j++) {
            FirmwareBytes[j] = (byte) (codeBytes[j] & 0xff);
        }

        // These fixed bytes overwrite indices 8 to 11, so a service code longer than eight bytes
        // loses its tail, and one longer than twelve overflows the array.
        FirmwareBytes[8] = (byte) 0xAA;
        FirmwareBytes[9] = (byte) 0x55;
        FirmwareBytes[10] = (byte) 0xAA;
        FirmwareBytes[11] = (byte)0x55;

        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x0B, FirmwareBytes);
        writeBleDataToDevice(mac, dataPackage);
    }


    // 断开连接 0xaa 0x0f
    public void setDisconnectDevice(String mac) {
        LogUtil.d("断开设备连接 setDisconnectDevice");
        byte[] dataPackage = new byte[3];
        byte[] dataBytes = new byte[0];

        // Command 0x0F with an empty payload, the same 3-byte frame shape as getRepairCode.
        dataPackage = BleDataParser.createDataPacket(dataPackage, (byte) 0xAA, (byte) 0x0F, dataBytes);
        writeBleDataToDevice(mac, dataPackage);
    }




    // 把字符串每个字符的低8位依次写入目标数组
    private byte[] getHexBytes(byte[] targetBytes, String curStr) {
        // Keeps only each char's low byte, so characters above 0xFF lose their high bits;
        // targetBytes must be at least as long as the string, and it is filled in place and
        // returned.
        char[] chars = curStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            targetBytes[i] = (byte) (chars[i] & 0xff);
        }
        return targetBytes;
    }

    // 根据不同的数据进行封装通用的写入方式
    private void writeBleDataToDevice(String mac, byte[] data) {
        // Every command goes through here: the MAC picks the lock, and SERVICE_ULID with
        // WRITE_DEVICE_ULID pick the characteristic. BleLocksManager.bluetoothService is read from
        // a static field, so if it is null every send throws NullPointerException.
        BleLocksManager.bluetoothService.writeToDevice(SERVICE_ULID, WRITE_DEVICE_ULID, mac, data);
    }
}
