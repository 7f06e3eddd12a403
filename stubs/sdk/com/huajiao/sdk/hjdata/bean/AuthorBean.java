/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. The broadcaster of a live.
 */
package com.huajiao.sdk.hjdata.bean;

public class AuthorBean {
    private final String uid;

    public AuthorBean(String uid) {
        this.uid = uid;
    }

    public String getFirstRowDes() {
        return uid;
    }
}
