/*
 * Contract that takes touch events, reports gestures to an OnGestureListener and tells whether a
 * scale gesture is in progress.
 */
package com.daldavan.pekinghandline.utils.widget.picutils.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent event);

    void setOnGestureListener(OnGestureListener listener);

    boolean isScaling();
}
