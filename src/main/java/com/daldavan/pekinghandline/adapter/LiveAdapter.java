/*
 * Feeds an expandable list with two fixed groups, current live streams and replays, taken from a
 * SparseArray under keys 1 and 2. Counts, group objects and children are all looked up with
 * groupPosition + 1, so a missing key gives zero children and a hidden header. Group headers and
 * child rows reuse convertView and keep their holder in the view's tag. Each child row shows the
 * avatar, nickname, push time, title, watch count and status.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.ZhiBoModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.roundimg.RoundedImageView;

import java.util.List;

public class LiveAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Keys 1 and 2 hold the live and replay lists; no other key is read.
     */
    private SparseArray<List<ZhiBoModel.LiveBean>> listSparseArray;

    public LiveAdapter(Context context, SparseArray<List<ZhiBoModel.LiveBean>> list) {
        this.inflater = LayoutInflater.from(context);
        this.listSparseArray = list;
    }

    @Override
    public int getGroupCount() {
        // The count is two even when a key is missing; such a group reports no children and
        // getGroupView hides its header.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 分组数据的 key 从 1 开始
        List<ZhiBoModel.LiveBean> liveBeen = listSparseArray.get(groupPosition + 1);
        return null == liveBeen ? 0 : liveBeen.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // 分组数据的 key 从 1 开始
        return listSparseArray.get(groupPosition + 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ZhiBoModel.LiveBean> liveBeen = listSparseArray.get(groupPosition + 1);
        // A missing group returns null instead of throwing; an out-of-range childPosition still
        // throws from the list.
        return null == liveBeen ? null : liveBeen.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The ids are plain positions, and child ids repeat from one group to the next, so they are
     * not declared stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    private GroupViewHolder getGroupHolder(View convertView) {
        GroupViewHolder holder = new GroupViewHolder();

        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.view_space = convertView.findViewById(R.id.view_space);
        return holder;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expand_group, parent, false);
            holder = getGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // A missing key hides the header. A list that is present but empty still shows the header
        // with its empty-state text; for example, an empty list under key 1 shows "暂无直播".
        if (null == listSparseArray.get(groupPosition + 1) || holder == null) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The spacer shows only above the second group, separating it from the first.
            holder.view_space.setVisibility(groupPosition != 0 ? View.VISIBLE : View.GONE);
            if (groupPosition == 0) {
                holder.tv_content.setText(0 == getChildrenCount(groupPosition) ? "暂无直播" : "正在直播");
            } else {
                holder.tv_content.setText(0 == getChildrenCount(groupPosition) ? "暂无回顾" : "精彩回顾");
            }
        }
        return convertView;
    }

    private ChildViewHolder getChildHolder(View convertView) {
        ChildViewHolder holder = new ChildViewHolder();
        holder.ivAvater = (RoundedImageView) convertView.findViewById(R.id.iv_avater);
        holder.icVisit = (ImageView) convertView.findViewById(R.id.ic_visit);
        holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
        holder.tvZhiboStatus = (TextView) convertView.findViewById(R.id.tv_zhibo_status);
        holder.tvZhiboTime = (TextView) convertView.findViewById(R.id.tv_zhibo_time);
        holder.tvZhiboTitle = (TextView) convertView.findViewById(R.id.tv_zhibo_title);
        holder.tvVisiter = (TextView) convertView.findViewById(R.id.tv_live_play_visit);
        return holder;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_live_play, parent, false);
            holder = getChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Looked up by key, as getChildrenCount counts it.
        initChildData(holder, listSparseArray.get(groupPosition + 1).get(childPosition), isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be tapped.
        return true;
    }

    private void initChildData(ChildViewHolder holder, ZhiBoModel.LiveBean liveBean, boolean isLastChild) {
        // The 6dp corner radius is set again on every bind.
        holder.ivAvater.setCornerRadius(Utils.dip2px(6));
        PekingImageLoader.displayImage(StringUtils.convertScaleImageUrl(liveBean.getHeadpic()), holder.ivAvater, R.mipmap.ic_avater_place);
        holder.tvNickName.setText(liveBean.getNickname());
        String pushTime = liveBean.getPushTime();
        // pushTime is in seconds and is multiplied by 1000 to get milliseconds; for example, "60"
        // becomes 60000 ms before it is formatted as yyyy/MM/dd HH:mm. A value that does not
        // parse, including null, is shown as received.
        try {
            pushTime = Utils.getDateToString(Long.parseLong(pushTime) * 1000, "yyyy/MM/dd HH:mm");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.tvZhiboTime.setText(pushTime);
        holder.tvZhiboTitle.setText(liveBean.getTitle());

        // With no watch count, the icon is made INVISIBLE rather than GONE so the row keeps its
        // layout, and the text is cleared so a reused row does not show an old count.
        if (!TextUtils.isEmpty(liveBean.getWatches())) {
            holder.icVisit.setVisibility(View.VISIBLE);
            holder.tvVisiter.setText(liveBean.getWatches());
        } else {
            holder.icVisit.setVisibility(View.INVISIBLE);
            holder.tvVisiter.setText("");
        }
        // A status of "1" means live; any other value, null included, is shown as a replay.
        holder.tvZhiboStatus.setText("1".equals(liveBean.getStatus()) ? "正在直播" : "精彩回放");
    }

    /**
     * Holds the header views, found once by getGroupHolder.
     */
    private class GroupViewHolder {
        private TextView tv_content;
        private View view_space;
    }

    private class ChildViewHolder {
        private RoundedImageView ivAvater;
        private ImageView icVisit;
        private TextView tvNickName;
        private TextView tvZhiboStatus;
        private TextView tvZhiboTime;
        private TextView tvZhiboTitle;
        private TextView tvVisiter;
    }
}
