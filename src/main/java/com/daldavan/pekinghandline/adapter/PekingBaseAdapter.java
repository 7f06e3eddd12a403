package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter: subclasses supply the holder and bind each row. The pair (sign, changePos) shifts
 * which list item the rows at and after sign read.
 */
public abstract class PekingBaseAdapter<T> extends BaseAdapter {

    protected abstract void initData(T data, PekingViewHolder holder, int position);

    /**
     * getView(),经常需要复写，写起来繁琐且不容易记忆，所以这里抽离出来，让子类实现
     *
     * @param view 系统的convertView
     * @return 返回自己定义的ViewHolder
     */
    protected abstract PekingViewHolder getHolder(View view);

    private LayoutInflater     inflater;
    private int                resId;
    private int                sign      = 0;
    private int                changePos = 0;
    private List<T>            list;
    private T obj;

    /**
     * @param context 传进来Context
     * @param resId   列表条目的资源id
     * @param list    列表数据
     */
    public PekingBaseAdapter(Context context, int resId, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.resId = resId;
        this.list = list;
    }

    public PekingBaseAdapter(Context context, int resId, List<T> list, T obj) {
        this.inflater = LayoutInflater.from(context);
        this.resId = resId;
        this.list = list;
        this.obj = obj;
    }

    public List<T> getDataList() {
        return list;
    }

    public T getObj() {
        return obj;
    }

    /**
     * 用于向前或向后增加一个条目时使用
     */
    public void setChangePos(int sign, int changePos) {
        this.sign = sign;
        this.changePos = changePos;
    }

    /**
     *
     * @return sign changePos 返回布局的位置信息
     */
    public int[] getChangePos(){
        return new int[]{sign,changePos};
    }

    @Override
    public int getCount() {
        // The row count is the data size plus changePos, so a non-zero changePos adds rows beyond
        // the list size.
        return list.size() + changePos;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PekingViewHolder holder;
        // The holder is built once per inflated view and kept in its tag. Recycled views reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(resId, null);
            holder = getHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PekingViewHolder) convertView.getTag();
        }

        // Rows at or after sign read changePos items earlier, but never before item 0. Example: 5
        // items, sign 2 and changePos 1 give 6 rows. Rows 0 and 1 read items 0 and 1, and rows 2
        // to 5 read items 1 to 4; with sign 0, rows 0 and 1 both read item 0.
        int pos;
        if (changePos == 0) {
            pos = position;
        } else {
            if (position >= sign) {
                pos = Math.max(position - changePos, 0);
            } else {
                pos = position;
            }
        }

        // initData receives the row position, not the mapped list index.
        initData(list.get(pos), holder, position);

        return convertView;
    }

    /**
     * ViewHolder的实现，类似于内存池
     */
    public class PekingViewHolder {
    }
}
