/*
 * Lets a user reorder a channel grid by long-pressing an item and releasing it over another one;
 * the first three positions can be neither picked up nor dropped onto. The long-click listener
 * records the picked position and view and dims the view. onTouchEvent then takes the gesture
 * until it ends and, on a valid drop, calls the DragAdapter's move.
 */
package com.daldavan.pekinghandline.utils.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.daldavan.pekinghandline.utils.widget.gridview.adapter.DragAdapter;

/**
 * 我的频道：长按一个频道拖到另一个位置松开即调整顺序，前三个频道不动；点击照常
 */
public class DragGrid extends OtherGridView {

    private static final int FIXED_COUNT = 3;
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves a long press on a fixed item unconsumed, so no drag
                // starts.
                if (position < FIXED_COUNT) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.5f);
                // Keeps a scrolling parent from taking the rest of the drag gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            dragView.setAlpha(1f);
            // A drop outside every item gives INVALID_POSITION, which is below FIXED_COUNT, so
            // nothing moves; e.g. dropping item 5 onto item 3 calls move(5, 3).
            if (action == MotionEvent.ACTION_UP && target >= FIXED_COUNT && target != dragPosition) {
                ((DragAdapter) getAdapter()).move(dragPosition, target);
            }
            dragPosition = INVALID_POSITION;
            setPressed(false);
        }
        return true;
    }
}
