/*
 * Stand-in for lzy's okhttputils: a POST whose body is the JSON text given to upJson.
 */
package com.lzy.okhttputils.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    Request buildRequest() {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }
}
