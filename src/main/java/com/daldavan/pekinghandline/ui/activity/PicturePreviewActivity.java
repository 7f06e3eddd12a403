/*
 * Shows a swipeable gallery of the image URLs passed in the intent, starting at a given index,
 * with a position label such as 2/5. onCreate reads the extras and backs a ViewPager with the
 * inner adapter. It keeps the label in step through the page-change listener, plus one direct call
 * for the starting page. Each page is a new ImageView loaded from its URL, and tapping any page
 * closes the activity.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.utils.PekingImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：extras image_urls 图片地址列表，image_index 先显示第几张；点图片关闭
 */
public class PicturePreviewActivity extends BaseActivity {

    private List<String> urls;
    private TextView tvPictureIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(-1, null);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // A missing list becomes an empty one, so getCount and the label still work; the label
        // then reads 1/0.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // Inflated with no parent and handed to addToBase at the end, which places it in the base
        // layout.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_picture_preview, null);
        tvPictureIndex = (TextView) view.findViewById(R.id.tvPictureIndex);
        ViewPager vpPicture = (ViewPager) view.findViewById(R.id.vpPicture);
        vpPicture.setAdapter(new PictureAdapter());
        vpPicture.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        // setCurrentItem does not fire onPageSelected when the item is unchanged, as with index 0
        // on a new pager, so showIndex is also called directly.
        vpPicture.setCurrentItem(index);
        showIndex(index);
        addToBase(view);
    }

    private void showIndex(int position) {
        // position counts from zero, so the third of five images reads 3/5.
        tvPictureIndex.setText((position + 1) + "/" + urls.size());
    }

    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view for every page; destroyItem removes it, so no page view is reused.
            ImageView iv = new ImageView(PicturePreviewActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            PekingImageLoader.displayImage(urls.get(position), iv, R.mipmap.ic_place_h);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
