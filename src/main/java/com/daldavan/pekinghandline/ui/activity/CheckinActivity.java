/*
 * Shows the check-in image from the "link" extra. One second after setup it hides ivPic and runs a
 * two-second fade-out on it.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.daldavan.pekinghandline.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CheckinActivity extends BaseActivity {

    private ImageView ivCheckinPic;
    private String link;
    private ImageView ivPic;
    private AlphaAnimation alphaAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = getIntent().getStringExtra("link");
        initAction(1, "签到", "首页");
        init();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_checkin, null);
        ivCheckinPic = (ImageView) view.findViewById(R.id.ivCheckinPic);
        ivPic = (ImageView) view.findViewById(R.id.ivPic);

        ImageLoader.getInstance().displayImage(link, ivCheckinPic);
        addToBase(view);

        // After a 1000 ms delay, ivPic is set to GONE and then given a 2000 ms alpha animation
        // from 1 to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(2000);
                ivPic.setVisibility(View.GONE);
                ivPic.startAnimation(alphaAnimation);

            }
        },1000);
    }

    /**
     * No extra handling; the response is passed to the base class only.
     */
    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);

    }
}
