/*
 * Common base for the app's screens. It inflates a shared layout with a configurable action bar
 * and a content container, owns a progress dialog, and reports page and session timing to Umeng
 * analytics. It also receives the HTTP and pull-to-refresh callbacks. Subclasses call
 * super.onCreate first, then initAction to set up the bar and addToBase to insert their own view.
 * Each instance sits in the static acts list from onCreate until onDestroy. The back key and the
 * left text both route to the back icon's click, which by default finishes the activity.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Vector;

/**
 * The default callbacks are empty except onError. Subclasses override onSuccess and switch on the
 * request id they passed to OKHttpClient.doPost.
 */
public class BaseActivity extends AppCompatActivity implements PekingStringCallBack, View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    public static final String ACTIVITY_FROM = "fromActivity";
    /**
     * Shared by all screens; Vector synchronizes add and remove. An instance stays listed until
     * its onDestroy runs.
     */
    public static Vector<BaseActivity> acts = new Vector<>();

    private Dialog progressDialog;

    /**
     * Records the type last passed to initAction.
     */
    public int actionType = 0;
    public RelativeLayout actionHome;
    public ImageView ivActionLeft, ivActionRightOne, ivActionRightTwo;
    public TextView tvLeft, tvTitle, tvRight;
    public LinearLayout baseLayout;

    public boolean willFinish = false;

    /**
     * The handler is built while the activity is constructed, so posted Runnables run on that
     * thread's looper. Subclasses use it for delayed work.
     */
    public Handler handler = new Handler();

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        actionHome = (RelativeLayout) findViewById(R.id.actionHome);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        ivActionLeft = (ImageView) findViewById(R.id.ivActionLeft);
        ivActionRightOne = (ImageView) findViewById(R.id.ivActionRightOne);
        ivActionRightTwo = (ImageView) findViewById(R.id.ivActionRightTwo);
        baseLayout = (LinearLayout) findViewById(R.id.baseLayout);
        ivActionLeft.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        ivActionRightOne.setOnClickListener(this);
        ivActionRightTwo.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // One dialog is created per activity and reused by the show and dismiss calls below.
        progressDialog = Utils.createProgressDiolog(this);
        acts.add(this);
    }

    public void addToBase(View view) {
        // The inserted content is made to fill the container in both directions.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        baseLayout.addView(view);
    }

    public void initAction(int type, String title) {
        initAction(type, title, null);
    }

    public void initAction(int type, String title, String left) {
        initAction(type, title, left, null, 0, 0);
    }

    public void initAction(int type, String title, String left, String right) {
        initAction(type, title, left, right, 0, 0);
    }

    /**
     * Type -1 hides the bar, 0 shows all three icons, 1 shows a back arrow with left text, 2 hides
     * the left arrow, 3 adds right text, and 4 shows both right icons using res1 and res2. Types 3
     * and 4 leave actionHome's visibility as it was. Any other value only sets the title.
     */
    public void initAction(int type, String title, String left, String right, int res1, int res2) {
        actionType = type;
        tvTitle.setText(title);
        switch (type) {
            case -1:
                actionHome.setVisibility(View.GONE);
                break;
            case 0:
                actionHome.setVisibility(View.VISIBLE);
                ivActionLeft.setVisibility(View.VISIBLE);
                ivActionRightOne.setVisibility(View.VISIBLE);
                ivActionRightTwo.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionHome.setVisibility(View.VISIBLE);
                ivActionLeft.setImageResource(R.mipmap.back);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(left);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                break;
            case 2://首页去掉返回箭头
                actionHome.setVisibility(View.VISIBLE);
                ivActionLeft.setVisibility(View.GONE);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                break;
            case 3:
                ivActionLeft.setImageResource(R.mipmap.back);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(left);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(right);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                break;
            case 4:
                ivActionLeft.setImageResource(R.mipmap.back);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(left);
                ivActionRightOne.setVisibility(View.VISIBLE);
                ivActionRightTwo.setVisibility(View.VISIBLE);
                ivActionRightOne.setImageResource(res1);
                ivActionRightTwo.setImageResource(res2);
                break;
        }
    }

    /**
     * Returns true only when the input method manager reports active, after requesting a hide for
     * the view's window.
     */
    public boolean HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Both show and dismiss log any exception instead of throwing it, so callers need no guard.
     */
    public void showProgressDialog() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that subclasses can override when they receive an image file.
     */
    public void refreshPic(File file) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing uses the concrete subclass name, so each screen is reported separately.
        // onPageEnd in onPause closes it with the same name.
        MobclickAgent.onPageStart(getClass().getName());
        System.out.print("MobclickAgent.onPageStart==========>" + getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and drops this instance from acts before the framework teardown in
        // super.onDestroy.
        dismissProgressDialog();
        try {
            acts.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for back, so the default back handling does not run. Whatever the
        // back icon's click does, for example finishing in onClick, decides the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivActionLeft.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActionLeft:
                finish();
                break;
            case R.id.tvLeft:
                // The left text forwards to the back icon, so both share one behaviour.
                ivActionLeft.performClick();
                break;
        }
    }


    @Override
    public void onSuccess(String result, int id) {

    }

    @Override
    public void onError(Exception e, int id) {
        // Shows the same toast for every failed request, whatever its id.
        ToastCtrl.getInstance().showToast(0, "网络错误");
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
