/*
 * Pages through a fixed list of prebuilt views. instantiateItem attaches the view at a position
 * and returns that same view as the page key, isViewFromObject matches keys by identity, and
 * destroyItem detaches the view again. setPrimaryItem records the page the ViewPager treats as
 * current.
 */
package com.daldavan.pekinghandline.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页频道的 ViewPager 适配器，每个频道一页
 */
public class HomePagerAdapter extends PagerAdapter {

    private List<View> views;
    private View primaryItem;

    public HomePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = (View) object;
    }

    /**
     * 当前显示的那一页
     */
    public View getPrimaryItem() {
        // Null until the ViewPager first calls setPrimaryItem.
        return primaryItem;
    }
}
