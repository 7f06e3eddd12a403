/*
 * Shows one news article in a WebView, with a bottom bar to write a comment, open the comment
 * list, toggle the saved (collected) state, and share. onCreate reads the "collect" intent extra
 * first, because every later step reads its id, link and comment count. It then builds the views,
 * loads the page, sets up the WebView, and asks the server for the article's collect state. Three
 * POST requests use this activity as their callback, and onSuccess and onError tell them apart by
 * tag: 0 for the detail, 1 for collect, 2 for a comment. optMoodCollect holds the collect state
 * between the detail reply and later star taps.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ShareUtils;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.shell.HJSDK;

import java.net.URL;

import org.json.JSONObject;

/**
 * The base class supplies the progress dialog, the shared click handler, the handler used in
 * onDestroy, and the HTTP callbacks overridden here.
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * 显示的网页
     */
    private WebView wvNewsDetail;
    private TextView tvWriteComment, tvBubble;
    private ImageView ivComment, ivCollect, ivShare;
    private Dialog writeCommentDialog;
    private EditText etComment;
    private Button btnSend;
    private CollectModel.CollectBody.Collect collect;
    /**
     * Sent as optMood in the collect request. It is 0 until the detail reply arrives, 1 when the
     * article is not collected (the next request adds it), and 2 when it is collected (the next
     * request removes it). Each successful collect reply flips it between 1 and 2.
     */
    private int optMoodCollect = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a Collect under "collect"; init, the requests and the click
        // handlers all read its fields without a null check.
        collect = (CollectModel.CollectBody.Collect) getIntent().getSerializableExtra("collect");
        initAction(1, "", getIntent().getStringExtra("title"));
        init();
        initWebView();
        getColectAndLike();
    }

    private void init() {
        writeCommentDialog = Utils.createWriteCommentDialog(this);
        etComment = (EditText) writeCommentDialog.findViewById(R.id.etComment);
        btnSend = (Button) writeCommentDialog.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, null);
        wvNewsDetail = (WebView) view.findViewById(R.id.wvNewsDetail);
        tvWriteComment = (TextView) view.findViewById(R.id.tvWriteComment);
        ivComment = (ImageView) view.findViewById(R.id.ivComment);
        ivCollect = (ImageView) view.findViewById(R.id.ivCollect);
        ivShare = (ImageView) view.findViewById(R.id.ivShare);
        ivShare.setVisibility(View.GONE);
        tvBubble = (TextView) view.findViewById(R.id.tv_bubble);
        // The bubble shows only for an all-digit count other than "0". For example, "12" shows 12,
        // while null, "", "0", "3k" or "-3" hide it.
        if (TextUtils.isEmpty(collect.comment) || "0".equals(collect.comment) || !collect.comment.matches("[0-9]+")) {
            tvBubble.setVisibility(View.GONE);
        } else {
            tvBubble.setVisibility(View.VISIBLE);
            tvBubble.setText(collect.comment);
        }
        addToBase(view);

        // Dismissed in onPageFinished once the WebView finishes loading.
        showProgressDialog();
        // Index 1 picks "M" when nothing is stored. A stored "3" gives "XL". A stored "7"
        // overflows the array, the exception is caught, and textSize keeps its field default "M".
        int textSizeId = 1;
        try {
            String fontSize = PrefController.loadParam("config", "textSize");
            if (fontSize != null && fontSize.matches("[0-9]+")) {
                textSizeId = Integer.parseInt(fontSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] textSizes = {"S", "M", "L", "XL"};
        try {
            textSize = textSizes[textSizeId];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parameters are appended with "&" straight onto detailLink. userid is "0" when no
        // account is stored. showtype is "1" only when the PROVINCIAL_TRAFFIC preference is true
        // and Wi-Fi is not connected.
        wvNewsDetail.loadUrl(collect.detailLink
                + "&userid=" + (PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId)
                + "&typeid=0"
                + "&did=" + Utils.getDeviceId()
                + "&showtype="
                + (PrefController.sharedPref("Peking_cache").getBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, false)
                && !Utils.isWifiConnected() ? "1" : "0")
                + "&fSize=" + textSize);
        tvWriteComment.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }
    /**
     * Initialised when the object is built, before onCreate, so "M" is already in place if the
     * lookup in init fails.
     */
    private String textSize = "M";
    private void initWebView() {
        // 获得WebSettings对象
        WebSettings webSettings = wvNewsDetail.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The geolocation database lives under this activity's cache directory, in "news".
        String dir = getCacheDir() + "/news";
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        // 允许WebView使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        wvNewsDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Each location request from a page asks the user. Allow grants it; deny or
                // dismissing the dialog refuses it. The third argument (retain) is false, so the
                // choice is not remembered and the next request asks again.
                new AlertDialog.Builder(NewsDetailActivity.this)
                        .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        wvNewsDetail.setWebViewClient(new WebViewClient() {
            // 防止加载网页时调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true on every path means the WebView never follows a link by itself.
                // Network URLs are either handed to the live player or loaded here, and any other
                // scheme is dropped. For example, a link to the matched host with "?liveid=123"
                // calls watchHJLivePlay("123").
                if (URLUtil.isNetworkUrl(url)) {
                    Uri uri = null;
                    try {
                        // Going through URL and then URI rejects malformed links. A failure leaves
                        // uri null, and such a network URL is then just loaded in the WebView.
                        uri = Uri.parse(new URL(url).toURI().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (uri != null && "h.huajiao.com".equals(uri.getHost()) && uri.getQueryParameter("liveid") != null) {
                        watchHJLivePlay(uri.getQueryParameter("liveid"));
                    } else
                        view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 网络请求
     */
    private void getColectAndLike() {
        // The reply (tag 0) sets the star and optMoodCollect, and may store the article's read
        // tags for the user.
        Body body = new Body();
        body.put("type", "1");
        body.put("infoId", collect.id);
        OKHttpClient.doPost(HttpApiContants.GET_NEWS_DETAILS, new BaseModel(body), this, 0);
    }

    /**
     * Only reachable after checkLogin passes. The current optMoodCollect decides whether the
     * server adds or removes the collect.
     */
    private void checkCollect() {
        Body body = new Body();
        body.put("type", "1");
        body.put("optMood", optMoodCollect);
        body.put("infoId", collect.id);
        OKHttpClient.doPost(HttpApiContants.SET_COLLECT, new BaseModel(body), this, 1);
    }

    /**
     * Comment content goes out with commentId 0. The reply comes back as tag 2.
     */
    private void postDiscuss() {
        Body body = new Body();
        body.put("type", "1");
        body.put("infoId", collect.id);
        body.put("commentId", 0);
        body.put("content", etComment.getText().toString());
        OKHttpClient.doPost(HttpApiContants.DISCUSS, new BaseModel(body), this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history, and only leaves the activity once there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvNewsDetail.canGoBack()) {
            wvNewsDetail.goBack(); // goBack()表示返回WebView的上一页面
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvWriteComment:
                // The comment dialog opens only if Utils.checkLogin returns true.
                if (Utils.checkLogin(this))
                    writeCommentDialog.show();
                break;
            case R.id.ivComment:
                startActivity(new Intent(this, CommentActivity.class)
                        .putExtra("infoId", collect.id)
                        .putExtra("commentType", "1"));
                break;
            case R.id.ivCollect:
                if (Utils.checkLogin(this))
                    checkCollect();
                break;
            case R.id.ivShare:
                // The first picture URL is shared when there is one, otherwise null. ivShare is
                // hidden in init.
                ShareUtils.oneKeyShare(this,
                        (collect.picurl != null && collect.picurl.size() != 0) ? collect.picurl.get(0) : null,
                        collect.title,
                        collect.content,
                        collect.detailLink);
                break;
            case R.id.btnSend:
                // An empty comment shows a toast and returns, so the dialog stays open with no
                // request sent.
                if (StringUtils.isEmpty(etComment.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请填写评论内容");
                    return;
                }
                postDiscuss();
                // The input is cleared and the dialog closed as soon as the request is sent,
                // before any reply. The progress dialog is dismissed when the reply comes, or in
                // onError for tag 2.
                etComment.setText(null);
                writeCommentDialog.dismiss();
                showProgressDialog();
                break;
        }
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            // Any parse failure, such as a missing "head", "body" or field, is caught and logged,
            // and the UI is left as it was; an unreadable comment reply fails like a lost one.
            JSONObject headJO = new JSONObject(response).getJSONObject("head");
            switch (type) {
                case 0:
                    // For tag 0, the tags are read even when error_code is non-zero. A body
                    // without "tags" throws, and the catch below just logs it.
                    JSONObject bodyJO = new JSONObject(response).getJSONObject("body");
                    if (headJO.getInt("error_code") == 0) {
                        // A flag of 0 means not collected, so the next tap should add (1). Any
                        // other value means collected, so the next tap should remove (2).
                        if (bodyJO.getInt("colectflag") == 0) {
                            optMoodCollect = 1;
                            ivCollect.setImageResource(R.mipmap.ic_star_uncheck);
                        } else {
                            optMoodCollect = 2;
                            ivCollect.setImageResource(R.mipmap.ic_star_checked);
                        }
                    }
                    // Read tags are stored only for a logged-in account, keyed by its userId.
                    if (PrefController.getAccount() != null) {
                        String tags = bodyJO.getString("tags");
                        if (!TextUtils.isEmpty(tags)) {
                            PrefController.storeUserReadTags(PrefController.getAccount().getBody().userId, tags);
                        }
                    }
                    break;
                case 1:
                    // The state flips only on error_code 0. If optMoodCollect is still 0 because
                    // the detail reply has not arrived, the removal branch runs and sets it to 1.
                    if (headJO.getInt("error_code") == 0) {
                        if (optMoodCollect == 1) { // 添加收藏
                            optMoodCollect = 2;
                            ivCollect.setImageResource(R.mipmap.ic_star_checked);
                            ToastCtrl.getInstance().showToast(0, "收藏成功！");
                        } else { // 取消收藏
                            optMoodCollect = 1;
                            ivCollect.setImageResource(R.mipmap.ic_star_uncheck);
                            ToastCtrl.getInstance().showToast(0, "取消收藏！");
                        }
                    }
                    break;
                case 2:
                    dismissProgressDialog();
                    if (headJO.getInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "评论上传成功，审核中...");
                    } else {
                        ToastCtrl.getInstance().showToast(0, "评论失败");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the comment request gets failure handling here, so its progress dialog closes
            // and the failure toast shows. Parse failures for tags 0 and 1 leave the star
            // unchanged.
            if (type == 2) onError(e, type);
        }
    }

    @Override
    public void onError(Exception e, int type) {
        super.onError(e, type);
        // Only tag 2 had its own progress dialog shown, in the send branch, so only it is closed
        // here.
        if (type == 2) {
            dismissProgressDialog();
            ToastCtrl.getInstance().showToast(0, "评论失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wvNewsDetail != null)
            wvNewsDetail.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wvNewsDetail != null)
            wvNewsDetail.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is hidden at once, but destroyed only after the system zoom-controls
        // timeout, on the base class's handler. The field is then set to null so the null checks
        // in onResume and onPause skip it.
        if (wvNewsDetail != null) {
            try {
                wvNewsDetail.getSettings().setBuiltInZoomControls(true);
                wvNewsDetail.setVisibility(View.GONE);
                long delayTime = ViewConfiguration.getZoomControlsTimeout();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            wvNewsDetail.destroy();
                            wvNewsDetail = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the feed info for the live id first, then starts watching with that info's content
     * bundle. A failed lookup only shows a toast.
     */
    private void watchHJLivePlay(String liveId) {
        HJSDK.Square.getFeedInfo(liveId, new PartnerResultCallback<FocusInfo>() {
            @Override
            public void onSuccess(FocusInfo focusInfo) {
                HJSDK.LivePlay.watchLive(NewsDetailActivity.this, focusInfo.getContentBundle());
            }

            @Override
            public void onFailure(int code, String reason) {
                ToastCtrl.getInstance().showToast(0, "您想看的直播暂时不见了,请稍后重试!");
            }
        });
    }

}
