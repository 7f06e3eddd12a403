/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. The result of signing in; 0 is success.
 */
package com.huajiao.sdk.login;

public interface LoginListener {
    void onLoginResult(int resultCode);
}
