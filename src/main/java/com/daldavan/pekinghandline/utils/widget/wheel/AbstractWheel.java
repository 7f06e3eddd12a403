/*
 * Base of a wheel that shows one current item of a WheelViewAdapter and moves it by whole items as
 * the finger drags vertically. Each change of currentItem here goes through setCurrentItem. That
 * method clamps the index to the adapter's range and notifies the changing listeners only when the
 * value actually changes. Subclasses supply the item height and the drawing.
 */
package com.daldavan.pekinghandline.utils.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldavan.pekinghandline.utils.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示适配器的条目，拖动一格换一项；当前项改变时（拖动或 setCurrentItem）通知 OnWheelChangedListener
 */
public abstract class AbstractWheel extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clamps again after the data changes; e.g. shrinking from 10 items to 4 while item 7
            // is current moves to item 3 and notifies the listeners.
            setCurrentItem(currentItem);
            invalidate();
        }
    };
    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    private float lastY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 一项的高度，像素
     */
    protected abstract int getItemHeight();

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        setCurrentItem(currentItem);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的值取最近的一项
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // With no adapter or no items, count - 1 is -1, so the result is 0.
        int newItem = Math.max(0, Math.min(index, count - 1));
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, newItem);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, so only whole items count; dragging up 250 px
                // with 100 px items gives 2 steps forward.
                int steps = (int) ((lastY - event.getY()) / getItemHeight());
                if (steps != 0) {
                    // Only the distance used is taken off, so the leftover 50 px counts toward the
                    // next step.
                    lastY -= steps * getItemHeight();
                    setCurrentItem(currentItem + steps);
                }
                break;
        }
        return true;
    }
}
