/*
 * Shows each array element as the text of a centered TextView, reusing the given view when it is a
 * TextView.
 */
package com.daldavan.pekinghandline.utils.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组的滚轮适配器，每项一个居中的 TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Starts from the empty item so a reused view gets the same style and no leftover text;
        // String.valueOf turns a null element into "null".
        TextView textView = getEmptyItem(convertView, parent);
        textView.setText(String.valueOf(items[index]));
        return textView;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public TextView getEmptyItem(View convertView, ViewGroup parent) {
        // Any convertView that is not a TextView is replaced by a new one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The size is in sp, TextView's default unit.
        textView.setTextSize(16);
        textView.setText("");
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
