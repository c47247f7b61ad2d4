/*
 * Builds and unpacks lock packets laid out as header, command code, payload bytes and a one-byte
 * checksum in the last slot. createDataPacket fills a caller-sized array in place, and
 * parserDataPacket returns only the payload.
 */
package com.zennotec.smartlock.blewrite;

public class BleDataParser {

    public static byte[] createDataPacket(byte[] values, byte header, byte code, byte[] data) {
        values[0] = header;         // header
        values[1] = code;           // 命令码
        if (data != null && data.length > 0) {
            values = setData(values, data);     // 内容
        }
        return setCheckSum(values);     // 生成校验码并赋值
    }

    // 依次赋值内容
    private static byte[] setData(byte[] values, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            values[i + 2] = (byte) (data[i] & 0xFF);    // 内容
        }
        return values;
    }

    // 生成校验码并赋值
    private static byte[] setCheckSum(byte[] values) {
        byte checkSum = 0x0;
        // The checksum is the sum of every byte except the last, modulo 256: header 1, code 2 and
        // data {3} in a 4-byte array give 6.
        for (int i = 0; i < values.length - 1; i++) {
            checkSum = (byte) (((values[i] & 0xFF) + (checkSum & 0xFF)) & 0xFF);
        }
        values[values.length - 1] = (byte) (checkSum & 0xFF);   // 校验码
        return values;
    }


    public static byte[] parserDataPacket(byte[] values) {      // 返回内容数组
        // Packets shorter than 3 bytes give an empty array, while a 5-byte packet yields only its
        // bytes 2 and 3.
        if (values == null || values.length < 3) {
            return new byte[0];
        }
        byte[] results = new byte[values.length - 3];
        for (int i = 0; i < results.length; i++) {
            results[i] = (byte) (values[i + 2] & 0xFF);
        }
        return results;
    }
}
