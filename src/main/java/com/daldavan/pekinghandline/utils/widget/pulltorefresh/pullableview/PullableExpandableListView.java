/*
 * Answers PullToRefreshLayout's pull checks for an expandable list with the layout's own top and
 * bottom tests.
 */
package com.daldavan.pekinghandline.utils.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;

/**
 * 可下拉刷新、上拉加载的 ExpandableListView
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullToRefreshLayout.isAtTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullToRefreshLayout.isAtBottom(this);
    }
}
