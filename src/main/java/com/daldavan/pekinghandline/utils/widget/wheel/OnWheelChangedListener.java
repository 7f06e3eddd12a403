/*
 * Callback given the wheel whose value changed, with its old and new values.
 */
package com.daldavan.pekinghandline.utils.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
