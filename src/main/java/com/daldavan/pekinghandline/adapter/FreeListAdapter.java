/*
 * Binds each free-activity row: picture, title, time range, address, and join and share buttons.
 * The adapter itself is the click listener for every row's buttons. initData stores the row's
 * FreeActive in each button's tag, and onClick reads it back and chooses the action by view id, so
 * one listener serves all rows.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.FreeListModel.FreeListBody.FreeActive;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.ShareUtils;
import com.daldavan.pekinghandline.utils.Utils;

import java.util.List;

/**
 * File Name:FreeListAdapter.java<br>
 * Description: 免费活动列表的适配器 <br>
 */
public class FreeListAdapter extends PekingBaseAdapter<FreeActive> implements View.OnClickListener{

	public FreeListAdapter(Context ctx, int layoutId, List<FreeActive> datas) {
		super(ctx, layoutId, datas);
		this.context = ctx;
	}
	private ViewHolder holder;
	private Context context;

	@Override
	protected PekingViewHolder getHolder(View rowView) {
		holder = new ViewHolder();
		holder.ivFreePic = (ImageView) rowView.findViewById(R.id.ivFreePic);
		holder.tvFreeTitle = (TextView) rowView.findViewById(R.id.tvFreeTitle);
		holder.tvFreeTime = (TextView) rowView.findViewById(R.id.tvFreeTime);
		holder.tvFreeAddress = (TextView) rowView.findViewById(R.id.tvFreeAddress);
		holder.btnJoin = (TextView) rowView.findViewById(R.id.btnJoin);
		holder.btnShare = (TextView) rowView.findViewById(R.id.btnShare);
		return holder;
	}

	@Override
	protected void initData(FreeActive bean, PekingViewHolder viewHolder, int position) {
		holder = (ViewHolder) viewHolder;
		PekingImageLoader.displayImage(bean.activePic, holder.ivFreePic, R.mipmap.ic_place_v);
		holder.tvFreeTitle.setText(bean.activeTitle);
		holder.tvFreeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_big, 2));
		// Begin and end times arrive as strings of seconds and are multiplied by 1000 to get
		// milliseconds, e.g. "1500" becomes 1500000; a null or non-numeric value makes
		// Long.parseLong throw.
		holder.tvFreeTime.setText("时间：" + Utils.getDateToString(Long.parseLong(bean.activeBeginTime)*1000) + " 至 " + Utils.getDateToString(Long.parseLong(bean.activeEndTime)*1000));
		holder.tvFreeAddress.setText("地址：" + bean.activeAddr);
		holder.tvFreeTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_smaller, 1));
		holder.tvFreeAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_smaller, 1));

		// The tags are rewritten on every bind, so a recycled row's buttons act on the item now
		// shown.
		holder.btnJoin.setTag(bean);
		holder.btnShare.setTag(bean);

		// The share button is hidden but still gets a tag and a listener below, so making it
		// visible is enough for it to work.
		holder.btnShare.setVisibility(View.GONE);

		holder.btnJoin.setOnClickListener(this);
		holder.btnShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Join opens the detail screen with the item as an extra; share passes the item's picture,
		// title, content and link to ShareUtils.oneKeyShare.
		FreeActive active = (FreeActive) view.getTag();
		switch (view.getId()) {
			case R.id.btnJoin:
				context.startActivity(new Intent(context, ActiveDetailActivity.class).putExtra("active", active));
				break;
			case R.id.btnShare:
				ShareUtils.oneKeyShare(context, active.activePic, active.activeTitle, active.content, active.detailLink);
				break;
		}
	}

	private class ViewHolder extends PekingViewHolder {
		private ImageView ivFreePic;
		private TextView tvFreeTitle;
		private TextView tvFreeTime;
		private TextView tvFreeAddress;
		private TextView btnJoin;
		private TextView btnShare;
	}
}
