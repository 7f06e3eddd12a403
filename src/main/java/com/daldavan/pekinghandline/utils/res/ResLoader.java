/*
 * Static resource lookups that all go through the application context from PekingApplication, so
 * callers need no Context of their own. Colors and drawables go through ContextCompat, which works
 * across API levels.
 */
package com.daldavan.pekinghandline.utils.res;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.daldavan.pekinghandline.PekingApplication;

/**
 * 通过 Application 的 Context 读取资源
 */
public class ResLoader {

    private ResLoader() {
    }

    public static String getString(int resId) {
        return PekingApplication.getPekingAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(PekingApplication.getPekingAppContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(PekingApplication.getPekingAppContext(), resId);
    }

    public static String[] getStringArray(int resId) {
        return PekingApplication.getPekingAppContext().getResources().getStringArray(resId);
    }

    public static float getDimention(int resId) {
        return PekingApplication.getPekingAppContext().getResources().getDimension(resId);
    }
}
