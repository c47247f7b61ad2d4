/*
 * Stand-in for the Megvii liveness helpers (com.megvii.livenesslib.util.ConUtil), written from
 * this project's callers (IdentityAuthActivity): a device id kept in the app's preferences, and
 * saving an image's bytes as a JPG file in the app's files folder (its path is returned).
 */
package com.megvii.livenesslib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ConUtil {

    public static String getUUIDString(Context context) {
        SharedUtil shared = new SharedUtil(context);
        String uuid = shared.getStringValueByKey("key_uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            shared.saveStringValue("key_uuid", uuid);
        }
        return uuid;
    }

    public static String saveJPGFile(Context context, byte[] data, String name) {
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
