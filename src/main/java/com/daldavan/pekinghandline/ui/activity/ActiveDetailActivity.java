/*
 * Shows one free activity's detail page in a WebView and lets the user favourite it, share it and
 * sign up for it. The FreeActive passed in the intent supplies the id, the links and the close
 * time. onCreate builds the action bar, the sign-up dialog and the WebView, then loads the detail
 * link and fires two requests. Every HTTP reply comes back through onSuccess with a request id: 0
 * loads the favourite state, 1 the stored sign-up details, 2 toggles the favourite and 3 submits
 * the sign-up. optMoodCollect carries the favourite state between those calls.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.ActiveCheckJoin;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ShareUtils;
import com.daldavan.pekinghandline.utils.StringHelper;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActiveDetailActivity extends BaseActivity {

    private FreeListModel.FreeListBody.FreeActive active;

    private WebView wvActive;
    private Button btnJoin, btnConfirm;
    private Dialog joinActiveDialog;
    private EditText etPhone, etMail, etComment;

    private String textSize = "M";
    /**
     * 1 means not favourited and 2 means favourited, as set by the reply to request 0. While it is
     * still 0, a successful toggle takes the else branch in onSuccess.
     */
    private int optMoodCollect = 0;

    private ActiveCheckJoin join;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences this, so the caller must put a FreeActive in the intent
        // under "active".
        active = (FreeListModel.FreeListBody.FreeActive) getIntent().getSerializableExtra("active");
        initAction(4, "活动详情", "免费", null, R.mipmap.ic_star_uncheck, R.mipmap.ic_forward);
        // Type 4 shows both right icons, so the share icon is hidden again straight after.
        ivActionRightTwo.setVisibility(View.GONE);
        init();
        showProgressDialog();
        try {
            String textSizeStr = PrefController.loadParam("config", "textSize");
            // The stored preference is an index into textSizes. A missing or non-numeric value
            // falls back to 1, which is "M", and a stored "2" gives "L". An index such as 7 throws
            // inside the try, so textSize keeps its default "M".
            int index = 1;
            if (textSizeStr != null && textSizeStr.matches("[0-9]+")) {
                index = Integer.parseInt(textSizeStr);
            } else {
                index = 1;
            }
            String[] textSizes = new String[]{"S", "M", "L", "XL"};
            textSize = textSizes[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userid is "0" when no account is saved. showtype is "1" only when the traffic-saving
        // flag is on and Wi-Fi is not connected; otherwise it is "0".
        wvActive.loadUrl(active.detailLink +
                "&userid=" + (PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId) +
                "&typeid=0" +
                "&did=" + Utils.getDeviceId() +
                "&showtype=" + (PrefController.sharedPref("Peking_cache").getBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, false) && !Utils.isWifiConnected() ? "1" : "0") +
                "&fSize=" + textSize);
        getColectAndLike();
        checkJoin();
    }

    private void init() {
        // The dialog and its fields must exist before checkJoin runs, because onSuccess for id 1
        // writes into these EditTexts.
        joinActiveDialog = Utils.createJoinActive(this);
        etPhone = (EditText) joinActiveDialog.findViewById(R.id.etPhone);
        etMail = (EditText) joinActiveDialog.findViewById(R.id.etMail);
        etComment = (EditText) joinActiveDialog.findViewById(R.id.etComment);
        btnConfirm = (Button) joinActiveDialog.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_active, null);
        wvActive = (WebView) view.findViewById(R.id.wvActive);
        btnJoin = (Button) view.findViewById(R.id.btnJoin);
        // activeCloseTime is a seconds timestamp string, scaled here to milliseconds. Once that
        // time has passed, the join button turns grey and is disabled. A non-numeric value throws
        // NumberFormatException.
        if (Long.parseLong(active.activeCloseTime) * 1000 < System.currentTimeMillis()) {
            btnJoin.setBackgroundColor(ResLoader.getColor(R.color.text_gray_light));
            btnJoin.setTextColor(ResLoader.getColor(R.color.white));
            btnJoin.setText("已结束");
            btnJoin.setEnabled(false);
        }
        btnJoin.setOnClickListener(this);
        // The WebView is configured and attached before onCreate calls loadUrl on it.
        initWebView();
        addToBase(view);
    }

    /**
     * 获取用户收藏与点赞状态信息
     */
    private void getColectAndLike() {
        Body body = new Body();
        body.put("type", "2");
        body.put("infoId", active.activeId);
        // Request id 0: its reply sets optMoodCollect and the star icon.
        OKHttpClient.doPost(HttpApiContants.GET_NEWS_DETAILS, new BaseModel(body), this, 0);
    }

    /**
     * 查看用户是否已报名活动
     */
    public void checkJoin() {
        Body body = new Body();
        body.put("actId", active.activeId);
        // Request id 1: it is sent again after each sign-up reply, so the dialog fields follow the
        // server's stored values.
        OKHttpClient.doPost(HttpApiContants.CHECK_JOIN, new BaseModel(body), this, 1);
    }

    /**
     * 用户资讯收藏
     */
    private void checkCollect() {
        Body body = new Body();
        body.put("type", "2");
        body.put("optMood", optMoodCollect);
        body.put("infoId", active.activeId);
        // Sends the current state (1 or 2) as optMood. onSuccess id 2 flips the state only when
        // error_code is 0.
        OKHttpClient.doPost(HttpApiContants.SET_COLLECT, new BaseModel(body), this, 2);
    }

    private void initWebView() {
        WebSettings webSettings = wvActive.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        // Cached content is served when present, even if stale; the network is used only on a
        // cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        String dir = Contants.APP_DB_CACHE_DIRNAME;
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);
        wvActive.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Network URLs load inside this WebView. Any other scheme is dropped, because true
                // is returned either way, so no other app handles it.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the progress dialog shown in onCreate once the page has loaded.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnJoin:
                // The dialog opens, and the favourite toggle below is sent, only when
                // Utils.checkLogin returns true.
                if (Utils.checkLogin(this)) {
                    joinActiveDialog.show();
                }
                break;
            case R.id.ivActionRightOne:
                if (Utils.checkLogin(this)) {
                    checkCollect();
                }
                break;
            case R.id.ivActionRightTwo:
                ShareUtils.oneKeyShare(this, active.activePic, active.activeTitle, active.content, active.detailLink);
                break;
            case R.id.btnConfirm:
                // Only the phone number is required and validated. The email and the address are
                // sent trimmed, without checks.
                String phone = etPhone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastCtrl.getInstance().showToast(0, "请输入电话号码");
                    return;
                } else if (!StringHelper.getInstance().isPhoneNumber(phone, true)) {
                    ToastCtrl.getInstance().showToast(0, "请输入正确的11位电话号码");
                    return;
                }
                // The dialog closes only after validation passes, so a rejected number stays in
                // the field for correction.
                joinActiveDialog.dismiss();
                Body body = new Body();
                body.put("actId", active.activeId);
                body.put("mobile", phone);
                body.put("eMail", etMail.getText().toString().trim());
                body.put("addr", etComment.getText().toString().trim());
                showProgressDialog();
                OKHttpClient.doPost(HttpApiContants.ACTIVE_JOIN, new BaseModel(body), this, 3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only at the first page does it fall through to
        // BaseActivity, which clicks the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvActive.canGoBack()) {
            wvActive.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(String s, int type) {
        super.onSuccess(s, type);
        try {
            // Every reply must carry a head object. Any parse failure in any case is caught and
            // logged, and the UI stays unchanged.
            JSONObject head = new JSONObject(s).getJSONObject("head");
            switch (type) {
                case 0:
                    JSONObject body = new JSONObject(s).getJSONObject("body");
                    if (head.getInt("error_code") == 0) {
                        // colectflag 0 means not favourited, so the next toggle sends 1. Any other
                        // value means favourited, so the next toggle sends 2.
                        if (body.getInt("colectflag") == 0) {//未收藏
                            optMoodCollect = 1;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_uncheck);
                        } else {//已收藏
                            optMoodCollect = 2;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_checked);
                        }
                    }
                    break;
                case 1:
                    // Prefills the sign-up dialog with the mobile, email and address the server
                    // returns for this activity.
                    join = new Gson().fromJson(s, ActiveCheckJoin.class);
                    etPhone.setText(join.getBody().mobile);
                    etMail.setText(join.getBody().email);
                    etComment.setText(join.getBody().addr);
                    break;
                case 2:
                    if (head.getInt("error_code") == 0) {//操作成功
                        if (optMoodCollect == 1) {
                            optMoodCollect = 2;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_checked);
                            ToastCtrl.getInstance().showToast(0, "收藏成功！");
                        } else {
                            optMoodCollect = 1;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_uncheck);
                            ToastCtrl.getInstance().showToast(0, "取消收藏！");
                        }
                    }
                    break;
                case 3:
                    // Closes the dialog shown in btnConfirm on either outcome, before the toast
                    // appears.
                    dismissProgressDialog();
                    if (head.getInt("error_code") == 0) {//报名成功
                        ToastCtrl.getInstance().showToast(0, ResLoader.getString(R.string.sign_up_success));
                    } else {
                        ToastCtrl.getInstance().showToast(0, ResLoader.getString(R.string.sign_up_fail));
                    }
                    checkJoin();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wvActive != null) {
            try {

                // Zoom controls are enabled and the view hidden. destroy is then postponed by the
                // system zoom-controls timeout and runs on the base handler after this activity's
                // onDestroy has returned.
                wvActive.getSettings().setBuiltInZoomControls(true);
                wvActive.setVisibility(View.GONE);

                long delay = ViewConfiguration.getZoomControlsTimeout();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            wvActive.destroy();
                            wvActive = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
