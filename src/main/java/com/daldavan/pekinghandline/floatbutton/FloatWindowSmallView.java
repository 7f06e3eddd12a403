/*
 * Draws the small floating button and lets the user drag it around the screen. Touch events move
 * the window through WindowManager.updateViewLayout using the params given to setParams; a tap
 * with little movement opens SearchActivity, while a real drag ends by sliding the window to the
 * nearer side edge, its top clamped between a band under the top bars and one above the bottom
 * tabs. Screen y values have the status bar height subtracted so they match window coordinates.
 */
package com.daldavan.pekinghandline.floatbutton;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.SearchActivity;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import java.lang.reflect.Field;

/**
 * 绘制小悬浮窗布局
 *
 */
public class FloatWindowSmallView extends LinearLayout {
    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;
    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;
    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;
    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;
    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams mParams;
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;
    /**
     * 记录悬浮按钮上头部的可移动范围
     */
    private final float topHeight;
    /**
     * 记录悬浮按钮下头部的可移动范围
     */
    private final float bottomHeight;
    /**
     * 记录手指按下时在小悬浮窗中的横坐标
     */
    private float xInView;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;
    /**
     * 记录手指按下时在小悬浮窗中的纵坐标
     */
    private float yInView;

    /**
     * Width and height come from the inflated layout's params and go into static fields shared by
     * all instances. topHeight is the action_bar plus horizontalScrollView_height dimensions;
     * bottomHeight, the lowest top y allowed, is display height minus view height, the tab_height
     * dimension and the status bar.
     */
    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        topHeight = ResLoader.getDimention(R.dimen.action_bar) + ResLoader.getDimention(R.dimen.horizontalScrollView_height);
        bottomHeight = windowManager.getDefaultDisplay().getHeight()-viewHeight- ResLoader.getDimention(R.dimen.tab_height) - getStatusBarHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Raw y is screen-absolute; subtracting the status bar keeps it in the same frame
                // as mParams.y.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                // Starting the current position at the down point makes a release without any move
                // measure zero distance, so it counts as a tap.
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Moves under 10 pixels on both axes count as a tap; for example a drift of 6 px
                // across and 9 px down opens the search screen instead of snapping.
                if (Math.abs(xDownInScreen - xInScreen) < 10 && Math.abs(yDownInScreen - yInScreen) < 10) {
                    onClick();
                } else {
                    Log.d("MotionEvent.ACTION_UP:", "onTouchEvent: ");

                    // Example: display width 1080 and viewWidth 120 give targetX 960; the button
                    // snaps right when mParams.x is above 480 and to x 0 otherwise. targetY is the
                    // dragged top, moved into the range from topHeight to bottomHeight.
                    float targetX = windowManager.getDefaultDisplay().getWidth() - viewWidth;
                    float targetY = yInScreen - yInView;
                    if (targetY < topHeight) targetY = topHeight;
                    else if (targetY > bottomHeight) targetY = bottomHeight;
                    if (mParams.x > targetX / 2) {
                        // Positions are computed in 101 steps through interpolate, with progress
                        // from 0.00 to 1.00, so the last one is the edge itself.
                        for (float i = 0; i <= 100; i++) {
                            mParams.x = (int) interpolate(i / 100, xInScreen - xInView, targetX);
                            mParams.y = (int) interpolate(i / 100, yInScreen - yInView, targetY);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    windowManager.updateViewLayout(FloatWindowSmallView.this, mParams);
                                }
                            });
                        }
                    } else {
                        // Same stepping as the right branch, but x ends at 0, the left edge.
                        for (float i = 0; i <= 100; i++) {
                            mParams.x = (int) interpolate(i / 100, (xInScreen - xInView), 0);
                            mParams.y = (int) interpolate(i / 100, yInScreen - yInView, targetY);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    windowManager.updateViewLayout(FloatWindowSmallView.this, mParams);
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param params 小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // Must be called before the first drag or release, since both write into these params; the
        // same object is kept and updated in place.
        mParams = params;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * 开启搜索窗口
     */
    private void onClick() {
        getContext().startActivity(new Intent(getContext(), SearchActivity.class).putExtra("listType", SearchActivity.MUST_READ));
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Zero means not yet read, so a failed lookup leaves it 0 and is retried on the next call;
        // any exception is only printed and 0 is returned.
        if (statusBarHeight == 0) {
            try {
                // The internal dimen class is read by reflection for the status_bar_height
                // resource id, which the app's Resources then turn into pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Linear interpolation: progress 0 returns start and 1 returns end. Example: progress 0.5, start
     * 100 and end 900 give 500.
     */
    private float interpolate(float progress,float start,float end){
        return (end - start) * progress + start;
    }
}
