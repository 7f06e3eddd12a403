/*
 * Persistence contract for Channel records: add, look up, update, delete, list and clear. Lookups
 * take Android-style selection strings with argument arrays, and add, update and delete report
 * success as a boolean.
 */
package com.daldavan.pekinghandline.utils.widget.gridview.dao;

import android.content.ContentValues;

import com.daldavan.pekinghandline.utils.widget.gridview.Channel;

import java.util.List;
import java.util.Map;

/**
 * 持久化频道的接口
 */
public interface ChannelDaoInface {
	//添加一条数据到数据库
	public boolean addCache(Channel channel);

	//查看数据库是否存在这条数据
	public Map<String, String> viewCache(String selection, String[] selectionArgs);

	public void clearFeedTable();

	//更新这条数据内容
	public boolean updateCache(ContentValues values, String whereClause,
			String[] whereArgs);

	public List<Channel> query();

	public boolean deleteCache(String whereClause, String[] whereArgs);

	public List<Map<String, String>> listCache(String whereClause,
			String[] whereArgs);

}
