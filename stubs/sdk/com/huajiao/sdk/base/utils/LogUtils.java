/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. Its logger.
 */
package com.huajiao.sdk.base.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, Object... messages) {
        StringBuilder text = new StringBuilder();
        for (Object message : messages) {
            text.append(message);
        }
        Log.d(tag, text.toString());
    }
}
