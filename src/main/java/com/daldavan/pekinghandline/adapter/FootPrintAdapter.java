/*
 * Fills each row of a footprint list from a FootPrintNews item and, when delete mode is on, lets
 * the user tick rows for removal. getHolder finds the row's views once and sizes the three
 * thumbnails, then initData binds the avatar, text and pictures for each position and passes the
 * checkbox to initCheckBox. Ticks are recorded twice: checkArr maps list position to checked state
 * so recycled rows show the right state, and checkNews holds the ticked items, which getRemoveList
 * hands to the caller. Checkboxes appear only after setDelAble(true), and each setDelAble call
 * empties both records.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.model.FootPrintModel.FootPrintBody.FootPrintNews;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.Utils;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * File Name:FootPrintAdapter.java<br>
 * Description:  足迹适配器 <br>
 */
public class FootPrintAdapter extends PekingBaseAdapter<FootPrintNews> {
	private Context context;
	/**
	 * When true, rows show their checkbox; it changes only through setDelAble.
	 */
	private boolean isDel = false;

	public FootPrintAdapter(Context context, int layoutId, List<FootPrintNews> datas) {
		super(context, layoutId, datas);
		this.context = context;
		checkNews = new ArrayList<FootPrintNews>();
	}

	/**
	 * Switching mode in either direction drops all earlier ticks and redraws every row, so
	 * checkbox visibility follows the new flag.
	 */
	public void setDelAble(boolean isDel) {
		this.isDel = isDel;
		checkArr.clear();
		checkNews.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list rather than a copy, so later ticks and setDelAble calls
	 * change what the caller holds.
	 */
	public List<FootPrintNews> getRemoveList() {
		return checkNews;
	}

	private ViewHolder holder;
	/**
	 * Keyed by list position, so it matches the rows only while the data order stays unchanged;
	 * positions never ticked read as false.
	 */
	private SparseBooleanArray checkArr = new SparseBooleanArray();
	private List<FootPrintNews> checkNews;

	@Override
	protected PekingViewHolder getHolder(View rowView) {
		holder = new ViewHolder();
		holder.cbFootPrint = (CheckBox) rowView.findViewById(R.id.cbFootPrint);
		holder.civAvatar = (CircleImageView) rowView.findViewById(R.id.civAvatar);
		holder.tvName = (TextView) rowView.findViewById(R.id.tvName);
		holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
		holder.tvDesc = (TextView) rowView.findViewById(R.id.tvDesc);
		holder.ivDisclosePic = (ImageView) rowView.findViewById(R.id.ivDisclosePic);
		holder.llThreePic = (LinearLayout) rowView.findViewById(R.id.llThreePic);
		holder.ivPicOne = (ImageView) rowView.findViewById(R.id.ivPicOne);
		holder.ivPicTwo = (ImageView) rowView.findViewById(R.id.ivPicTwo);
		holder.ivPicThree = (ImageView) rowView.findViewById(R.id.ivPicThree);
		holder.tvTimePast = (TextView) rowView.findViewById(R.id.tvTimePast);

		// Subtracts Utils.dip2px(40) from the first value of Utils.getDensity and splits the rest
		// into three equal square cells; e.g. 1080 minus 120 leaves 960, giving 320 by 320
		// thumbnails.
		int imagePercentWidth = (int) ((Utils.getDensity(context)[0] - Utils.dip2px(40)) / 3);

		holder.ivPicOne.getLayoutParams().width = imagePercentWidth;
		holder.ivPicOne.getLayoutParams().height = imagePercentWidth;

		holder.ivPicTwo.getLayoutParams().width = imagePercentWidth;
		holder.ivPicTwo.getLayoutParams().height = imagePercentWidth;

		holder.ivPicThree.getLayoutParams().width = imagePercentWidth;
		holder.ivPicThree.getLayoutParams().height = imagePercentWidth;

		return holder;
	}

	@Override
	protected void initData(FootPrintNews bean, PekingViewHolder viewHolder, final int position) {
		holder = (ViewHolder) viewHolder;
		final FootPrintNews footPrintNews = bean;
		PekingImageLoader.displayImage(bean.headpic, holder.civAvatar, R.mipmap.ic_avater_place);

		holder.tvName.setText(bean.nickname);

		String titleTag = "";
		// Items whose subcolumn has no entry in the map get no prefix before the title.
		if (HttpApiContants.GET_PLATE_NAME_MAPS.containsKey(bean.subcolumn)) {
			titleTag = HttpApiContants.GET_PLATE_NAME_MAPS.get(bean.subcolumn);
		}

		String title = titleTag + bean.title;
		holder.tvTitle.setText(title);
		holder.tvDesc.setText(bean.content);
		holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));

		if (bean.picurls == null || bean.picurls.size() == 0) {
			holder.ivDisclosePic.setVisibility(View.GONE);
			holder.llThreePic.setVisibility(View.GONE);
		} else {
			// The clicked view's tag holds the picture index, so the preview opens at that picture
			// while receiving the whole url list.
			OnClickListener myClick = new OnClickListener() {
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(context, PicturePreviewActivity.class)
							.putExtra("image_index", (int) view.getTag())
							.putExtra("image_urls", footPrintNews.picurls));// 点击进入图片预览
				}
			};
			// With one or two pictures only the first is shown, as one large image; with three or
			// more the first three are shown as thumbnails.
			if (bean.picurls.size() < 3) {
				holder.ivDisclosePic.setVisibility(View.VISIBLE);
				holder.llThreePic.setVisibility(View.GONE);

				holder.ivDisclosePic.setTag(0);
				holder.ivDisclosePic.setOnClickListener(myClick);

				PekingImageLoader.displayImage(bean.picurls.get(0), holder.ivDisclosePic, R.mipmap.ic_place_h);
			} else {
				holder.ivDisclosePic.setVisibility(View.GONE);
				holder.llThreePic.setVisibility(View.VISIBLE);

				PekingImageLoader.displayImage(bean.picurls.get(0), holder.ivPicOne, R.mipmap.ic_place_h);
				PekingImageLoader.displayImage(bean.picurls.get(1), holder.ivPicTwo, R.mipmap.ic_place_h);
				PekingImageLoader.displayImage(bean.picurls.get(2), holder.ivPicThree, R.mipmap.ic_place_h);

				holder.ivPicOne.setTag(0);
				holder.ivPicTwo.setTag(1);
				holder.ivPicThree.setTag(2);

				holder.ivPicOne.setOnClickListener(myClick);
				holder.ivPicTwo.setOnClickListener(myClick);
				holder.ivPicThree.setOnClickListener(myClick);
			}
		}

		holder.tvTimePast.setText(Utils.getPastTime(bean.cTime));

		initCheckBox(holder.cbFootPrint, bean, position);
	}

	private void initCheckBox(CheckBox cb, final FootPrintNews bean, final int position) {
		if (isDel) {
			cb.setVisibility(View.VISIBLE);

			// Cleared first so that restoring a recycled row's state does not fire the previous
			// row's listener and alter checkNews.
			cb.setOnCheckedChangeListener(null);

			cb.setChecked(checkArr.get(position));
		} else {
			cb.setVisibility(View.GONE);

		}
		// The listener is bound to this row's position and item, so a tick records both the state
		// and the item; an untick removes the item by equality.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkArr.put(position, isChecked);
				if (isChecked) {
					checkNews.add(bean);
				} else {
					checkNews.remove(bean);
				}
			}
		});
	}

	private class ViewHolder extends PekingViewHolder {
		private CheckBox cbFootPrint;
		private CircleImageView civAvatar;
		private TextView tvName;
		private TextView tvTitle;
		private TextView tvDesc;
		private ImageView ivDisclosePic;
		private LinearLayout llThreePic;
		private ImageView ivPicOne;
		private ImageView ivPicTwo;
		private ImageView ivPicThree;
		private TextView tvTimePast;
	}
}
