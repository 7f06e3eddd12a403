/*
 * Paired callbacks for the start and the end of a wheel's scrolling.
 */
package com.daldavan.pekinghandline.utils.widget.wheel;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(AbstractWheel wheel);
	
	void onScrollingFinished(AbstractWheel wheel);
}
