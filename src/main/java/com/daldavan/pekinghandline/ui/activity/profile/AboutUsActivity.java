/*
 * Shows a static about screen: sets up the inherited title bar through initAction with its own
 * title and a second label, then inflates the about layout and hands it to the base activity
 * through addToBase.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;

//关于我们

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "关于我们", "设置");
        View aboutUs = LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
        addToBase(aboutUs);
    }
}
