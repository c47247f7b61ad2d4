/*
 * Stores log entries for a later resend, and reads and deletes them oldest first. getData returns
 * the row with the smallest id, and delete removes the oldest row of a given event. Deleting by
 * the event just read therefore removes that same row, since it is the oldest overall and so the
 * oldest of its event.
 */
package com.zallario.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, reads and deletes the log entries waiting for Wi-Fi.
 */
public class UpLogDBUtils
{
    public static void save(Context context, String busi_id, String event, String obj, String oper_id, String imageJson, String control)
    {
        ContentValues values = new ContentValues();
        values.put("busi_id", busi_id);
        values.put("event", event);
        values.put("obj", obj);
        values.put("oper_id", oper_id);
        // The image list is stored as its JSON text in image_id, to be rebuilt later by
        // JsonUtils.getImageList.
        values.put("image_id", imageJson);
        values.put("isContacler", control);
        UpLogDBHelper.getInstance(context).getWritableDatabase().insert(UpLogDBHelper.TABLE, null, values);
    }

    /**
     * The oldest kept entry, column name to value; empty when nothing is kept.
     */
    public static Map<String, String> getData(Context context)
    {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = UpLogDBHelper.getInstance(context).getReadableDatabase().query(UpLogDBHelper.TABLE,
                new String[]{"busi_id", "event", "obj", "oper_id", "image_id", "isContacler"}, null, null, null, null, "id", "1");
        if (cursor.moveToFirst())
        {
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return map;
    }

    public static void delete(Context context, String event)
    {
        // Only the lowest-id row with that event is removed, so two kept entries of the same event
        // need two deletes. With no match, nothing is removed.
        UpLogDBHelper.getInstance(context).getWritableDatabase().delete(UpLogDBHelper.TABLE,
                "id = (SELECT MIN(id) FROM " + UpLogDBHelper.TABLE + " WHERE event = ?)", new String[]{event});
    }
}
