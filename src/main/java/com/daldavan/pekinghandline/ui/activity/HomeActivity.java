package com.daldavan.pekinghandline.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.floatbutton.FloatWindowService;
import com.daldavan.pekinghandline.floatbutton.MyWindowManager;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.interfaces.BaseHandlerInterface;
import com.daldavan.pekinghandline.ui.fragment.BaseHandlerFragment;
import com.daldavan.pekinghandline.ui.fragment.DiscloseFragment;
import com.daldavan.pekinghandline.ui.fragment.FreeFragment;
import com.daldavan.pekinghandline.ui.fragment.HomeFragment;
import com.daldavan.pekinghandline.ui.fragment.ProfileFragment;
import com.daldavan.pekinghandline.ui.fragment.serverFragmentYz;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.huajiao.sdk.base.utils.LogUtils;
import com.huajiao.sdk.hjbase.env.PartnerLoginCallback;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.shell.HJSDK;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BaseHandlerInterface {
    private static final String TAG = "HomeActivity";
    private static final String HOME = "home";
    private static final String FREE = "free";
    private static final String DISCLOSE = "disclose";
    private static final String SERVER = "server";
    private static final String PROFILE = "profile";
    private FragmentTabHost tabHost;
    public static int typeId = -1;
    //操作浮窗权限请求码
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private JSONObject body;
    private Dialog updateDialog;
    private Dialog progressBarDialog;
    private Button btnConfirm;
    private ProgressBar pbDownload;
    private RelativeLayout rlOnce, rlTwice;
    private Button btnIKnow, btnNever;
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    private SensorManager sensorManager;
    private BaseHandlerFragment mBaseHanderFragment;
    private View chatPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(ResLoader.getString(R.string.app_name));
        init();
        checkVersion();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
        } else {
            startService(new Intent(this, FloatWindowService.class));
        }
    }

    private void init() {
        View homeView = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        tabHost = (FragmentTabHost) homeView.findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame);
        addToBase(homeView);

        initTab();

        rlOnce = (RelativeLayout) findViewById(R.id.rlOnce);
        rlTwice = (RelativeLayout) findViewById(R.id.rlTwice);
        btnIKnow = (Button) findViewById(R.id.btnIKnow);
        btnNever = (Button) findViewById(R.id.btnNever);
        rlOnce.setOnClickListener(this);
        rlTwice.setOnClickListener(this);
        btnIKnow.setOnClickListener(this);
        btnNever.setOnClickListener(this);
        if (PrefController.sharedPref("Peking_cache").getBoolean("needShow", true) && PrefController.sharedPref("Peking_cache").getBoolean("needShow" + Utils.getDateToString(System.currentTimeMillis()), true)) {
            rlOnce.setVisibility(View.VISIBLE);
            PrefController.sharedPref("Peking_cache").edit().putBoolean("needShow" + Utils.getDateToString(System.currentTimeMillis()), false).commit();
        }

        //重力感应器及视频自动全屏监听
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();

        HJSDK.Login.setPartnerLoginCallback(new PartnerLoginCallback() {
            @Override
            public void onPartnerLoginRequest(final Activity activity, final PartnerResultCallback<Boolean> callback) {
                LogUtils.d("HomeActivity", "setPartnerLoginCallback====onPartnerLoginRequest");
                callback.onFailure(2006, "登陆失败");
            }


            @Override
            public void onPartnerLoginSuccess(String partnerID, String partnerToken, String uid) {
                LogUtils.d("HomeActivity", "setPartnerLoginCallback====onPartnerLoginSuccessuid===" + partnerID + ",uid===" + uid);
            }

            @Override
            public void onPartnerLoginFail(String partnerID, String partnerToken) {
                LogUtils.d("HomeActivity", "setPartnerLoginCallback====onPartnerLoginSuccess");
            }

            @Override
            public String getPartnerId() {
                String uid = null;

                try {
                    uid = PrefController.getAccount().getBody().userId;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return uid;
            }

            @Override
            public String getPartnerToken() {
                return Utils.MD5(Utils.getDeviceId());
            }
        });
        HJSDK.Login.setLoginDialogWaitingStyle(0);// 登陆对话框主题
        HJSDK.UI.setViewShow(HJSDK.UI.UI_GIFT_VIEW, false);// 隐藏直播界面礼物按钮
        HJSDK.UI.setViewShow(HJSDK.UI.UI_POCKET_VIEW, false);// 隐藏直播界面背包按钮
        HJSDK.UI.setViewShow(HJSDK.UI.UI_SHARE_BUTTON, false);// 隐藏直播界面分享按钮
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ACTIVITY_LABEL, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_RED_PACK_COMMENT, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_COMMENT_VIEW_IN_LIVEPLAY, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_FOLLOW_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_AUDIENCE_LIST_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ANCHOR_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_CLOSE_BTN, true);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ClEAR_SCREEN_BTN, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_REPLAY_PLAY_CONTROL, true);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_REPLAY_FAVORITE_BTN, false);

        JMessageClient.registerEventReceiver(this);
    }

    public void setCurrentTab(int pos) {
        tabHost.setCurrentTab(pos);
    }

    private void initTab() {
        tabHost.addTab(tabHost.newTabSpec(HOME).setIndicator(initTabView(R.drawable.tab_home_icon_selector, R.string.home)), HomeFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec(FREE).setIndicator(initTabView(R.drawable.tab_free_icon_selector, R.string.free)), FreeFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec(DISCLOSE).setIndicator(initTabView(R.drawable.tab_disclose_icon_selector, R.string.disclose)), DiscloseFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec(SERVER).setIndicator(initTabView(R.drawable.tab_server_icon_selector, R.string.server)), serverFragmentYz.class, null);

        tabHost.addTab(tabHost.newTabSpec(PROFILE).setIndicator(initTabView(R.drawable.tab_profile_icon_selector, R.string.profile)), ProfileFragment.class, null);
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tabHost.getCurrentTab() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabHost.setCurrentTab(0);
                            }
                        });
                    } else {
                        ((HomeFragment) mBaseHanderFragment).clickRefPos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        chatPoint = tabHost.getTabWidget().getChildAt(4).findViewById(R.id.iv_chat_point);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                ToastCtrl.getInstance().cancelTopToast();
                sensorManager.unregisterListener(sensorEventListener);
                JCVideoPlayer.releaseAllVideos();
                switch (tabId) {
                    case HOME:
                        initAction(0, ResLoader.getString(R.string.app_name));
                        break;
                    case FREE:
                        initAction(2, ResLoader.getString(R.string.free));
                        MyWindowManager.removeSmallWindow(HomeActivity.this);
                        break;
                    case DISCLOSE:
                        initAction(2, ResLoader.getString(R.string.disclose));
                        MyWindowManager.removeSmallWindow(HomeActivity.this);
                        break;
                    case SERVER:
                        initAction(2, ResLoader.getString(R.string.server));
                        MyWindowManager.removeSmallWindow(HomeActivity.this);
                        break;
                    case PROFILE:
                        initAction(-1, null);
                        MyWindowManager.removeSmallWindow(HomeActivity.this);
                        break;
                }
            }
        });
    }

    private View initTabView(int drawableId, int stringId) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab, null);
        ((ImageView) view.findViewById(R.id.tabIcon)).setImageResource(drawableId);
        ((TextView) view.findViewById(R.id.tabText)).setText(stringId);
        return view;
    }

    public void back() {
        if (mBaseHanderFragment == null || !mBaseHanderFragment.onBackPressed()) {
            System.out.println("SupportBackStack ===>> " + getSupportFragmentManager().getBackStackEntryCount());

            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
                System.exit(0);
            }
        }

    }

    public void checkVersion() {
        OKHttpClient.doPost(HttpApiContants.CHECK_VERSION_URL, new BaseModel(new Body()), this, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canBackPress = JCVideoPlayer.backPress();
        if (canBackPress) {
            return false;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (rlOnce.getVisibility() == View.VISIBLE || rlTwice.getVisibility() == View.VISIBLE) {
                    rlOnce.setVisibility(View.GONE);
                    rlTwice.setVisibility(View.GONE);
                } else {
                    if (willFinish) {
                        finish();
                    } else {
                        if (mBaseHanderFragment == null || !mBaseHanderFragment.onBackPressed()) {
                            willFinish = true;
                            ToastCtrl.getInstance().showToast(0, ResLoader.getString(R.string.exit_alert));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    willFinish = false;
                                }
                            }, 2000);
                        }
                    }
                }
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public void refreshPic(File file) {
        super.refreshPic(file);
        mBaseHanderFragment.refreshPic(file);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: HomeActivity");

        MyWindowManager.removeSmallWindow(this);

        sensorManager.unregisterListener(sensorEventListener);
        JCVideoPlayer.releaseAllVideos();

        ToastCtrl.getInstance().cancelTopToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (typeId != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabHost.setCurrentTab(2);
                    MyWindowManager.removeSmallWindow(HomeActivity.this);
                }
            });
        }

        // 有加速度传感器对象
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 为系统的加速度传感器注册监听器
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        chatPoint.setVisibility(JMessageClient.getAllUnReadMsgCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //消息接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageEvent messageEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageEvent != null) {
                    int count = JMessageClient.getAllUnReadMsgCount();
                    chatPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -10) {
                //延迟请求
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //请求网络
                            OKHttpClient.downLoadApk(body.getString("downLink"), body.getString("nowVer"), mHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
                return;
            } else if (msg.what == -100) {
                ToastCtrl.getInstance().showToast(0, "当前无网络，请稍后重试！");
                progressBarDialog.dismiss();
                try {
                    if (body.getInt("mood") == 1) finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            pbDownload.setProgress(msg.what);
            if (msg.what >= 100) {
                progressBarDialog.dismiss();
                try {
                    Utils.installApk(HomeActivity.this, new File(Contants.PEKING_HISTORY_VERSION_PATH, body.getString("nowVer") + ".apk"));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivActionLeft:
                if (!Utils.checkLogin(this)) {
                    return;
                }

                String checkin_date = PrefController.sharedPref("Peking_cache").getString("Checkin_date" + PrefController.getAccount().getBody().userId, "");
                if (checkin_date.equals(Utils.getNowDate())) {
                    ToastCtrl.getInstance().showToast(0, "今天已经签过到了！");
                } else {
                    showProgressDialog();
                    OKHttpClient.doPost(HttpApiContants.CHECK_IN, new BaseModel(new Body()), this, 10);
                }
                break;
            case R.id.ivActionRightOne:
                if (!Utils.checkLogin(this)) {
                    return;
                }
                startActivity(new Intent(this, CardPlayingActivity.class));
                break;
            case R.id.ivActionRightTwo:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.rlOnce:
                rlOnce.setVisibility(View.GONE);
                rlTwice.setVisibility(View.VISIBLE);
                break;
            case R.id.rlTwice:
                rlTwice.setVisibility(View.GONE);
                break;
            case R.id.btnIKnow:
                rlTwice.setVisibility(View.GONE);
                break;
            case R.id.btnNever:
                PrefController.sharedPref("Peking_cache").edit().putBoolean("needShow", false).commit();
                rlTwice.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onSuccess(String s, int requestCode) {
        super.onSuccess(s, requestCode);
        try {
            JSONObject jo = Utils.toJson(s);
            switch (requestCode) {
                case 0:
                    if (jo.getJSONObject("head").getInt("error_code") == 0) {
                        body = jo.getJSONObject("body");
                        String nowVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
                        if (!body.getString("nowVer").equals(nowVersion)) {
                            try {
                                if (body.getInt("mood") == 0) {//选择安装
                                    updateDialog = Utils.createTwoBtnDiolog(this, "版本更新", "当前有更新的版本，是否进行更新？");
                                } else {//强制安装
                                    updateDialog = Utils.createOneBtnDialog(this, "版本更新", "当前有更新的版本，请立即更新！");
                                    //设置外部不能触发的关闭按钮
                                    updateDialog.setCanceledOnTouchOutside(false);
                                    //监听返回按钮
                                    updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                return true;
                                            } else
                                                return false;
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateDialog = Utils.createTwoBtnDiolog(this, "版本更新", "当前有更新的版本，是否进行更新？");
                            }
                            btnConfirm = (Button) updateDialog.findViewById(R.id.btnRight);

                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        updateDialog.dismiss();

                                        progressBarDialog = Utils.createProgressBarDialog(HomeActivity.this);
                                        pbDownload = (ProgressBar) progressBarDialog.findViewById(R.id.pbDownload);

                                        //设置外部不能触发的关闭按钮
                                        progressBarDialog.setCanceledOnTouchOutside(false);
                                        //监听返回按钮
                                        progressBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK)
                                                    return true;
                                                else
                                                    return false;
                                            }
                                        });

                                        OKHttpClient.downLoadApk(body.getString("downLink"), body.getString("nowVer"), mHandler);
                                        progressBarDialog.show();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            updateDialog.show();
                        }
                    }
                    break;
                case 10:
                    dismissProgressDialog();
                    if (jo.getJSONObject("head").getInt("error_code") == 0) {
                        PrefController.sharedPref("Peking_cache").edit().putString("Checkin_date" + PrefController.getAccount().getBody().userId, Utils.getNowDate()).commit();
                        startActivity(new Intent(this, CheckinActivity.class)
                                .putExtra("link", jo.getJSONObject("body").getString("link"))
                        );
                    } else {
                        ToastCtrl.getInstance().showToast(0, jo.getJSONObject("head").getString("error_msg"));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedFragment(BaseHandlerFragment baseHandlerFragment) {
        mBaseHanderFragment = baseHandlerFragment;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Settings.canDrawOverlays(this)) {
            startService(new Intent(this, FloatWindowService.class));
        }
        try {
            mBaseHanderFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mBaseHanderFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        MyWindowManager.removeSmallWindow(this);
        HJSDK.Login.setPartnerLoginCallback(null);
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }
}
