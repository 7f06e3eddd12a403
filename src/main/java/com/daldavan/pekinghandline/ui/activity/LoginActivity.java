/*
 * Runs a combined phone login and registration screen that slides between the two forms, plus a
 * collapsible row offering WeChat or Weibo sign-in. Phone login and registration each post to
 * their own URL with tag 0. The Weibo path first fetches the Weibo profile with tag 1, and
 * onSuccess turns that profile into a login post, again with tag 0. A tag 0 reply whose error_code
 * is 0 stores the account and closes the screen. For WeChat, onResume closes the screen once an
 * account has been stored after the request was sent.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.UserModel;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

/**
 * Clicks from every clickable view come to onClick, which dispatches on the view id, and network
 * replies come back to onSuccess, keyed by the tag passed to OKHttpClient.
 */
public class LoginActivity extends BaseActivity {
    private Animation show;
    private Animation hide;
    private Animation loginShow;
    private Animation loginHide;
    private Animation registerShow;
    private Animation registerHide;
    private ImageView ivClose;
    private LinearLayout llRegister;
    private LinearLayout llLogin;
    private EditText etPhoneNum;
    private EditText etPwd;
    private EditText etUserName;
    private EditText etPhoneNumReg;
    private EditText etPwdReg;
    private Button btnLogin;
    private TextView tvGoRegister;
    /**
     * True while the third-party button group is collapsed; only the llShowThird click flips it,
     * and it starts true to match the GONE set in init.
     */
    private boolean isHide = true;
    private LinearLayout llShowThird;
    private LinearLayout llThird;
    private LinearLayout llWeChat;
    private LinearLayout llSina;
    private LinearLayout llThirdGroup;
    /**
     * True while the login form is showing; it decides which form btnLogin submits and whether a
     * failure toast says login or register.
     */
    private boolean isLogin = true;
    /**
     * Set just before the WeChat request is sent and read once on the next onResume, when the user
     * comes back from WeChat.
     */
    private boolean wechatLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = AnimationUtils.loadAnimation(this, R.anim.third_show_translate);
        hide = AnimationUtils.loadAnimation(this, R.anim.third_hide_translate);
        loginShow = AnimationUtils.loadAnimation(this, R.anim.login_show_translate);
        loginHide = AnimationUtils.loadAnimation(this, R.anim.login_hide_translate);
        registerShow = AnimationUtils.loadAnimation(this, R.anim.register_show_translate);
        registerHide = AnimationUtils.loadAnimation(this, R.anim.register_hide_translate);
        // The group is hidden only when the slide-out ends, so the animation stays visible; the
        // show path instead sets VISIBLE before animating.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llThirdGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        initAction(-1, null);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means only the first resume after a WeChat request can close the
        // screen; with no stored account, for example after a cancelled authorization, the screen
        // stays open.
        if (wechatLogin) {
            wechatLogin = false;
            if (PrefController.getAccount() != null) {
                finish();
                overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
            }
        }
    }

    private void init() {
        // The layout is inflated without a parent and handed to addToBase, so the views must be
        // looked up on this inflated tree rather than through the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        llLogin = (LinearLayout) view.findViewById(R.id.llLogin);
        llRegister = (LinearLayout) view.findViewById(R.id.llRegister);
        etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
        etPwd = (EditText) view.findViewById(R.id.etPwd);
        etUserName = (EditText) view.findViewById(R.id.etUserName);
        etPhoneNumReg = (EditText) view.findViewById(R.id.etPhoneNumReg);
        etPwdReg = (EditText) view.findViewById(R.id.etPwdReg);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        tvGoRegister = (TextView) view.findViewById(R.id.tvGoRegister);
        llShowThird = (LinearLayout) view.findViewById(R.id.llShowThird);
        llThird = (LinearLayout) view.findViewById(R.id.llThird);
        llThirdGroup = (LinearLayout) view.findViewById(R.id.llThirdGroup);
        llWeChat = (LinearLayout) view.findViewById(R.id.llWeChat);
        llSina = (LinearLayout) view.findViewById(R.id.llSina);
        addToBase(view);
        ivClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvGoRegister.setOnClickListener(this);
        llShowThird.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llSina.setOnClickListener(this);
        // The third-party group starts collapsed to agree with isHide being true, while the row
        // that toggles it is shown because the screen opens in login mode.
        llThirdGroup.setVisibility(View.GONE);
        llThird.setVisibility(View.VISIBLE);
    }

    private void weChatLogin() {
        // Set before sendReq so that onResume knows a WeChat round trip is under way.
        wechatLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        PekingApplication.getIWXAPI().sendReq(req);
    }

    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;

    private void sinaLogin() {
        // Kept true through the whole Weibo chain so that the tag 0 reply marks the stored account
        // as a third-party login.
        isThirdLogin = true;
        mSsoHandler = new SsoHandler(this, PekingApplication.getWeibo());

        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(final Bundle values) {
                // The token is parsed from the returned bundle and saved only if its session is
                // valid; the same bundle's access_token and uid then build the profile request,
                // whose reply arrives as tag 1.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                        if (mAccessToken.isSessionValid()) {
                            AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                            OKHttpClient.doGet("https://api.weibo.com/2/users/show.json?access_token=" + values.getString("access_token") + "&uid=" + values.getString("uid"), LoginActivity.this, 1);
                        } else {
                            ToastCtrl.getInstance().showToast(0, "授权失败！");
                            isThirdLogin = false;
                        }
                    }
                });
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastCtrl.getInstance().showToast(0, "授权失败！");
                isThirdLogin = false;
            }

            @Override
            public void onCancel() {
                ToastCtrl.getInstance().showToast(0, "取消授权！");
                isThirdLogin = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
                break;
            case R.id.btnLogin:
                // a phone login or register is never a third-party one, whatever came before
                isThirdLogin = false;
                // The fields are checked in order and only the first empty one is reported; the
                // password is sent as an MD5 hash, never as typed.
                if (isLogin) {
                    String phone = etPhoneNum.getText().toString();
                    String pwd = etPwd.getText().toString();
                    if (StringUtils.isEmpty(phone)) {
                        ToastCtrl.getInstance().showToast(0, "请输入手机号");
                    } else if (StringUtils.isEmpty(pwd)) {
                        ToastCtrl.getInstance().showToast(0, "请输入密码");
                    } else {
                        Body body = new Body();
                        body.put("mobile", phone);
                        body.put("password", Utils.MD5(pwd));
                        OKHttpClient.doPost(HttpApiContants.LOGIN_URL, new BaseModel(body), this, 0);
                    }
                } else {
                    String userName = etUserName.getText().toString();
                    String phoneNumber = etPhoneNumReg.getText().toString();
                    String passWord = etPwdReg.getText().toString();
                    if (StringUtils.isEmpty(userName)) {
                        ToastCtrl.getInstance().showToast(0, "请输入用户名称");
                    } else if (StringUtils.isEmpty(phoneNumber)) {
                        ToastCtrl.getInstance().showToast(0, "请输入手机号");
                    } else if (StringUtils.isEmpty(passWord)) {
                        ToastCtrl.getInstance().showToast(0, "请输入密码");
                    } else if (passWord.length() < 6 || passWord.length() > 15) {
                        ToastCtrl.getInstance().showToast(0, "请输入6-15位密码");
                    } else {
                        Body body = new Body();
                        body.put("mobile", phoneNumber);
                        body.put("password", Utils.MD5(passWord));
                        body.put("userName", userName);
                        // Registration sends a fixed verification value of "123456" and has no
                        // code entry field.
                        body.put("verification", "123456");
                        OKHttpClient.doPost(HttpApiContants.REGISTER_URL, new BaseModel(body), this, 0);
                        // The keyboard is hidden only after a registration request goes out, and
                        // only if the input method reports itself active.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }
                }
                break;
            case R.id.tvGoRegister:
                // Each switch animates one form out and the other in, swaps both labels, and hides
                // the third-party row in registration mode, so third-party sign-in is offered only
                // beside login.
                if (isLogin) {
                    isLogin = false;
                    llLogin.startAnimation(loginHide);
                    llLogin.setVisibility(View.GONE);
                    llRegister.startAnimation(registerShow);
                    llRegister.setVisibility(View.VISIBLE);
                    tvGoRegister.setText("已有账号？去登陆");
                    btnLogin.setText("注册");
                    llThird.setVisibility(View.GONE);
                } else {
                    isLogin = true;
                    llLogin.startAnimation(loginShow);
                    llLogin.setVisibility(View.VISIBLE);
                    llRegister.startAnimation(registerHide);
                    llRegister.setVisibility(View.GONE);
                    tvGoRegister.setText("没有账号？去注册");
                    btnLogin.setText("登录");
                    llThird.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llShowThird:
                // The hide branch leaves the group visible here; the hide animation's listener
                // collapses it when the slide ends.
                if (isHide) {
                    llThird.startAnimation(show);
                    llThirdGroup.setVisibility(View.VISIBLE);
                    isHide = false;
                } else {
                    llThird.startAnimation(hide);
                    isHide = true;
                }
                break;
            case R.id.llWeChat:
                weChatLogin();
                break;
            case R.id.llSina:
                sinaLogin();
                break;
            default:
                break;
        }
    }

    private boolean isThirdLogin = false;

    @Override
    public void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 0:
                try {
                    UserModel user = new Gson().fromJson(response, UserModel.class);
                    // Only error_code 0 counts as success; any other code shows the server's
                    // error_msg and keeps the screen open.
                    if (user.getHead().error_code == 0) {
                        // The third-party mark is written into the body before storageAccount, so
                        // it is saved with the account.
                        if (isThirdLogin) {
                            user.getBody().isThirdLogin = true;
                        }
                        OKHttpClient.getInterestResponse();
                        PrefController.storageAccount(user);
                        finish();
                        overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
                    } else {
                        ToastCtrl.getInstance().showToast(0, user.getHead().error_msg);
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, isLogin ? "登录失败！" : "注册失败！");
                    e.printStackTrace();
                }
                break;
            // Tag 1 carries the Weibo profile, which is turned into a login request with the Weibo
            // id as microBlog, plus the avatar and the display name.
            case 1:
                try {
                    Body body = new Body();
                    try {
                        JSONObject obj = new JSONObject(response);
                        body.put("microBlog", obj.getString("idstr"));
                        body.put("headPic", obj.getString("avatar_hd"));
                        body.put("userName", obj.getString("name"));
                        // Gender maps m to 1, f to 2 and n to 3; any other value leaves sex out of
                        // the body rather than failing.
                        String gender = obj.getString("gender");
                        if (gender.equals("m")) {
                            body.put("sex", 1);
                        } else if (gender.equals("n")) {
                            body.put("sex", 3);
                        } else if (gender.equals("f")) {
                            body.put("sex", 2);
                        }
                        // The post uses tag 0, so the server's answer comes back through case 0
                        // while isThirdLogin is still true.
                        OKHttpClient.doPost(HttpApiContants.LOGIN_URL, new BaseModel(body), this, 0);
                    } catch (Exception e) {
                        ToastCtrl.getInstance().showToast(0, isLogin ? "登录失败！" : "注册失败！");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, isLogin ? "登录失败！" : "注册失败！");
                    e.printStackTrace();
                }
                break;
        }
    }
}
