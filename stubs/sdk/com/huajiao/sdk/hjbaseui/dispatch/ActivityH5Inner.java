/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. Its in-app web page, which cannot be shown here.
 */
package com.huajiao.sdk.hjbaseui.dispatch;

import android.content.Context;
import android.util.Log;

public class ActivityH5Inner {

    public static void a(Context context, String url, String title) {
        Log.i("HJSDK", "web page " + title + ": " + url);
    }
}
