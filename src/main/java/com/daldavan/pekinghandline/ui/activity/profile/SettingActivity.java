/*
 * Settings screen with two switches that take effect at once and rows that open other screens. The
 * traffic switch is stored as a boolean under PekingImageLoader.PROVINCIAL_TRAFFIC in the
 * "Peking_cache" preferences. The push switch mirrors and changes JPush's stopped state, with a
 * tip shown while push is off. Logout clears the stored account, sends one request, and closes the
 * screen whatever its result. The login-modify and logout rows appear only when an account is
 * stored.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.daldavan.pekinghandline.utils.widget.SlideSwitch;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    private LinearLayout llLoginModify;
    private LinearLayout llModifyPwd;
    private LinearLayout llHeadLineFace;
    private LinearLayout llAboutUs;
    private LinearLayout llProtocol;
    private LinearLayout llLogout;
    private SlideSwitch ssTraffic;
    private SlideSwitch ssJpush;
    private TextView tvVersion;
    private TextView tvJpushTip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "设置", ResLoader.getString(R.string.profile));
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        llLoginModify = (LinearLayout) contentView.findViewById(R.id.llLoginModify);
        llModifyPwd = (LinearLayout) contentView.findViewById(R.id.llModifyPwd);
        llHeadLineFace = (LinearLayout) contentView.findViewById(R.id.llHeadLineFace);
        llAboutUs = (LinearLayout) contentView.findViewById(R.id.llAboutUs);
        llProtocol = (LinearLayout) contentView.findViewById(R.id.llProtocol);
        llLogout = (LinearLayout) contentView.findViewById(R.id.llLogout);

        ssTraffic = (SlideSwitch) contentView.findViewById(R.id.ssTraffic);
        ssJpush = (SlideSwitch) contentView.findViewById(R.id.ssJpush);
        tvVersion = (TextView) contentView.findViewById(R.id.tvVersion);
        tvJpushTip = (TextView) contentView.findViewById(R.id.tvJpushTip);

        // With no saved value the switch starts off.
        boolean flowSwitch = PrefController.sharedPref("Peking_cache").getBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, false); // 默认为 false
        ssTraffic.setChecked(flowSwitch);

        ssTraffic.setOnChangeListener(new SlideSwitch.OnChangeListener() {
            @Override
            public void onChange(SlideSwitch slideSwitch, boolean isOpen) {
                // commit writes synchronously, so the value is stored before the listener returns.
                PrefController.sharedPref("Peking_cache").edit().putBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, isOpen).commit();
            }
        });

        // If JPush throws here, the error is printed and the switch and tip keep their layout
        // defaults.
        try {
            // On means push is not stopped; the tip shows exactly when push is stopped.
            ssJpush.setChecked(!JPushInterface.isPushStopped(this));
            tvJpushTip.setVisibility(JPushInterface.isPushStopped(this) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 仅在开关状态与当前推送状态不一致时切换推送
        ssJpush.setOnChangeListener(new SlideSwitch.OnChangeListener() {
            @Override
            public void onChange(SlideSwitch slideSwitch, boolean isOpen) {
                boolean pushStopped = JPushInterface.isPushStopped(SettingActivity.this);
                try {
                    // isOpen equal to pushStopped marks a mismatch: turning on while stopped
                    // (true, true) resumes push, and turning off while running (false, false)
                    // stops it; matching states change nothing.
                    if (isOpen == pushStopped) {
                        if(isOpen) {
                            // Uses the application context rather than this activity.
                            JPushInterface.resumePush(PekingApplication.getPekingAppContext());
                        } else {
                            JPushInterface.stopPush(PekingApplication.getPekingAppContext());
                        }
                        // Hidden once push is on, shown once it is off.
                        tvJpushTip.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        try {
            // On NameNotFoundException the version text keeps its layout value.
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        llModifyPwd.setOnClickListener(this);
        llHeadLineFace.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llProtocol.setOnClickListener(this);
        llLogout.setOnClickListener(this);

        addToBase(contentView);

        // No stored account hides both rows; a third-party login (isThirdLogin true) hides only
        // llLoginModify.
        if(PrefController.getAccount() != null) {
            if(!PrefController.getAccount().getBody().isThirdLogin)
                llLoginModify.setVisibility(View.VISIBLE);
            else
                llLoginModify.setVisibility(View.GONE);
            llLogout.setVisibility(View.VISIBLE);
        } else {
            llLoginModify.setVisibility(View.GONE);
            llLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llModifyPwd:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.llHeadLineFace:
                startActivity(new Intent(this, TTPageActivity.class)
                        .putExtra("type", 1));
                break;
            case R.id.llAboutUs:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.llProtocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.llLogout:
                final Dialog logout = Utils.createTwoBtnDiolog(this, "确定退出？", "退出账号后，将不能进行抽取红包，发布爆料和评论等操作");
                logout.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 本地保存为空
                        PrefController.clearAccount();
                        // The account is already cleared before the request below, so the screen
                        // closes logged out whatever the request returns.
                        logout.dismiss();
                        showProgressDialog();
                        // The reply body is ignored; success and error both dismiss the progress
                        // dialog and finish the activity.
                        OKHttpClient.getInterestResponse(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                dismissProgressDialog();
                                finish();
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                dismissProgressDialog();
                                finish();
                            }
                        });
                    }
                });
                logout.show();
                break;
        }
    }

    /**
     * Nothing beyond the base class's handling.
     */
    @Override
    public void onSuccess(String json, int id) {
        super.onSuccess(json, id);

    }

}
