/*
 * Wraps a request body: the constructor builds head from RequestHeaderUtils with the application
 * context and keeps the caller's body beside it.
 */
package com.daldavan.pekinghandline.http.model;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.http.utils.RequestHeaderUtils;

/**
 * 请求体 {"head":{...},"body":{...}}，head 由 RequestHeaderUtils 生成
 */
public class BaseModel {

    private Head head;
    private Body body;

    public BaseModel(Body body) {
        this.head = RequestHeaderUtils.getHead(PekingApplication.getPekingAppContext());
        this.body = body;
    }
}
