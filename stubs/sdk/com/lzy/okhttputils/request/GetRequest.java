/*
 * Stand-in for lzy's okhttputils: a plain GET.
 */
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }
}
