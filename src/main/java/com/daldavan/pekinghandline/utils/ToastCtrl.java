/*
 * Shows two kinds of toast from one shared instance: a centered toast with an optional icon, and a
 * top-anchored toast whose window animation is swapped by reflection. Each kind reuses one Toast
 * object held in a field, so every call swaps in a newly inflated view on that same toast rather
 * than building a new one. cancelTopToast affects only the top toast. Errors are caught and
 * printed, so a failed call shows nothing and never throws to the caller.
 */
package com.daldavan.pekinghandline.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;

import java.lang.reflect.Field;

public class ToastCtrl {
    /**
     * Built with the application context when the single instance is first created, so
     * PekingApplication must already supply that context before the first getInstance call.
     */
    private Toast toast = new Toast(PekingApplication.getPekingAppContext());

    private Toast styleTost = new Toast(
            PekingApplication.getPekingAppContext());

    // 获取单例对象
    public static ToastCtrl getInstance() {
        return ToastCtrlFactory.instance;
    }

    /**
     * The holder class is initialised only on first access, and JVM class initialisation runs
     * once, so getInstance creates exactly one instance even under concurrent first calls.
     */
    private static class ToastCtrlFactory {
        private static ToastCtrl instance = new ToastCtrl();
    }

    public void showToast(int imgResId,String content) {
        showToast(imgResId, content, Toast.LENGTH_SHORT);
    }
    public void showToast(int imgResId, String content, int duration) {
        try {
            LayoutInflater inflater = LayoutInflater
                    .from(PekingApplication.getPekingAppContext());
            View layout = inflater.inflate(R.layout.toast, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            // An id of 0 means no icon: the image view keeps whatever visibility the layout gives
            // it.
            if(imgResId!=0){
                ImageView mImageView = (ImageView)layout.findViewById(R.id.mImageView);
                mImageView.setImageResource(imgResId);
                mImageView.setVisibility(View.VISIBLE);
            }
            text.setText(content);
            toast.setGravity(Gravity.CENTER,
                    0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTopToast(String content, int styleId) {
        try {
            LayoutInflater inflater = LayoutInflater
                    .from(PekingApplication.getPekingAppContext());
            View layout = inflater.inflate(R.layout.style_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(content);

            try {
                // Sets the text width from the first value of Utils.getDensity for the first
                // activity in BaseActivity.acts; if that fails, for example when the list is
                // empty, the layout's own width stays and the toast is still shown.
                text.getLayoutParams().width = (int) Utils.getDensity(BaseActivity.acts.get(0))[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Anchored to the top and pushed down by 90 dp, converted to pixels by Utils.dip2px.
            styleTost.setGravity(Gravity.TOP, 0,
                    Utils.dip2px(90));
            styleTost.setDuration(Toast.LENGTH_SHORT);
            styleTost.setView(layout);

            // 通过反射修改 Toast 窗口的动画样式
            try {
                // Reads the platform toast's private mTN and its mParams. If either field is
                // missing the exception is caught here and the toast keeps its default animation.
                Object mTN = getField(styleTost, "mTN");
                if (mTN != null) {
                    Object mParams = getField(mTN, "mParams");
                    if (mParams != null
                            && mParams instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                        params.windowAnimations = styleId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            styleTost.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelTopToast() {
        try {
            styleTost.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks only at fields declared on the object's runtime class, not inherited ones, and throws
     * NoSuchFieldException when the name is absent.
     */
    private static Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        Object out = null;
        if (field != null) {
            field.setAccessible(true);
            out = field.get(object);
        }
        return out;
    }
}
