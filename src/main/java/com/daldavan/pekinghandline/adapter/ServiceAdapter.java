/*
 * Binds a list of TagsBean entries to list rows, each showing the entry's name in a TextView and
 * loading its image URL into an ImageView through the shared ImageLoader. Rows come from the
 * layout id given to the constructor, and their two views are looked up once and kept in a
 * ServiceViewHolder stored as the row's tag, so recycled rows skip the lookups.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.server.ServiceModel.BodyBean.TagsBean;
import com.daldavan.pekinghandline.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    private final LayoutInflater          inflater;
    private final int                     resId;
    private       List<TagsBean> tagsBeanList;

    public ServiceAdapter(Context context, int resId, List<TagsBean> tagsBeens) {
        this.inflater = LayoutInflater.from(context);
        this.resId = resId;
        this.tagsBeanList = tagsBeens;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested and getView never reads it.
        return tagsBeanList == null ? 0 : tagsBeanList.size();
    }

    @Override
    public TagsBean getItem(int position) {
        return tagsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;
        if (convertView == null) {
            // The holder is created only with a newly inflated row; a recycled convertView already
            // carries one in its tag from this branch.
            convertView = inflater.inflate(resId, null);
            holder = new ServiceViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_service);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_item_service);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        holder.tvName.setText(tagsBeanList.get(position).getName());
        ImageLoader.getInstance().displayImage(tagsBeanList.get(position).getImages(),
                holder.ivShow, Utils.getImageOptions(0),
                null);
        return convertView;
    }

    public class  ServiceViewHolder{
        public ImageView ivShow;
        public TextView tvName;
    }
}
