/*
 * Shows the profile tab: a login strip or the signed-in user's avatar and name, rows that open
 * profile screens, the text-size choice, the unread message badge and the cache size. The view is
 * inflated and wired once and then reused. onResume refreshes the badge, the cache size and the
 * account strip from stored preferences, and IM message events update the badge again. Weibo login
 * runs in steps: sinaLogin authorizes, onActivityResult forwards the SSO result, the token fetches
 * the user's profile as request type 1, onSuccess turns that into a login post as type 0, and the
 * type 0 reply is stored as the account.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.UserModel;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.profile.AttentionActivity;
import com.daldavan.pekinghandline.ui.activity.profile.CollectActivity;
import com.daldavan.pekinghandline.ui.activity.profile.FeedBackActivity;
import com.daldavan.pekinghandline.ui.activity.profile.FootPrintActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ModifyProfileInfoActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ProfileInfoActivity;
import com.daldavan.pekinghandline.ui.activity.profile.SettingActivity;
import com.daldavan.pekinghandline.ui.activity.profile.TTPageActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.google.gson.Gson;
import com.meg7.widget.CircleImageView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ProfileFragment extends BaseHandlerFragment implements View.OnClickListener {


    private CircleImageView civAvatar;
    private ImageView ivPhoneLogin, ivWeChatLogin, ivSinaLogin;
    private LinearLayout llAccount, llLogin, llModifyTextSize, llStationLetter, llModifyInvite, llCollect, llAttention, llFootprint, llModifyInfo, llDisclose, llUserFeedback, llShopPoint, llClearCache, llSystemSetting;
    private View profile;
    private TextView tvCustomerName, tvCurrentTextSize, tvCurrentTextLetter, tvCache;
    /**
     * Labels for the text-size choices; checkedItem indexes into this array, and the stored
     * preference holds that index as a string, e.g. "2" shows 大.
     */
    private final String[] items = new String[]{"小", "中", "大", "特大"};
    private int checkedItem;
    private Oauth2AccessToken mAccessToken;
    /**
     * Kept so onActivityResult can hand the SSO activity result back to the same handler that
     * started authorization.
     */
    private SsoHandler mSsoHandler;
    /**
     * Set when Weibo authorization starts and cleared on failure or cancel; the type 0 branch of
     * onSuccess copies it onto the logged-in user body so the stored account is marked as a
     * third-party login.
     */
    private boolean isThirdLogin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so init, with its listener setup
        // and event registration, runs only on the first inflation.
        if (profile == null) {
            profile = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile, null);
            init();
        }
        return profile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to a Handler on the main thread defers the badge and cache-size update until
        // after the current message; any exception from the IM client or the size computation is
        // only logged, so resume continues to initAccount.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int allUnReadMsgCount = JMessageClient.getAllUnReadMsgCount();
                    // The badge shows the total unread count across conversations, e.g. 3 shows
                    // "3"; zero hides it.
                    if (allUnReadMsgCount > 0) {
                        tvCurrentTextLetter.setVisibility(View.VISIBLE);
                        tvCurrentTextLetter.setText("" + allUnReadMsgCount);
                    } else {
                        tvCurrentTextLetter.setVisibility(View.GONE);
                    }
                    // The cache size covers both the app's PEKING_PATH folder and the system cache
                    // directory, formatted by Utils.
                    tvCache.setText(Utils.getAutoFileOrFilesSize(Contants.PEKING_PATH, getActivity().getCacheDir().getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Re-read on each resume so a login finished in another screen swaps the login icons for
        // the account strip.
        initAccount();
    }

    /**
     * Called for IM message events once init has registered this fragment with JMessageClient; it
     * recomputes the badge from the client's total rather than reading anything from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageEvent messageEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageEvent != null) {
                    int allUnReadMsgCount = JMessageClient.getAllUnReadMsgCount();
                    if (allUnReadMsgCount > 0) {
                        tvCurrentTextLetter.setVisibility(View.VISIBLE);
                        tvCurrentTextLetter.setText("" + allUnReadMsgCount);
                    } else {
                        tvCurrentTextLetter.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void init() {
        llLogin = (LinearLayout) profile.findViewById(R.id.llLogin);
        ivPhoneLogin = (ImageView) profile.findViewById(R.id.ivPhoneLogin);
        ivWeChatLogin = (ImageView) profile.findViewById(R.id.ivWeChatLogin);
        ivSinaLogin = (ImageView) profile.findViewById(R.id.ivSinaLogin);
        llAccount = (LinearLayout) profile.findViewById(R.id.llAccount);
        civAvatar = (CircleImageView) profile.findViewById(R.id.civAvatar);
        tvCustomerName = (TextView) profile.findViewById(R.id.tvCustomerName);
        llModifyTextSize = (LinearLayout) profile.findViewById(R.id.llModifyTextSize);
        llStationLetter = (LinearLayout) profile.findViewById(R.id.llStationLetter);
        llModifyInvite = (LinearLayout) profile.findViewById(R.id.llModifyInvite);
        llCollect = (LinearLayout) profile.findViewById(R.id.llCollect);
        llAttention = (LinearLayout) profile.findViewById(R.id.llAttention);
        llFootprint = (LinearLayout) profile.findViewById(R.id.llFootprint);
        llModifyInfo = (LinearLayout) profile.findViewById(R.id.llModifyInfo);
        llDisclose = (LinearLayout) profile.findViewById(R.id.llDisclose);
        llUserFeedback = (LinearLayout) profile.findViewById(R.id.llUserFeedback);
        llShopPoint = (LinearLayout) profile.findViewById(R.id.llShopPoint);
        llClearCache = (LinearLayout) profile.findViewById(R.id.llClearCache);
        llSystemSetting = (LinearLayout) profile.findViewById(R.id.llSystemSetting);
        tvCache = (TextView) profile.findViewById(R.id.tvCache);

        tvCurrentTextSize = (TextView) profile.findViewById(R.id.tv_current_text_size);
        tvCurrentTextLetter = (TextView) profile.findViewById(R.id.tv_current_text_letter);

        // The station-letter row and its divider start hidden, as do the WeChat and Weibo login
        // icons below; their click listeners are still set.
        profile.findViewById(R.id.line_above_llStationLetter).setVisibility(View.GONE);
        profile.findViewById(R.id.llStationLetter).setVisibility(View.GONE);

        ivWeChatLogin.setVisibility(View.GONE);
        ivSinaLogin.setVisibility(View.GONE);

        ivPhoneLogin.setOnClickListener(this);
        ivWeChatLogin.setOnClickListener(this);
        ivSinaLogin.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llModifyInvite.setOnClickListener(this);
        llStationLetter.setOnClickListener(this);
        llModifyTextSize.setOnClickListener(this);
        llAttention.setOnClickListener(this);
        llFootprint.setOnClickListener(this);
        llModifyInfo.setOnClickListener(this);
        llDisclose.setOnClickListener(this);
        llUserFeedback.setOnClickListener(this);
        llShopPoint.setOnClickListener(this);
        llClearCache.setOnClickListener(this);
        llSystemSetting.setOnClickListener(this);

        // The text-size index defaults to 1 (中); a stored value is used only if it is all digits,
        // so a missing key or "abc" keeps 1.
        checkedItem = 1;//默认第2个
        try {
            String textSize = PrefController.loadParam("config", "textSize");
            if (textSize != null && textSize.matches("[0-9]+")) {
                checkedItem = Integer.parseInt(textSize);
            } else {
                checkedItem = 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Shows the label for the loaded index, e.g. stored "3" shows 特大.
        tvCurrentTextSize.setText(items[checkedItem]);


        // Registration pairs with unRegisterEventReceiver in onDetach.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * Shows the account strip with avatar and name when an account is stored, otherwise the login
     * icons; the account comes from PrefController, which the type 0 branch of onSuccess writes
     * after a login.
     */
    private void initAccount() {
        if (PrefController.getAccount() != null) {
            UserModel.BodyBean accountEntities = PrefController.getAccount().getBody();
            llLogin.setVisibility(View.GONE);
            llAccount.setVisibility(View.VISIBLE);

            PekingImageLoader.displayImage(accountEntities.headPic, civAvatar, R.mipmap.ic_avater_place);

            tvCustomerName.setText(accountEntities.userName);
        } else {
            llLogin.setVisibility(View.VISIBLE);
            llAccount.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to the host activity.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rows guarded by Utils.checkLogin open their screen only when that check passes; the
        // invite, disclose, feedback, cache and settings rows work while logged out.
        switch (v.getId()) {
            case R.id.ivPhoneLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Slides the login screen in with the dialog enter animation and no exit
                // animation.
                getActivity().overridePendingTransition(R.anim.dialog_anim_enter_translate, 0);
                break;
            case R.id.ivWeChatLogin:
                weChatLogin();
                break;
            case R.id.ivSinaLogin:
                sinaLogin();
                break;
            case R.id.llAccount:
                if (Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ProfileInfoActivity.class));
                }
                break;
            case R.id.llCollect:    //我的收藏
                if (Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                }
                break;
            case R.id.llAttention:  //我的关注
                if (Utils.checkLogin(getActivity())) {
                    // AttentionActivity is shared: Attention_type 1 opens the follows list here,
                    // and 3 is used below for station letters, both tagged as coming from 我的.
                    startActivity(new Intent(getActivity(), AttentionActivity.class).putExtra("fromActivity", "我的").putExtra("Attention_type", 1));
                }
                break;
            case R.id.llFootprint:  //我的足迹
                if (Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FootPrintActivity.class));
                }
                break;
            case R.id.llStationLetter:
                if (Utils.checkLogin(getActivity())) {
                    // Station letters also need an IM login; without IM user info
                    // Utils.checkIMLogin is called instead of opening the list.
                    if (JMessageClient.getMyInfo() != null) {
                        startActivity(new Intent(getActivity(), AttentionActivity.class).putExtra("fromActivity", "我的").putExtra("Attention_type", 3));
                    } else {
                        Utils.checkIMLogin(getActivity());
                    }
                }
                break;
            case R.id.llModifyInfo: //修改基本信息
                if (Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ProfileInfoActivity.class));
                }
                break;
            case R.id.llModifyTextSize: //设置字体大小
                Log.d("checkedItem", "onClick: " + checkedItem);
                // The dialog opens on the current checkedItem; picking an entry stores its index,
                // updates checkedItem so the next opening starts there, refreshes the label and
                // closes, while cancel only closes.
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle("字体大小").setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored as a string so init can read it back through the digit check.
                        PrefController.storageParam("config", "textSize", "" + which);
                        checkedItem = which;
                        tvCurrentTextSize.setText(items[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();
                break;
            case R.id.llModifyInvite:
                startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("type", 7));
                break;
            case R.id.llDisclose:   //我要爆料
                ((HomeActivity) getActivity()).setCurrentTab(2);
                break;
            case R.id.llUserFeedback:   //用户反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.llShopPoint:  //我的店点
                if (Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), TTPageActivity.class).putExtra("type", 2));
                }
                break;
            case R.id.llClearCache: //清理缓存
                try {
                    // Deletion and the size refresh sit in separate try blocks, so the label is
                    // recomputed even if a deletion throws and then shows whatever is left.
                    Utils.delete(new File(Contants.PEKING_PATH));
                    Utils.delete(getActivity().getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tvCache.setText(Utils.getAutoFileOrFilesSize(Contants.PEKING_PATH, getActivity().getCacheDir().getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llSystemSetting:  //系统设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    /**
     * Sends a WeChat auth request with scope snsapi_userinfo and state wx_login through the
     * application's shared IWXAPI instance.
     */
    private void weChatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        PekingApplication.getIWXAPI().sendReq(req);
    }

    /**
     * First step of Weibo login: marks isThirdLogin and starts SSO authorization; the result comes
     * back through onActivityResult into mSsoHandler, which then calls the listener below.
     */
    private void sinaLogin() {
        isThirdLogin = true;
        mSsoHandler = new SsoHandler(getActivity(), PekingApplication.getWeibo());
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(final Bundle values) {
                getActivity().runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // A valid token is saved, then the user's public profile is
                               // requested with the token and uid; request type 1 routes the reply
                               // to the Weibo branch of onSuccess.
                               mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                               if (mAccessToken.isSessionValid()) {
                                   // 保存 Token 到 SharedPreferences
                                   AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
                                   OKHttpClient.doGet("https://api.weibo.com/2/users/show.json?access_token=" + values.getString("access_token") + "&uid=" + values.getString("uid"), ProfileFragment.this, 1);
                               } else {
                                   ToastCtrl.getInstance().showToast(0, "授权失败！");
                                   isThirdLogin = false;
                               }
                           }

                       }

                );
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastCtrl.getInstance().showToast(0, "授权失败！");
                isThirdLogin = false;
            }

            @Override
            public void onCancel
                    () {
                ToastCtrl.getInstance().showToast(0, "取消授权！");
                isThirdLogin = false;
            }
        }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            // Without this forwarding the SSO flow started in sinaLogin would never reach its
            // listener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    @Override
    public void onSuccess(String s, int type) {
        super.onSuccess(s, type);
        switch (type) {
            // Type 0 is the reply to the app login post: error_code 0 stores the account and
            // refreshes the strip, any other code shows the server's error_msg, and a parse
            // failure shows a generic login-failed toast.
            case 0:
                try {
                    UserModel user = new Gson().fromJson(s, UserModel.class);
                    if (user.getHead().error_code == 0) {
                        if (isThirdLogin) {
                            user.getBody().isThirdLogin = true;
                        }
                        // Requested before the account is stored; initAccount then reads the new
                        // account back from PrefController.
                        OKHttpClient.getInterestResponse();
                        PrefController.storageAccount(user);
                        initAccount();
                    } else {
                        ToastCtrl.getInstance().showToast(0, user.getHead().error_msg);
                    }
                } catch (Exception e) {
                    try {
                        ToastCtrl.getInstance().showToast(0, "登录失败！");
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // Type 1 is the Weibo profile reply; its id, avatar, name and gender are mapped into
            // login fields and posted to LOGIN_URL as type 0.
            case 1:
                try {
                    Body body = new Body();
                    try {
                        JSONObject obj = new JSONObject(s);
                        body.put("microBlog", obj.getString("idstr"));
                        body.put("headPic", obj.getString("avatar_hd"));
                        body.put("userName", obj.getString("name"));
                        // Gender codes map m to 1, f to 2 and n to 3; any other value leaves sex
                        // out of the body.
                        String gender = obj.getString("gender");
                        if (gender.equals("m")) {
                            body.put("sex", 1);
                        } else if (gender.equals("n")) {
                            body.put("sex", 3);
                        } else if (gender.equals("f")) {
                            body.put("sex", 2);
                        }
                        OKHttpClient.doPost(HttpApiContants.LOGIN_URL, new BaseModel(body), this, 0);
                    } catch (Exception e) {
                        ToastCtrl.getInstance().showToast(0, "登录失败！");
                        isThirdLogin = false;
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onDetach() {
        // Removes the IM receiver added in init before the fragment leaves its activity.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDetach();
    }
}
