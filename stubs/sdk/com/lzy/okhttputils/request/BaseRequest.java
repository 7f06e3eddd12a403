/*
 * Stand-in for lzy's okhttputils: the part every request shares. It runs the okhttp3 call
 * asynchronously and delivers onSuccess or onError, then always onAfter, on the main thread.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;

    BaseRequest(String url) {
        this.url = url;
    }

    abstract Request buildRequest();

    /**
     * The library's execute first calls the callback's onBefore and can answer from its cache;
     * this stub does neither and always goes straight to the network.
     */
    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(utils, callback, call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(utils, callback, call, response, body, null);
                    } else {
                        deliver(utils, callback, call, response, null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(utils, callback, call, response, null, e);
                }
            }
        });
    }

    private static void deliver(OkHttpUtils utils, final StringCallback callback, final Call call,
                                final Response response, final String body, final Exception error) {
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(body, call, response);
                } else {
                    callback.onError(call, response, error);
                }
                callback.onAfter(body, error);
            }
        });
    }
}
