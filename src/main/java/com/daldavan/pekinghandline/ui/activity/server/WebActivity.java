/*
 * Opens a service web page through WebShopActivity, setting the type extra to 1 before
 * super.onCreate runs. It then takes the bar title from the title extra and uses the server string
 * as the back label.
 */
package com.daldavan.pekinghandline.ui.activity.server;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.profile.WebShopActivity;
import com.daldavan.pekinghandline.utils.res.ResLoader;

/**
 * 服务网页：extras url，title
 */
public class WebActivity extends WebShopActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("type", 1);
        super.onCreate(savedInstanceState);
        initAction(1, getIntent().getStringExtra("title"), ResLoader.getString(R.string.server));
    }
}
