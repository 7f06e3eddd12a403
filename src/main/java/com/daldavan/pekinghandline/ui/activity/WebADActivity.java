/*
 * Shows an ad or video page through WebShopActivity in its type-1 mode. The type extra is written
 * before super.onCreate so it is already in place when the parent runs. On finish, HomeActivity is
 * started first unless the page was opened from home.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.profile.WebShopActivity;
import com.daldavan.pekinghandline.utils.res.ResLoader;

/**
 * 广告和视频页：extras url，fromHome（从首页打开为 true）。从开屏打开的，离开时进入首页
 */
public class WebADActivity extends WebShopActivity {

    private boolean fromHome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("type", 1);
        super.onCreate(savedInstanceState);
        fromHome = getIntent().getBooleanExtra("fromHome", false);
        // The back label reads the home string only when the page was opened from home; otherwise
        // it is empty.
        initAction(1, "", fromHome ? ResLoader.getString(R.string.home) : "");
    }

    @Override
    public void finish() {
        if (!fromHome) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        super.finish();
    }
}
