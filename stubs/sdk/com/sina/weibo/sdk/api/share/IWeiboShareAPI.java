/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here), a sign-in and share service
 * that cannot be had: with no Weibo client on this machine, sign-in ends in the listener's
 * exception and sharing in its cancel, on the main thread.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener listener);
}
