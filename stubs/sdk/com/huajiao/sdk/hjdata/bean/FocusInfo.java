/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. A live feed and what playing it needs.
 */
package com.huajiao.sdk.hjdata.bean;

import android.os.Bundle;

public class FocusInfo {
    public AuthorBean author;
    private final Bundle content;

    public FocusInfo(AuthorBean author, Bundle content) {
        this.author = author;
        this.content = content;
    }

    public Bundle getContentBundle() {
        return content;
    }
}
