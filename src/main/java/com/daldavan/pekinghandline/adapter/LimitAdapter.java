/*
 * Shows up to five restriction entries, one per weekday starting with Monday, and colours the
 * entry whose day number matches the selected day.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import java.util.List;

/**
 * 限行列表的适配器  列表内容按周一到周五显示  getObj() 对应的那一天高亮显示
 */
public class LimitAdapter extends PekingBaseAdapter<String> {

    private ViewHolder holder;

    /**
     * initData compares getObj() with one-based day numbers in string form, such as "1" for
     * Monday.
     */
    public LimitAdapter(Context context, int layoutID, List<String> list, String selectDay) {
        super(context, layoutID, list, selectDay);
    }

    @Override
    protected PekingViewHolder getHolder(View convertView) {
        holder = new ViewHolder();
        holder.tvLimit = (TextView) convertView.findViewById(R.id.tvLimit);
        return holder;
    }

    @Override
    protected void initData(String s, PekingViewHolder pekingViewHolder, int position) {
        holder = (ViewHolder) pekingViewHolder;
        String show = "";
        // Positions 0 to 4 map to Monday through Friday; any later position gets no prefix and
        // shows its string alone.
        switch (position) {
            case 0:
                show = "周一 ";
                break;
            case 1:
                show = "周二 ";
                break;
            case 2:
                show = "周三 ";
                break;
            case 3:
                show = "周四 ";
                break;
            case 4:
                show = "周五 ";
                break;
        }

        holder.tvLimit.setText(show + s);
        // Because day numbers are one-based, a getObj() of "3" highlights position 2, the
        // Wednesday row; the other rows get the normal text colour.
        holder.tvLimit.setTextColor(getObj().equals("" + (position + 1)) ? ResLoader.getColor(R.color.tab_sel) : ResLoader.getColor(R.color.text_black));
    }

    private class ViewHolder extends PekingViewHolder {
        private TextView tvLimit;
    }
}
