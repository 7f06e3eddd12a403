/*
 * Creates the single channel table that the channel code reads and writes.
 */
package com.daldavan.pekinghandline.utils.widget.gridview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 频道数据库，频道按 _id 的顺序即保存时的顺序
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "peking.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    public static final int VERSION = 1;
    public static final String TABLE_CHANNEL = "channel";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String CHANNEL_ID = "channel_id";
    public static final String TYPE = "type";
    public static final String SELECTED = "selected";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse an _id, so later rows sort after earlier ones by
        // _id even after deletes; IF NOT EXISTS leaves an existing table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + CHANNEL_ID + " TEXT, " + TYPE + " TEXT, " + SELECTED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
