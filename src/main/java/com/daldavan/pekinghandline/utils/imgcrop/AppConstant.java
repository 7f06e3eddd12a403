/*
 * Three distinct int codes, 0, 1 and 2, for the image-crop package.
 */
package com.daldavan.pekinghandline.utils.imgcrop;

public class AppConstant {
	public static final int KITKAT_LESS = 0;
	public static final int KITKAT_ABOVE = 1;
	public static final int INTENT_CROP = 2;
}
