/*
 * Reads and writes the saved channels through the app's shared SQLHelper and returns them in _id
 * order, which is the order they were saved in. Each read also records every returned channel's
 * name-to-id pair in Contants.GET_NEWS_TYPE. saveChannel only appends rows, so replacing the
 * stored list needs deleteAllChannel first.
 */
package com.daldavan.pekinghandline.utils.widget.gridview.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道的读写，数据在 PekingApplication.getSQLHelper() 的频道表里
 */
public class ChannelManage {

    private static ChannelManage manage;

    private ChannelManage() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized ChannelManage getManage() {
        if (manage == null) {
            manage = new ChannelManage();
        }
        return manage;
    }

    public List<Channel> getAllChannel() {
        return query(null, null);
    }

    /**
     * @param selected "1" 我的频道，"0" 其他频道
     */
    public List<Channel> getUserChannel(String selected) {
        return query(SQLHelper.SELECTED + "=?", new String[]{selected});
    }

    public List<Channel> getUserChannel(String selected, String type) {
        // Both conditions must match; e.g. selected "0" with one type gives that group's other
        // channels.
        return query(SQLHelper.SELECTED + "=? AND " + SQLHelper.TYPE + "=?", new String[]{selected, type});
    }

    public void deleteAllChannel() {
        PekingApplication.getSQLHelper().getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
    }

    /**
     * 按列表顺序保存
     */
    public void saveChannel(List<Channel> channels) {
        SQLiteDatabase db = PekingApplication.getSQLHelper().getWritableDatabase();
        // All rows go in one transaction, so an exception before setTransactionSuccessful makes
        // endTransaction roll back every row inserted so far.
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put(SQLHelper.NAME, channel.getName());
                values.put(SQLHelper.CHANNEL_ID, channel.getChannel_id());
                values.put(SQLHelper.TYPE, channel.getType());
                values.put(SQLHelper.SELECTED, channel.getSelected());
                db.insert(SQLHelper.TABLE_CHANNEL, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<Channel> query(String selection, String[] args) {
        List<Channel> channels = new ArrayList<>();
        // Ordering by _id returns channels in insertion order; a null selection and args return
        // every row.
        Cursor cursor = PekingApplication.getSQLHelper().getReadableDatabase().query(SQLHelper.TABLE_CHANNEL, null,
                selection, args, null, null, SQLHelper.ID);
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.setName(cursor.getString(cursor.getColumnIndex(SQLHelper.NAME)));
                channel.setChannel_id(cursor.getString(cursor.getColumnIndex(SQLHelper.CHANNEL_ID)));
                channel.setType(cursor.getString(cursor.getColumnIndex(SQLHelper.TYPE)));
                channel.setSelected(cursor.getInt(cursor.getColumnIndex(SQLHelper.SELECTED)));
                // 首页的频道标签以名称为 tag，换标签时用它查频道 id
                Contants.GET_NEWS_TYPE.put(channel.getName(), channel.getChannel_id());
                channels.add(channel);
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return channels;
    }
}
