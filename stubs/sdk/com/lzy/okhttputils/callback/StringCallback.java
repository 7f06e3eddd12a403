/*
 * Stand-in for lzy's okhttputils: the callback of a request whose answer is read as text.
 */
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(String s, Exception e) {
    }
}
