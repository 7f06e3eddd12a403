/*
 * Shows the user agreement by loading the HttpApiContants.PROTOCOL address into a WebView that
 * sits inside the base activity's layout.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;

public class ProtocolActivity extends BaseActivity {
    private WebView wvProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "用户协议", "设置");

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_protocol, null);
        wvProtocol = (WebView) contentView.findViewById(R.id.wvProtocol);

        addToBase(contentView);

        // The load starts only after the view is attached by addToBase, and the WebView keeps its
        // default settings because none are changed here.
        wvProtocol.loadUrl(HttpApiContants.PROTOCOL);
    }
}
