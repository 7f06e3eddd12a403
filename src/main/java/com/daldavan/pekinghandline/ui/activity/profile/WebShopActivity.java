/*
 * Shows a web page in a WebView, taking the address either from the server (shop mode, type 0, the
 * default) or from a "url" intent extra (any other type). onCreate reads the type first, because
 * it decides both the title bar text and where the URL comes from. init builds the WebView and
 * opens a progress dialog; in-page navigation reopens the dialog and each finished page closes it.
 * In shop mode getResponse posts a request with this activity as the callback, and onSuccess loads
 * the returned "url" only when the response head reports error_code 0.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import org.json.JSONObject;

/**
 * 商城
 */

public class WebShopActivity extends BaseActivity {

    private WebView wvPage;

    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, so the activity falls back to shop mode.
        type = getIntent().getIntExtra("type",0);
        // init assigns wvPage, so it must run before either branch calls loadUrl on it.
        init();
        if (type == 0) {
            initAction(1, "积分商城", ResLoader.getString(R.string.profile));
            getResponse();
        } else {
            initAction(1, "", "手气");
            // A missing "url" extra makes getStringExtra return null.
            wvPage.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_web, null);
        wvPage = (WebView) view.findViewById(R.id.wvPage);
        addToBase(view);
        // The dialog opens before any load starts and is closed by onPageFinished below.
        showProgressDialog();
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = wvPage.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // When online the normal cache rules apply; when offline cached pages are used even if
        // stale, and the network is tried only if nothing is cached.
        settings.setCacheMode(Utils.isNetworkConnected() ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The database and application cache share one directory path.
        String dbPath = Contants.APP_DB_CACHE_DIRNAME;
        wvPage.getSettings().setDatabasePath(dbPath);
        wvPage.getSettings().setAppCachePath(dbPath);
        settings.setAppCacheEnabled(true);

        wvPage.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The guard limits the printed description to API level 23 (M) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    System.out.println(error.getDescription());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the page follows is loaded in this same WebView. Returning true marks
                // the URL as handled here, so no other app is asked to open it; a null URL is
                // consumed without loading anything.
                showProgressDialog();
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }

        });
        wvPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                {
                    // An empty full-size FrameLayout is shown while a video is loading.
                    FrameLayout frameLayout = new FrameLayout(WebShopActivity.this);
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Each JavaScript alert is confirmed at once and no dialog appears, because
                // returning true marks it handled; page scripts carry on without the user.
                result.confirm();
                return true;
            }
        });
    }


    private void getResponse(){
        // Request code 0 comes back as the type argument of onSuccess.
        OKHttpClient.doPost(HttpApiContants.GET_SHOP_URL, new BaseModel(new Body()), this, 0);
    }

    @Override
    public void onSuccess(String response,int type) {
        super.onSuccess(response, type);
        try {
            // A missing "head", "body" or "url" key throws inside the try, so the stack trace is
            // printed and no page is loaded; a non-zero error_code also loads nothing.
            int errcode = Utils.toJson(response).getJSONObject("head")
                    .getInt("error_code");
            if (errcode == 0) {
                JSONObject json = Utils.toJson(response).getJSONObject("body");
                wvPage.loadUrl(json.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
