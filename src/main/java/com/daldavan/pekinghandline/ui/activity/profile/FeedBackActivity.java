/*
 * Collects a feedback title, an optional phone number and the feedback content, then posts them to
 * the feedback endpoint along with the user's id and last known coordinates. init inflates the
 * form and hands it to the base screen. A click on the tvRight view runs sendRequest, which
 * validates the fields and sends them. onSuccess reads the reply's head.error_code, then either
 * closes the screen or shows a failure toast.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private EditText etTitle;
    private EditText etPhone;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(3,"意见反馈", ResLoader.getString(R.string.profile),"发表");
        init();
    }

    private void init() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
        etTitle = (EditText) v.findViewById(R.id.etTitle);
        etPhone = (EditText) v.findViewById(R.id.etPhone);
        etContent = (EditText) v.findViewById(R.id.etContent);
        addToBase(v);
    }

    /**
     * Title and content must be non-empty, and they are checked in that order, so only the first
     * missing field is reported. The phone number is sent as typed, even when it is empty.
     */
    private void sendRequest() {
        String title = etTitle.getText().toString();
        String phone = etPhone.getText().toString();
        String content = etContent.getText().toString();
        if(StringUtils.isEmpty(title)){
            ToastCtrl.getInstance().showToast(0,"请输入标题");
        }else if(StringUtils.isEmpty(content)){
            ToastCtrl.getInstance().showToast(0,"请输入反馈内容");
        }else {
            Body body = new Body();
            // anonymous feedback is sent with user id "1"
            body.put("userId",PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : "1");
            body.put("title",title);
            body.put("content",content);
            // Both coordinates default to empty strings, so the longitude and latitude keys are
            // always present in the body, even when no location is known.
            String longitude = "";
            String latitude = "";
            if (Utils.getLocation() != null) {
                longitude = Utils.getLocation().getLongitude()+"";
                latitude = Utils.getLocation().getLatitude()+"";
            }
            body.put("longitude",longitude);
            body.put("latitude",latitude);
            body.put("mobile",phone);
            // Request type 0 is the only request this screen sends, so onSuccess does not branch
            // on type.
            OKHttpClient.doPost(HttpApiContants.FEEDBACK_MYY,new BaseModel(body),this, 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvRight:
                sendRequest();
                break;
        }
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            // An error code of 0 means success. Any other value shows a generic failure toast and
            // keeps the form open. A reply that cannot be parsed, or that lacks head.error_code,
            // only prints the stack trace, so the user sees no message.
            JSONObject json = Utils.toJson(response);
            int errorCode = json.getJSONObject("head").getInt("error_code");
            if(errorCode == 0){
                ToastCtrl.getInstance().showToast(0,"反馈成功");
                finish();
            }else {
                ToastCtrl.getInstance().showToast(0,"反馈失败");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
