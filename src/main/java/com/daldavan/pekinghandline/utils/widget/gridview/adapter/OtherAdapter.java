/*
 * Uses DragAdapter's behaviour unchanged for each other-channel group's grid.
 */
package com.daldavan.pekinghandline.utils.widget.gridview.adapter;

import android.content.Context;

import com.daldavan.pekinghandline.utils.widget.gridview.Channel;

import java.util.List;

/**
 * 其他频道（一个分组一个）的适配器，增删的做法和我的频道相同
 */
public class OtherAdapter extends DragAdapter {

    public OtherAdapter(Context context, List<Channel> channelList) {
        super(context, channelList);
    }
}
