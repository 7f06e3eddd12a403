/*
 * Calls a listener once when the user drags down by more than the touch slop while the list is
 * already at its top, and ignores further drags until onDropDownComplete. Every event is still
 * passed to ListView, so normal scrolling keeps working.
 */
package com.daldavan.pekinghandline.utils.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 聊天记录列表：在顶部下拉时回调 onDropDown 加载更早的消息，加载后 setOffset 保持原来的第一条可见
 */
public class DropDownListView extends ListView {

    public interface OnDropDownListener {
        void onDropDown();
    }

    private final int touchSlop;
    private OnDropDownListener onDropDownListener;
    private float downY;
    private boolean dropping;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        onDropDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dropping && ev.getY() - downY > touchSlop && PullToRefreshLayout.isAtTop(this)
                        && onDropDownListener != null) {
                    dropping = true;
                    onDropDownListener.onDropDown();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @param offset 新加到顶部的条数
     */
    public void setOffset(int offset) {
        // After n rows are added above, the old first row sits at index n; e.g. 20 older messages
        // give setSelection(20).
        setSelection(offset);
    }

    public void onDropDownComplete() {
        dropping = false;
        // Float.MAX_VALUE makes y - downY negative until the next ACTION_DOWN, so the gesture
        // still in progress cannot fire again.
        downY = Float.MAX_VALUE;
    }
}
