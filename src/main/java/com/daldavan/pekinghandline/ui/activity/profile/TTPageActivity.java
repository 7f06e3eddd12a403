/*
 * One layout serves two screens, chosen by the "type" extra: 1 shows the headline cover page
 * titled from settings, and 2 shows the points-mall image titled from the profile tab.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;

public class TTPageActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_tt_page, null);
        View llPage = contentView.findViewById(R.id.ll_tt_page);
        View ivWebshop = contentView.findViewById(R.id.iv_webshop_temp);
        // A missing extra gives 0, which matches neither case, so initAction is skipped and both
        // views keep their layout visibility.
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                initAction(1, "头条封面", "设置");
                llPage.setVisibility(View.VISIBLE);
                ivWebshop.setVisibility(View.GONE);
                break;
            case 2:
                initAction(1, "积分商城", "我的");
                llPage.setVisibility(View.GONE);
                ivWebshop.setVisibility(View.VISIBLE);
                break;
        }
        // Attached after the visibility switch, so the chosen view is set before the layout is
        // added.
        addToBase(contentView);
    }
}
