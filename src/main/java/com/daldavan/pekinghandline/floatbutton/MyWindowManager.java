/*
 * Keeps at most one small floating window, held in a static field. createSmallWindow builds the
 * view and its overlay layout params and adds it through the application context's WindowManager.
 * Calling it again while a window exists does nothing. removeSmallWindow takes the window off and
 * clears the field, and isWindowShowing reports whether the field is set.
 */
package com.daldavan.pekinghandline.floatbutton;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 管理小悬浮窗的创建和移除，都通过 Application 的 WindowManager
 */
public class MyWindowManager {

    /**
     * Non-null from the moment the window is added until removeSmallWindow clears it.
     */
    private static volatile FloatWindowSmallView smallWindow;

    private MyWindowManager() {
    }

    /**
     * 创建小悬浮窗，初始位置在屏幕右侧中间
     */
    public static void createSmallWindow(Context context) {
        if (smallWindow != null) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        FloatWindowSmallView view = new FloatWindowSmallView(context.getApplicationContext());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // The window never takes focus, and touches outside it pass through to the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = FloatWindowSmallView.viewWidth;
        params.height = FloatWindowSmallView.viewHeight;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner. On a 1080x1920
        // screen, a view 100 wide sits at x 980, flush with the right edge, and at y 960.
        params.x = windowManager.getDefaultDisplay().getWidth() - FloatWindowSmallView.viewWidth;
        params.y = windowManager.getDefaultDisplay().getHeight() / 2;
        view.setParams(params);
        windowManager.addView(view, params);
        smallWindow = view;
    }

    /**
     * 移除小悬浮窗
     */
    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static boolean isWindowShowing() {
        return smallWindow != null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
