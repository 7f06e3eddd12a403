/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. The answer to an asynchronous call.
 */
package com.huajiao.sdk.hjbase.env;

public interface PartnerResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int errno, String error);
}
