/*
 * Shows six card images. Tapping any of them asks the server for a lucky-draw link and opens it in
 * WebShopActivity. Every tap sends the same empty-body request with id 0. onSuccess then either
 * starts WebShopActivity with type 1 and the returned link, or shows the server's error message.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.ui.activity.profile.WebShopActivity;
import com.daldavan.pekinghandline.utils.ToastCtrl;

import org.json.JSONObject;

/**
 * 手气活动
 */
public class CardPlayingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "手气", "首页");
        init();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_card_playing, null);
        // All six cards share one listener, so which card is tapped does not change the request.
        view.findViewById(R.id.ivOne).setOnClickListener(myClick);
        view.findViewById(R.id.ivTwo).setOnClickListener(myClick);
        view.findViewById(R.id.ivThree).setOnClickListener(myClick);
        view.findViewById(R.id.ivFour).setOnClickListener(myClick);
        view.findViewById(R.id.ivFive).setOnClickListener(myClick);
        view.findViewById(R.id.ivSix).setOnClickListener(myClick);
        addToBase(view);
    }

    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog();
            OKHttpClient.doPost(HttpApiContants.GET_LUCKY, new BaseModel(new Body()), CardPlayingActivity.this, 0);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the base action-bar clicks arrive here; card clicks go to myClick.
        super.onClick(v);
    }

    @Override
    public void onSuccess(String result, int id) {
        super.onSuccess(result, id);
        try {
            // Dismissed before any parsing, so the dialog also closes when the reply is malformed.
            dismissProgressDialog();
            JSONObject head = new JSONObject(result).getJSONObject("head");
            if (head.getInt("error_code") == 0) {
                JSONObject body = new JSONObject(result).getJSONObject("body");
                // A missing body or link throws and is caught below, so nothing opens in that
                // case.
                startActivity(new Intent(this, WebShopActivity.class)
                        .putExtra("type", 1)
                        .putExtra("url", body.getString("link")));
            } else {
                ToastCtrl.getInstance().showToast(0, head.getString("error_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
