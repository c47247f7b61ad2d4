/*
 * Opens one SQLite database for the whole process and defines the single table that kept log
 * entries are stored in. Each entry is one row, and the autoincrement id gives their order.
 */
package com.zallario.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of log entries kept for a resend on Wi-Fi; the table is created on first open.
 */
public class UpLogDBHelper extends SQLiteOpenHelper
{
    public static final String TABLE = "uplog";
    private static UpLogDBHelper instance;

    private UpLogDBHelper(Context context)
    {
        super(context, "uplog.db", null, 1);
    }

    public static synchronized UpLogDBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, so the singleton does not hold on to an activity
            // that was passed in.
            instance = new UpLogDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, busi_id TEXT, event TEXT,"
                + " obj TEXT, oper_id TEXT, image_id TEXT, isContacler TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
