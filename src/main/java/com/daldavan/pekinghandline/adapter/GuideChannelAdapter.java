/*
 * Shows one checkbox per channel on a guide screen and keeps checkedChannels in step with the
 * ticks. The first three positions are always checked and disabled, and their items are flagged as
 * selected. The remaining rows mirror and update each item's selected flag, and add the item to
 * the list or remove it when the user toggles the box.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * File Name:GuideChannelAdapter.java<br>
 * Description: 引导页频道选择的适配器 <br>
 */
public class GuideChannelAdapter extends PekingBaseAdapter<Channel> {

	public GuideChannelAdapter(Context context, int layoutId, List<Channel> datas) {
		super(context, layoutId, datas);

		// The three fixed channels and those already marked selected start in the checked list,
		// so getCheckedChannels is right before any tap.
		for (int i = 0; i < datas.size(); i++) {
			if (i < 3 || datas.get(i).getSelected() == 1) {
				checkedChannels.add(datas.get(i));
			}
		}
	}

	public List<Channel> getCheckedChannels() {
		return checkedChannels;
	}

	private ViewHolder holder;
	private List<Channel> checkedChannels = new ArrayList<Channel>();

	@Override
	protected PekingViewHolder getHolder(View rowView) {
		holder = new ViewHolder();
		holder.cbCheckChannel = (CheckBox) rowView.findViewById(R.id.cbCheckChannel);
		return holder;
	}

	@Override
	protected void initData(final Channel bean, PekingViewHolder viewHolder, final int position) {
		holder = (ViewHolder) viewHolder;
		// Cleared before setChecked so that restoring a recycled row's state does not run the
		// previous item's listener and change checkedChannels.
		holder.cbCheckChannel.setOnCheckedChangeListener(null);
		holder.cbCheckChannel.setText(bean.getName());
		// 前三个频道固定选中，不可取消
		if (position < 3) {
			// The flag is forced to 1 here; the constructor put these channels in the list.
			bean.setSelected(1);
			holder.cbCheckChannel.setChecked(true);
			holder.cbCheckChannel.setEnabled(false);
		} else {
			// Re-enabled because a recycled box may come from one of the first three rows, where
			// it was disabled.
			holder.cbCheckChannel.setEnabled(true);

			if (bean.getSelected() == 1) {
				holder.cbCheckChannel.setChecked(true);
			} else {
				holder.cbCheckChannel.setChecked(false);
			}

			// Fires only on a real change, so an item is added once per tick and removed by
			// equality when unticked.
			holder.cbCheckChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						bean.setSelected(1);
						checkedChannels.add(bean);
					} else {
						bean.setSelected(0);
						checkedChannels.remove(bean);
					}
				}
			});
		}
	}

	private class ViewHolder extends PekingViewHolder {
		private CheckBox cbCheckChannel;
	}
}
