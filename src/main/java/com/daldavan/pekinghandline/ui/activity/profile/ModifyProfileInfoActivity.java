/*
 * Lets the signed-in user edit one profile field at a time, or the invite code, chosen by the
 * integer "type" extra. onCreate maps that type to a title and layout, and init fills the inflated
 * view from the cached account. Sex and marital status are sent as soon as a row is tapped; the
 * text fields are sent from the right-hand title action. Each profile update copies the whole
 * cached account into modifyBody, replaces one key and posts it. onSuccess writes the same
 * modifyBody back into the cached account, so the cache only changes after the server reports
 * error_code 0.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.UserModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class ModifyProfileInfoActivity extends BaseActivity {
    /**
     * Screen selector read from the "type" extra: 0 nickname, 1 sex, 2 introduction, 5 marital
     * status, 6 phone, 7 invite code; any other value leaves layoutType at 0.
     */
    private int infoType = 0;
    @LayoutRes
    private int layoutType = 0;

    /**
     * etNickname is reused as the single text field for nickname, phone and invite code, since all
     * three inflate the same nickname layout.
     */
    private EditText etNickname, etIntroduce;
    private ImageView ivClear, ivCheckBoy, ivCheckGirl, ivCheckSecret;
    private TextView tvBoy, tvGirl, tvSecret;
    private LinearLayout llBoy, llGirl, llSecret;
    private DatePicker dpBirth;
    /**
     * Read only by the birthday branch in onClick; nothing in this class assigns them.
     */
    private int year, month, day;

    /**
     * Holds the last profile request so onSuccess can copy its values into the cached account; a
     * reply under request code 0 therefore assumes this was set by modifySex or the save action.
     */
    private Body modifyBody;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoType = getIntent().getIntExtra("type", 0);
        String titleName = "";
        String showRestore = "";
        String backTip = "个人资料";
        // Sex and marital status share one layout and leave showRestore empty where the text
        // screens pass "保存"; those two save through row taps in modifySex instead. Only the invite
        // screen changes backTip.
        switch (infoType) {
            case 0: // nickname
                titleName = "昵称";
                layoutType = R.layout.activity_modify_nickname;
                showRestore = "保存";
                break;
            case 1: // sex
                titleName = "性别";
                layoutType = R.layout.activity_modify_sex;
                break;
            case 2: // introduction
                titleName = "简介";
                layoutType = R.layout.activity_modify_introduce;
                showRestore = "保存";
                break;
            case 5: // marital status
                titleName = "婚姻状况";
                layoutType = R.layout.activity_modify_sex;
                showRestore = "";
                break;
            case 6: // phone number
                titleName = "电话号码";
                layoutType = R.layout.activity_modify_nickname;
                showRestore = "保存";
                break;
            case 7: // invite code
                titleName = "修改邀请码";
                layoutType = R.layout.activity_modify_nickname;
                showRestore = "保存";
                backTip = "我的";
                break;
        }
        // Runs after the switch so initAction receives the title chosen above; init then needs
        // layoutType to be set.
        initAction(3, titleName, backTip, showRestore);
        init();
    }

    private void init() {
        // layoutType must be a real layout by now; the view is attached only at the end through
        // addToBase, after its children are wired.
        View view = LayoutInflater.from(this).inflate(layoutType, null);
        UserModel.BodyBean account = null;
        try {
            account = PrefController.getAccount().getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or unreadable cached account ends the screen. The return is needed because
        // finish() only schedules closing, and the code below reads account fields.
        if (null == account) {
            ToastCtrl.getInstance().showToast(0, "请重新登录", Toast.LENGTH_LONG);
            finish();
            return;
        }
        switch (infoType) {
            case 0:
            case 6:
            case 7:
                try {
                    etNickname = (EditText) view.findViewById(R.id.etNickname);
                    // One field serves three screens, so the hint and the initial text are picked
                    // by infoType; the invite code comes from the "config" preferences rather than
                    // the account.
                    etNickname.setHint(infoType == 0 ? "请输入昵称" : infoType == 6 ? "请输入联系电话号码" : "请输入邀请码");
                    etNickname.setText(infoType == 0 ? account.userName : infoType == 6 ? account.mobile : PrefController.loadParam("config", "invite"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Registered after setText, so filling the field above does not fire
                // afterTextChanged before ivClear has been looked up below.
                etNickname.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows the clear icon only while the field holds text, for example after
                        // typing "a", and hides it again once the text is emptied.
                        if (etNickname.getText().length() > 0) {
                            ivClear.setVisibility(View.VISIBLE);
                        } else {
                            ivClear.setVisibility(View.GONE);
                        }
                    }
                });
                ivClear = (ImageView) view.findViewById(R.id.ivClear);
                ivClear.setOnClickListener(this);
                break;
            case 1:
            case 5:
                llBoy = (LinearLayout) view.findViewById(R.id.llBoy);
                llGirl = (LinearLayout) view.findViewById(R.id.llGirl);
                llSecret = (LinearLayout) view.findViewById(R.id.llSecret);
                // Marital status offers only two choices, so the third row is hidden for type 5.
                if (5 == infoType) {
                    llSecret.setVisibility(View.GONE);
                }
                tvBoy = (TextView) view.findViewById(R.id.tvBoy);
                tvGirl = (TextView) view.findViewById(R.id.tvGirl);
                tvSecret = (TextView) view.findViewById(R.id.tvSecret);
                ivCheckBoy = (ImageView) view.findViewById(R.id.ivCheckBoy);
                ivCheckGirl = (ImageView) view.findViewById(R.id.ivCheckGirl);
                ivCheckSecret = (ImageView) view.findViewById(R.id.ivCheckSecret);
                tvBoy.setText(infoType == 1 ? "男" : "未婚");
                tvGirl.setText(infoType == 1 ? "女" : "已婚");
                llBoy.setOnClickListener(this);
                llGirl.setOnClickListener(this);
                llSecret.setOnClickListener(this);
                // Stored codes differ by screen: for sex "1" is the first row and "2" the second;
                // for marital status "0" is the first and "1" the second. For example maried "1"
                // shows the check on the second row, which reads "已婚".
                String judgment = infoType == 1 ? account.sex : account.maried;
                if (!StringUtils.isEmpty(judgment)) {
                    if ((infoType == 1 && "1".equals(judgment))
                            || (infoType == 5 && "0".equals(judgment))) {
                        ivCheckBoy.setVisibility(View.VISIBLE);
                        ivCheckGirl.setVisibility(View.GONE);
                        ivCheckSecret.setVisibility(View.GONE);
                    } else if ((infoType == 1 && "2".equals(judgment))
                            || (infoType == 5 && "1".equals(judgment))) {
                        ivCheckBoy.setVisibility(View.GONE);
                        ivCheckGirl.setVisibility(View.VISIBLE);
                        ivCheckSecret.setVisibility(View.GONE);
                    } else {
                        ivCheckBoy.setVisibility(View.GONE);
                        ivCheckGirl.setVisibility(View.GONE);
                        ivCheckSecret.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivCheckBoy.setVisibility(View.GONE);
                    ivCheckGirl.setVisibility(View.GONE);
                    ivCheckSecret.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                etIntroduce = (EditText) view.findViewById(R.id.etIntroduce);
                etIntroduce.setText(account.info);
                break;
        }
        addToBase(view);
    }

    private void sendRequest(Body body) {
        showProgressDialog();
        OKHttpClient.doPost(HttpApiContants.UPUSERINFO, new BaseModel(body), this, 0);
    }

    /**
     * The parameter carries the marital code as well as the sex code. Every account field is
     * copied first so the request sends a complete profile; the later put for "sex" or "maried"
     * replaces the copied value.
     */
    private void modifySex(String sex) {
        modifyBody = new Body();
        // Reads the cached account again without a try, unlike init.
        UserModel.BodyBean account = PrefController.getAccount().getBody();
        modifyBody.put("userName", account.userName);
        modifyBody.put("birthday", account.birthday);
        modifyBody.put("area", account.area);
        modifyBody.put("mobile", account.mobile);
        modifyBody.put("sex", account.sex);
        modifyBody.put("info", account.info);
        modifyBody.put("lifepic", account.lifepic);
        if (infoType == 1) {
            modifyBody.put("maried", account.maried);
            modifyBody.put("sex", sex);
        } else {
            modifyBody.put("maried", sex);
            modifyBody.put("sex", account.sex);
        }
        sendRequest(modifyBody);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first, and each case below acts on the id of the tapped view.
        switch (v.getId()) {
            case R.id.ivClear:
                etNickname.setText(null);
                break;
            case R.id.llBoy:
                // Row codes match those read in init: type 1 sends "1", "2" or "3"; type 5 sends
                // "0", "1" or "2".
                modifySex(infoType == 1 ? "1" : "0");
                break;
            case R.id.llGirl:
                modifySex(infoType == 1 ? "2" : "1");
                break;
            case R.id.llSecret:
                modifySex(infoType == 1 ? "3" : "2");
                break;
            case R.id.tvRight:
                try {
                    // Rebuilds the full profile from the cache before the switch overrides a
                    // single key, as modifySex does.
                    modifyBody = new Body();
                    UserModel.BodyBean account = PrefController.getAccount().getBody();
                    modifyBody.put("userName", account.userName);
                    modifyBody.put("sex", account.sex);
                    modifyBody.put("birthday", account.birthday);
                    modifyBody.put("area", account.area);
                    modifyBody.put("maried", account.maried);
                    modifyBody.put("mobile", account.mobile);
                    modifyBody.put("sex", account.sex);
                    modifyBody.put("info", account.info);
                    modifyBody.put("lifepic", account.lifepic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (infoType) {
                    case 0:
                    case 6:
                        String nickname = etNickname.getText().toString();
                        if (StringUtils.isEmpty(nickname)) {
                            ToastCtrl.getInstance().showToast(0, infoType == 0 ? "请输入姓名" : "请输入正确联系方式");
                            return;
                        }
                        // Phone input must be "1" followed by exactly ten digits, so "12345678901"
                        // passes while a ten-digit entry or one with a dash is rejected.
                        if (infoType == 6 && !nickname.matches("^1[0-9]{10}$")) {
                            ToastCtrl.getInstance().showToast(0, "请输入正确联系方式");
                            return;
                        }
                        // The same field text is sent as "userName" on the nickname screen and as
                        // "mobile" on the phone screen.
                        modifyBody.put(infoType == 0 ? "userName" : "mobile", nickname);
                        sendRequest(modifyBody);
                        break;
                    case 3:
                        // Builds the date through the deprecated Date setters, which treat the
                        // year as years since 1900 and the month as zero-based; milliseconds are
                        // divided by 1000 and sent as a decimal string of seconds.
                        Date date = new Date();
                        date.setYear(year);
                        date.setMonth(month);
                        date.setDate(day);
                        long timestamp = date.getTime() / 1000;
                        modifyBody.put("birthday", (timestamp + ""));
                        sendRequest(modifyBody);
                        break;
                    case 2:
                        String introduce = etIntroduce.getText().toString();
                        // An empty introduction is replaced with default text; input of only
                        // spaces is not empty here, so trim() turns it into an empty string before
                        // it is sent.
                        if (TextUtils.isEmpty(introduce)) {
                            introduce = "这家伙很懒,什么也没有留下";
                        }
                        modifyBody.put("info", introduce.trim());
                        sendRequest(modifyBody);
                        break;
                    case 7:
                        // At least four characters are required: "abc" gets the "4位以上" toast and
                        // "abcd" is posted. The invite goes in its own body under request code 2
                        // and shows no progress dialog, so onSuccess does not dismiss one for it.
                        if (StringUtils.isEmpty(etNickname.getText().toString())) {
                            ToastCtrl.getInstance().showToast(0, "请输入邀请码");
                        } else if (etNickname.getText().length() < 4) {
                            ToastCtrl.getInstance().showToast(0, "请输入4位以上邀请码");
                        } else {
                            Body body = new Body();
                            body.put("invite", etNickname.getText().toString());
                            OKHttpClient.doPost(HttpApiContants.SET_INVITE_URL, new BaseModel(body), this, 2);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Replies from both doPost calls arrive here, and requestCode picks the branch.
     */
    @Override
    public void onSuccess(String json, int requestCode) {
        // The request code passed to doPost: 0 for a profile update, 2 for the invite code.
        super.onSuccess(json, requestCode);
        switch (requestCode) {
            case 0: // profile update
                try {
                    // Dismissed before parsing, so the dialog closes whether the reply succeeds,
                    // reports an error or fails to parse.
                    dismissProgressDialog();
                    JSONObject jsonBase = Utils.toJson(json);
                    JSONObject jsonHead = jsonBase.getJSONObject("head");
                    if (jsonHead.getInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "修改成功");
                        // Copies every key of modifyBody, not only the edited one, back into the
                        // cached account and saves it; fields that were copied from the cache keep
                        // their values.
                        UserModel userModel = PrefController.getAccount();
                        userModel.getBody().userName = (String) modifyBody.get("userName");
                        userModel.getBody().birthday = (String) modifyBody.get("birthday");
                        userModel.getBody().area = (String) modifyBody.get("area");
                        userModel.getBody().maried = (String) modifyBody.get("maried");
                        userModel.getBody().mobile = (String) modifyBody.get("mobile");
                        userModel.getBody().sex = (String) modifyBody.get("sex");
                        userModel.getBody().info = (String) modifyBody.get("info");
                        userModel.getBody().lifepic = (String) modifyBody.get("lifepic");
                        PrefController.storageAccount(userModel);
                        finish();
                    } else {
                        // A non-zero error_code shows the server's error_msg and keeps the screen
                        // open so the user can retry.
                        ToastCtrl.getInstance().showToast(0, jsonHead.getString("error_msg"));
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, "修改失败");
                    e.printStackTrace();
                }
                break;
            case 2: // 设置邀请码
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getJSONObject("head").getInt("error_code") == 0) {
                        // Stores the field's text as it reads when the reply arrives, then closes.
                        // A failed parse keeps the screen open with the failure toast.
                        PrefController.storageParam("config", "invite", etNickname.getText().toString());
                        Log.d("invite", "onSuccess: " + etNickname.getText().toString());
                        finish();
                    } else {
                        // A non-zero error_code shows the same toast as a parse failure and leaves
                        // the stored invite code unchanged.
                        ToastCtrl.getInstance().showToast(0, "邀请码确认失败，请重试");
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, "邀请码确认失败，请重试");
                    e.printStackTrace();
                }
                break;
        }
    }
}
