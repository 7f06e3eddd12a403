/*
 * Stand-in for the JPush SDK (not served by any registry here). Push itself needs the vendor's
 * servers, so this only keeps what the app sets: the alias, answered to its callback, and whether
 * push is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    private static boolean pushStopped;
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, alias, null);
                }
            }
        });
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }
}
