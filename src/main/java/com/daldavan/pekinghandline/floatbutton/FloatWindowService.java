/*
 * Keeps the small floating window in step with whether this app is in the foreground. A Timer
 * polls every 500 ms on its own thread, checks isRunning and MyWindowManager.isWindowShowing, and
 * posts create or remove calls to a Handler so the window work happens on the thread that built
 * the service. Stopping the service removes the window and cancels the timer.
 */
package com.daldavan.pekinghandline.floatbutton;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    private static final String TAG = "FloatWindowService";

    private Timer timer;
    /**
     * Created with the service object, so it is bound to the main thread's looper and everything
     * posted to it runs there rather than on the Timer thread.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start requests reach here again; the null check keeps a single timer, so
        // polling stays at one check per 500 ms.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted like the timer's calls, so removal runs on the handler's thread after any create
        // or remove already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyWindowManager.removeSmallWindow(getApplicationContext());
            }
        });
        timer.cancel();
        timer = null;
    }

    /**
     * Before Lollipop, compares the package of the top activity in the most recent task with this
     * app's package. From Lollipop on, scans running processes for one named like the package with
     * IMPORTANCE_FOREGROUND; a null process list yields false.
     */
    private boolean isRunning() {
        boolean isRunning = false;
        String packageName = getPackageName();
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
            isRunning = packageName.equals(rti.get(0).topActivity.getPackageName());
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                    if (processInfo.processName.equals(packageName)) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            Log.d(TAG, "isRunning: is true");
                            isRunning = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRunning;
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            //应用处于前台并且没有悬浮窗显示，则创建悬浮窗；应用不在前台时移除悬浮窗
            if (isRunning() && !MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyWindowManager.createSmallWindow(getApplicationContext());

                    }
                });

            } else if (!isRunning() && MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                    }
                });
            }
            // isRunning and isWindowShowing are read again just for the log, so the logged values
            // are fresh reads and may differ from those tested above.
            Log.d(TAG, "run: isRunning==" + isRunning() + "----" + "MyWindowManager.isWindowShowing==" + MyWindowManager.isWindowShowing());
        }

    }
}
