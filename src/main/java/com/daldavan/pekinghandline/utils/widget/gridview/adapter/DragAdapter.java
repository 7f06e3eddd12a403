/*
 * Backs a channel grid with a list the caller passes in and changes that list in place, so every
 * add, remove and move also shows in the caller's list. While an animation runs it can hide two
 * cells: the last item while isVisible is false, and the item at removePosition.
 */
package com.daldavan.pekinghandline.utils.widget.gridview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;

import java.util.List;

/**
 * 我的频道的适配器。移动动画期间：setVisible(false) 隐藏刚加到末尾的频道，setRemove 隐藏要移走的频道，
 * 动画结束后 setVisible(true) 显示、remove() 删除
 */
public class DragAdapter extends BaseAdapter {

    private final Context context;
    private final List<Channel> channelList;
    private boolean isVisible = true;
    private int removePosition = -1;

    public DragAdapter(Context context, List<Channel> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Channel getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getName());
        // INVISIBLE keeps the cell's space, so the grid does not shift; e.g. with 8 items,
        // setVisible(false) hides position 7 and setRemove(2) hides position 2.
        boolean hidden = (!isVisible && position == channelList.size() - 1) || position == removePosition;
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public void addItem(Channel channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        // Does not refresh the grid; the change shows at the next notifyDataSetChanged, such as
        // the one in addItem.
        isVisible = visible;
    }

    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    public void remove() {
        // An out-of-range position removes nothing, but the mark is still cleared.
        if (removePosition >= 0 && removePosition < channelList.size()) {
            channelList.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 拖动：把 from 位置的频道移到 to 位置
     */
    public void move(int from, int to) {
        // The index to is read after the removal: from a b c d e, move(1, 3) gives a c d b e.
        channelList.add(to, channelList.remove(from));
        notifyDataSetChanged();
    }

    public List<Channel> getChannnelLst() {
        return channelList;
    }
}
