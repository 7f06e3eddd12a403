/*
 * Draws five rows with the current item in the middle row, and lines above and below that row.
 */
package com.daldavan.pekinghandline.utils.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖直的滚轮，当前项在中间一行，上下各显示两项
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 5;
    private final Paint linePaint = new Paint();
    private View itemView;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected int getItemHeight() {
        // At least 1, since AbstractWheel divides by this; e.g. a 250 px tall view gives 50 px
        // rows.
        return Math.max(getHeight() / VISIBLE_ITEMS, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            // Rows 0 to 4 show items current - 2 to current + 2; indexes outside the adapter get
            // its empty item.
            int index = currentItem + row - VISIBLE_ITEMS / 2;
            // One view is passed back as convertView for every row, so each row measures and lays
            // it out again before drawing.
            itemView = index >= 0 && index < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(index, itemView, null) : viewAdapter.getEmptyItem(itemView, null);
            itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            itemView.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, row * itemHeight);
            itemView.draw(canvas);
            canvas.restore();
        }
        // With 50 px rows the lines fall at 100 and 150, framing row 2.
        int middle = VISIBLE_ITEMS / 2 * itemHeight;
        canvas.drawLine(0, middle, getWidth(), middle, linePaint);
        canvas.drawLine(0, middle + itemHeight, getWidth(), middle + itemHeight, linePaint);
    }
}
