/*
 * Supplies a wheel with item views by index, with an optional reused view, along with the item
 * count, an empty placeholder view and data-change observer registration.
 */
package com.daldavan.pekinghandline.utils.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	View getItem(int index, View convertView, ViewGroup parent);
	
	int getItemsCount();
	
	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
	
}
