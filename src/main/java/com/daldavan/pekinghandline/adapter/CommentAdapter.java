/*
 * Binds comment entries to list rows, one view holder per row: avatar, user name, elapsed time,
 * comment text and a reply count.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.CommentModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.Utils;
import com.meg7.widget.CircleImageView;

import java.util.List;

public class CommentAdapter extends PekingBaseAdapter<CommentModel.CommentBody.Comm> {

    private ViewHolder holder;

    public CommentAdapter(Context context, int resource, List<CommentModel.CommentBody.Comm> lists) {
        super(context, resource, lists);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        // Looks up the row's views once, so initData only fills them in.
        holder = new ViewHolder();
        holder.civAvatar = (CircleImageView) view.findViewById(R.id.civAvatar);
        holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvReplay = (TextView) view.findViewById(R.id.tvReplay);
        return holder;
    }

    @Override
    protected void initData(CommentModel.CommentBody.Comm comm, PekingViewHolder holder, int position) {
        this.holder = (ViewHolder) holder;
        PekingImageLoader.displayImage(comm.headPic, this.holder.civAvatar, R.mipmap.ic_avater_place);
        this.holder.tvUserName.setText(comm.userName);
        this.holder.tvTime.setText(Utils.getPastTime(comm.cTime));
        this.holder.tvComment.setText(comm.content);
        // A count of exactly "0" shows the no-replies text; any other value is shown after a
        // label, e.g. "5" becomes "回复数：5".
        this.holder.tvReplay.setText(comm.comment.equals("0") ? "暂无回复" : "回复数：" + comm.comment);
        // Tags the avatar with the row's comment so a click handler can read back which comment it
        // belongs to.
        this.holder.civAvatar.setTag(comm);
    }

    private class ViewHolder extends PekingViewHolder {
        private CircleImageView civAvatar;
        private TextView tvUserName;
        private TextView tvTime;
        private TextView tvComment;
        private TextView tvReplay;
    }
}
