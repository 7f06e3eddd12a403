/*
 * Binds one AttentionUser to each list row. getHolder looks up the avatar, name, info, time and
 * unread views into a ViewHolder, and initData fills that holder for the user at a position. The
 * type set through setType controls only the unread badge: every other field is filled the same
 * way for all types.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.AttentionModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.Utils;
import com.meg7.widget.CircleImageView;

import java.util.List;

/**
 * 关注、粉丝（type 1、2）和站内信（type 3，显示未读数）列表的适配器
 */
public class AttentionAdapter extends PekingBaseAdapter<AttentionModel.AttentionBody.AttentionUser> {

    /**
     * Holds the holder last created or bound; both methods overwrite it before using it, so it
     * carries nothing from one call to the next.
     */
    private ViewHolder holder;
    /**
     * Defaults to 1, so the unread badge stays hidden until setType(3) is called.
     */
    private int type = 1;

    public AttentionAdapter(Context context, int resId, List<AttentionModel.AttentionBody.AttentionUser> list) {
        super(context, resId, list);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        holder = new ViewHolder();
        holder.civAvatar = (CircleImageView) view.findViewById(R.id.civAvatar);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvUnread = (TextView) view.findViewById(R.id.tvUnread);
        return holder;
    }

    @Override
    protected void initData(AttentionModel.AttentionBody.AttentionUser user, PekingViewHolder pekingViewHolder, int position) {
        holder = (ViewHolder) pekingViewHolder;
        PekingImageLoader.displayImage(user.headPic, holder.civAvatar, R.mipmap.ic_avater_place);
        holder.tvName.setText(user.userName);
        holder.tvInfo.setText(user.info);
        holder.tvTime.setText(Utils.getPastTime(user.cTime));
        // Example: type 3 with unReadMsgCnt 5 shows the badge, type 3 with 0 hides it, and any
        // other type hides it whatever the count.
        holder.tvUnread.setVisibility(type == 3 && user.unReadMsgCnt > 0 ? View.VISIBLE : View.GONE);
        // The text is written on every bind, visible or not, so a recycled row shows the right
        // count when it is made visible again.
        holder.tvUnread.setText(String.valueOf(user.unReadMsgCnt));
    }

    private class ViewHolder extends PekingViewHolder {
        private CircleImageView civAvatar;
        private TextView tvName;
        private TextView tvInfo;
        private TextView tvTime;
        private TextView tvUnread;
    }
}
