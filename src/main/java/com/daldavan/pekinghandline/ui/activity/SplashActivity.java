/*
 * Runs the app's launch screen. It requests a fixed set of runtime permissions one at a time. Once
 * all are granted, it sets the device's push alias and then either follows an incoming link to a
 * news detail or home screen, or starts the startup requests. Outside the link path, config is
 * always requested. A first launch also requests a sequence id and ends in the guide screen, while
 * later launches fetch a splash promotion shown as an image or video with a skip countdown.
 * Responses arrive in any order through onSuccess, and shared boolean flags let the last one to
 * finish perform the navigation.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.PromotionModel;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.google.gson.Gson;
import com.lzy.okhttputils.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the skip label, the promotion image and the permission dialog
 * buttons. It is also the response callback for requests tagged 0 (splash promotion), 1 (sequence
 * id) and 2 (channel config).
 */
public class SplashActivity extends Activity implements View.OnClickListener, PekingStringCallBack {
    private TextView tvTipsNum;
    private VideoView vvPromotion;
    private RelativeLayout rlPromotion;
    /**
     * Created with the activity on the main thread, so posted countdown ticks and the delayed ad
     * fallback run on the UI thread; onDestroy clears everything posted here.
     */
    private Handler handler = new Handler();
    /**
     * Set only after both the config request and the follow-up interest request succeed. The skip
     * label and every ad or sequence completion path navigate only once this is true.
     */
    private boolean alreadyGetConfig = false;
    /**
     * Set when the promotion ends (countdown below zero or video completion) or when the promotion
     * response reports an error. The config callback reads it to decide whether it arrived last
     * and should open the home screen.
     */
    private boolean alreadyGetAd = false;
    /**
     * Set after a successful sequence response, telling the config callback to open the guide
     * screen with userNum instead of the home screen.
     */
    private boolean alreadyGetSequence = false;
    private Dialog showDialog;
    private String userNum;
    private ImageView ivPromotion;
    /**
     * Remaining seconds of the promotion. It is replaced by the server's showTime when that
     * parses, otherwise the default of 4 stays. It is decremented once per tick, and the promotion
     * ends when it drops below zero.
     */
    int countDownNum = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlPromotion = (RelativeLayout) findViewById(R.id.rlPromotion);
        ivPromotion = (ImageView) findViewById(R.id.ivPromotion);
        vvPromotion = (VideoView) findViewById(R.id.vvPromotion);
        vvPromotion.setMediaController(null);
        vvPromotion.setZOrderOnTop(true);
        tvTipsNum = (TextView) findViewById(R.id.tvTipsNum);
        tvTipsNum.setOnClickListener(this);
        ivPromotion.setOnClickListener(this);

        // Nothing below runs until every permission in toCheckPermission is granted; otherwise the
        // grant result callback repeats this startup.
        if (toCheckPermission()) {
            // Registers the device id as the push alias; the callback only logs the returned
            // string.
            JPushInterface.setAlias(SplashActivity.this, Utils.getDeviceId(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    System.out.println("=================>> " + s);
                }
            });
            // A launch through a link with this scheme skips all startup requests and leaves this
            // screen at once.
            if ("title".equals(getIntent().getScheme())) {
                Uri uri = getIntent().getData();
                // String.valueOf turns a missing type into the text "null", so links without a
                // type fall to the default branch and open the home screen.
                switch (String.valueOf(uri.getQueryParameter("type"))) {
                    case "1":
                        CollectModel collectModel = new CollectModel();
                        // The nested Collect class needs enclosing CollectModel and CollectBody
                        // instances, which is why both are created first.
                        CollectModel.CollectBody collectBody = collectModel.new CollectBody();
                        CollectModel.CollectBody.Collect collect = collectBody.new Collect();
                        collect.id = uri.getQueryParameter("newsId");
                        collect.detailLink = uri.getQueryParameter("detailLink");
                        collect.content = uri.getQueryParameter("content");
                        collect.title = uri.getQueryParameter("newsTitle");
                        // The detail screen receives a list that holds the single picUrl parameter
                        // when present and stays empty otherwise.
                        List<String> picUrls = new ArrayList<>();
                        if (!TextUtils.isEmpty(uri.getQueryParameter("picUrl"))) {
                            picUrls.add(uri.getQueryParameter("picUrl"));
                        }
                        collect.picurl = picUrls;
                        collect.comment = uri.getQueryParameter("comment");
                        startActivity(new Intent(SplashActivity.this, NewsDetailActivity.class).putExtra("collect", collect));
                        finish();
                        break;
                    default:
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        finish();
                        break;
                }
            } else {
                // The final int is the type that onSuccess switches on; the flag read next picks
                // which second request joins the config request.
                OKHttpClient.doPost(HttpApiContants.GET_CONFIG_URL, new BaseModel(new Body()), this, 2);
                // isFirst defaults to true and is cleared only after a successful sequence
                // response, so until then each launch asks for a sequence id rather than a
                // promotion.
                if (PrefController.sharedPref("Peking_cache").getBoolean("isFirst", true)) {
                    OKHttpClient.doPost(HttpApiContants.GET_SEQUENCE_URL, new BaseModel(new Body()), this, 1);
                } else {
                    OKHttpClient.doPost(HttpApiContants.GET_SCREEN_URL, new BaseModel(new Body()), this, 0);
                }
            }
        }
    }

    /**
     * Drives the skip countdown: each call either schedules one tick a second later or, once the
     * count is below zero, marks the ad done. Example with countDownNum 3: ticks show 3, 2, 1, 0
     * at seconds one to four, the fourth tick drops it to -1, and the next call ends the
     * promotion. If config has not loaded yet, navigation is left to the config callback.
     */
    private void countDown() {
        // Stops the chain once the activity is leaving, so a tick arriving after navigation does
        // not continue it.
        if (isFinishing()) {
            return;
        }

        if (countDownNum < 0) {
            alreadyGetAd = true;
            if (alreadyGetConfig) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps -1 from ever being displayed on the label.
                    if (countDownNum >= 0) {
                        tvTipsNum.setText(getString(R.string.skip, countDownNum));
                    }
                    countDownNum--;
                    countDown();
                }
            }, 1000);
        }
    }

    /**
     * Request codes for the permission prompts; onRequestPermissionsResult reads the permission
     * name from the result rather than these codes.
     */
    private static final int RP_WRITE = 2;
    private static final int RP_READ_PHONE_STATE = 3;
    private static final int RP_INTERNET = 4;
    private static final int RP_ACCESS_COARSE_LOCATION = 5;
    private static final int RP_ACCESS_FINE_LOCATION = 6;

    /**
     * Checks permissions in a fixed order and requests only the first one missing, returning false
     * in that case. It returns true only when all five are granted. Each grant comes back through
     * onRequestPermissionsResult, which calls this again, so the prompts appear one after another.
     */
    private boolean toCheckPermission() {
        Boolean checkResult = true;
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkResult = false;
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RP_WRITE);
        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            checkResult = false;
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    RP_READ_PHONE_STATE);
        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            checkResult = false;
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.INTERNET},
                    RP_INTERNET);
        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            checkResult = false;
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RP_ACCESS_COARSE_LOCATION);
        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            checkResult = false;
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RP_ACCESS_FINE_LOCATION);
        }
        return checkResult;
    }

    /**
     * Builds the two-button explanation dialog for a denied permission. The left button exits the
     * app, and the right one dismisses the dialog and retries the permission chain; both route
     * through onClick. A permission name not listed leaves permissionWho null, and no dialog is
     * shown.
     */
    private void showMyDialog(String permission) {
        String permissionWho = null;
        String permissionForWhat = null;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionWho = "SD卡读写权限缺少";
                permissionForWhat = "读写手机存储";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionWho = "查看手机状态权限缺少";
                permissionForWhat = "获取手机信息";
                break;
            case Manifest.permission.INTERNET:
                permissionWho = "访问网络权限缺少";
                permissionForWhat = "访问网络权限";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            // Both location permissions share one message.
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionWho = "访问位置权限缺少";
                permissionForWhat = "访问位置权限";
                break;
        }
        if (permissionWho != null) {
            showDialog = Utils.createTwoBtnDiolog(this, permissionWho, "应用的基础数据本地初始化时，需要"
                    + permissionForWhat + "权限，否则将无法正常使用本应用。\n" +
                    " 可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限。");
            showDialog.findViewById(R.id.btnLeft).setOnClickListener(this);
            ((Button) showDialog.findViewById(R.id.btnLeft)).setText("退出应用");
            showDialog.findViewById(R.id.btnRight).setOnClickListener(this);
            ((Button) showDialog.findViewById(R.id.btnRight)).setText("继续");
            showDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with no results, and is left alone.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first entry is read because each request from toCheckPermission asks for a
        // single permission.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showMyDialog(permissions[0]);
        } else {
            // A grant continues the chain. When this was the last missing permission, the same
            // startup requests as onCreate run, but without the link check.
            if (toCheckPermission()) {
                JPushInterface.setAlias(SplashActivity.this, Utils.getDeviceId(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        System.out.println("=================>> " + s);
                    }
                });
                OKHttpClient.doPost(HttpApiContants.GET_CONFIG_URL, new BaseModel(new Body()), this, 2);
                if (PrefController.sharedPref("Peking_cache").getBoolean("isFirst", true)) {
                    OKHttpClient.doPost(HttpApiContants.GET_SEQUENCE_URL, new BaseModel(new Body()), this, 1);
                } else {
                    OKHttpClient.doPost(HttpApiContants.GET_SCREEN_URL, new BaseModel(new Body()), this, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image tag holds the promotion link, set only for image promotions; with no link
            // a tap does nothing.
            case R.id.ivPromotion:
                if (!StringUtils.isEmpty((String) v.getTag())) {
                    startActivity(new Intent(this, WebADActivity.class).putExtra("url", (String) v.getTag()));
                    finish();
                }
                break;
            case R.id.tvTipsNum:
                // Skipping does nothing until the config flag is set.
                if (alreadyGetConfig) {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
                break;
            // Continue in the permission dialog re-runs the permission chain, which asks again for
            // whatever is still missing before repeating the startup requests.
            case R.id.btnRight:
                showDialog.dismiss();
                if (toCheckPermission()) {
                    JPushInterface.setAlias(SplashActivity.this, Utils.getDeviceId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            System.out.println("=================>> " + s);
                        }
                    });
                    OKHttpClient.doPost(HttpApiContants.GET_CONFIG_URL, new BaseModel(new Body()), this, 2);
                    if (PrefController.sharedPref("Peking_cache").getBoolean("isFirst", true)) {
                        OKHttpClient.doPost(HttpApiContants.GET_SEQUENCE_URL, new BaseModel(new Body()), this, 1);
                    } else {
                        OKHttpClient.doPost(HttpApiContants.GET_SCREEN_URL, new BaseModel(new Body()), this, 0);
                    }
                }
                break;
            // Exit in the permission dialog finishes the activity and then ends the whole process.
            case R.id.btnLeft:
                showDialog.dismiss();
                finish();
                System.exit(0);
                break;
        }
    }


    @Override
    public void onSuccess(String response, int type) {
        // Any parse or field error in a response lands in the catch below and is reported through
        // onError, which shows a toast but does not navigate.
        try {
            switch (type) {
                case 0:
                    PromotionModel promotionModel = new Gson().fromJson(response, PromotionModel.class);
                    // A non-zero error code means no promotion. The ad is marked done after a
                    // two-second pause, and the home screen opens then only if config has already
                    // loaded.
                    if (promotionModel.getHead().error_code != 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alreadyGetAd = true;
                                if (alreadyGetConfig) {
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    finish();
                                }
                            }
                        }, 2000);
                    } else {
                        rlPromotion.setVisibility(View.VISIBLE);
                        PromotionModel.PromotionBody body = promotionModel.getBody();
                        // Type 1 is an image promotion and type 2 a video, both using imgUrl as
                        // the media address.
                        if (body.type == 1) {
                            try {
                                // If showTime does not parse, the current countDownNum stays in
                                // use.
                                countDownNum = Integer.parseInt(body.showTime);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Shows the plain skip label until the first countdown tick replaces
                            // it with the numbered text.
                            tvTipsNum.setText("跳过");
                            countDown();
                            vvPromotion.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(body.imgUrl, ivPromotion, Utils.getImageOptions(0));
                            ivPromotion.setTag(promotionModel.getBody().link);
                        } else if (body.type == 2) {
                            try {
                                countDownNum = Integer.parseInt(body.showTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tvTipsNum.setText("跳过");
                            vvPromotion.setVisibility(View.VISIBLE);
                            vvPromotion.setTag(promotionModel.getBody().link);
                            vvPromotion.setVideoURI(Uri.parse(body.imgUrl));
                            vvPromotion.start();
                            countDown();
                            // Any touch opens the link when one is set; returning false leaves the
                            // event unconsumed.
                            vvPromotion.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (!StringUtils.isEmpty((String) v.getTag())) {
                                        startActivity(new Intent(SplashActivity.this, WebADActivity.class).putExtra("url", (String) v.getTag()));
                                        finish();
                                    }
                                    return false;
                                }
                            });
                            // For video, the ad ends at whichever comes first, playback end or
                            // countdown expiry. The isFinishing check keeps the later one from
                            // opening the home screen a second time.
                            vvPromotion.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    alreadyGetAd = true;
                                    if (alreadyGetConfig) {
                                        if (!isFinishing()) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 1:
                    // Parsed with JSONObject rather than a model; getJSONObject and getInt throw
                    // on missing fields, which lands in the outer catch.
                    JSONObject sequenceJson = new JSONObject(response).getJSONObject("head");
                    if (sequenceJson.getInt("error_code") == 0) {
                        userNum = new JSONObject(response).getJSONObject("body").getString("sequenceId");
                        // commit writes synchronously, so the cleared flag is stored before
                        // navigation starts.
                        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).commit();
                        alreadyGetSequence = true;
                        // If config has not loaded yet, the config callback opens the guide screen
                        // later using userNum.
                        if (alreadyGetConfig) {
                            startActivity(new Intent(this, GuideActivity.class).putExtra("num", userNum));
                            finish();
                        }
                    } else {
                        ToastCtrl.getInstance().showToast(0, sequenceJson.getString("error_msg"));
                    }
                    break;
                case 2:
                    ChannelConfigModel configModel = new Gson().fromJson(response, ChannelConfigModel.class);
                    // The config model is stored whatever its error code, before the code is
                    // checked.
                    PrefController.storageConfig(configModel);
                    if (configModel.getHead().error_code == 0) {
                        // initChannel runs on the body before its tags are saved under
                        // channel_names in the Peking_cache preferences.
                        configModel.getBody().initChannel();
                        PrefController.storageObject(configModel.getBody().tags, "Peking_cache", "channel_names");
                        // Config counts as loaded only after this second request succeeds, because
                        // the flag is set inside its callback.
                        OKHttpClient.getInterestResponse(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                System.out.println(s);
                                Utils.initChannel(s);
                                alreadyGetConfig = true;
                                // Ad completion takes precedence, and the guide screen opens only
                                // when the sequence finished instead. If neither has finished,
                                // those paths navigate later.
                                if (alreadyGetAd) {
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    finish();
                                } else if (alreadyGetSequence) {
                                    startActivity(new Intent(SplashActivity.this, GuideActivity.class).putExtra("num", userNum));
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // Reports the failure with request type 2 through the activity's
                                // own error handler.
                                SplashActivity.this.onError(e, 2);
                            }
                        });
                    } else {
                        ToastCtrl.getInstance().showToast(0, configModel.getHead().error_msg);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from any branch, including JSON and Gson parsing, end here with the
            // request's type.
            onError(e, type);
        }
    }

    @Override
    public void onError(Exception e, int type) {
        // Every failure shows the same network error toast and the type is ignored; no navigation
        // follows, so the user stays on this screen.
        ToastCtrl.getInstance().showToast(0, "网络错误，数据加载失败");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and the delayed ad fallback so none of them starts an
        // activity after destruction.
        handler.removeCallbacksAndMessages(null);
        if (vvPromotion != null) {
            // Stops a playing promotion video when the screen is destroyed.
            if (vvPromotion.isPlaying()) {
                vvPromotion.stopPlayback();
            }
        }
    }
}
