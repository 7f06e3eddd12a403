/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. A push from the live service.
 */
package com.huajiao.sdk.imchat.push.callback;

public interface PushCallback {
    void onPush(int what, Object obj);
}
