/*
 * Callback given the wheel and the index of the clicked item.
 */
package com.daldavan.pekinghandline.utils.widget.wheel;

public interface OnWheelClickedListener {

	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
