/*
 * Fills a grid of picked image files, where each file cell shows its image with a clear button and
 * one trailing cell can show an add button. Removing a file edits the shared list in place and
 * redraws the grid; the add button calls show on the owning DiscloseFragment's choosePic.
 */
package com.daldavan.pekinghandline.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.fragment.DiscloseFragment;
import com.daldavan.pekinghandline.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Description: 上传图片 / 投诉 GridView 对应的 adpater
 */
public class UploadDiscloseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<File>      list;//用于存放上传 / 删除的图片
    private DiscloseFragment fragment;

    public UploadDiscloseAdapter(DiscloseFragment fragment, List<File> list) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.list = list;
    }


    @Override
    public int getCount() {
        // Empty list: 2 cells, cell 0 blank and cell 1 the add button. One file: cell 0 the file,
        // cell 1 add. Two files: 3 cells, the last one add. Three or more: 3 cells, all files, so
        // no add button.
        return list.size() == 0 || list.size() == 1 ? 2 : 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    private class ViewHolder {
        private ImageView ivUpload;
        private ImageView ivClear;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item_disclose, null);
            holder = new ViewHolder();

            holder.ivUpload = (ImageView) convertView.findViewById(R.id.ivUpload);
            holder.ivClear = (ImageView) convertView.findViewById(R.id.ivClear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position >= list.size()) {//当前的position对应数据库中不存在数据源，表明此时已经达到 GridView 的最后一项
            // Only reached with an empty list, whose first cell is left blank so the add button
            // sits in the second.
            if (position == 0) {
                holder.ivClear.setVisibility(View.GONE);
                holder.ivUpload.setVisibility(View.GONE);
            } else { //当前的position位置上 既不是 0，又大于数据库的长度
                holder.ivClear.setVisibility(View.GONE);
                holder.ivUpload.setVisibility(View.VISIBLE);

                holder.ivUpload.setImageResource(R.mipmap.addpicturesend);
                holder.ivUpload.setEnabled(true);

                holder.ivUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.choosePic.show();
                    }
                });
            }

        }else {
            holder.ivUpload.setVisibility(View.VISIBLE);
            //在这里使用 Uri 加载本地图片
            ImageLoader.getInstance().displayImage(Uri.fromFile(list.get(position)).toString(),
                    holder.ivUpload,
                    Utils.getImageOptions(R.mipmap.ic_place_h));
            // A recycled cell may still hold the add listener on ivUpload; disabling it keeps that
            // listener from firing on a file cell.
            holder.ivUpload.setEnabled(false);

            holder.ivClear.setVisibility(View.VISIBLE);
            holder.ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener captured the cell's position when bound; removing that index
                    // shifts later files down one, and notifyDataSetChanged rebinds every cell
                    // with fresh positions.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
}
