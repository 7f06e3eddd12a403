/*
 * Lets the user change their password. Three fields are checked locally, then the old and new
 * passwords, each passed through Utils.MD5, are posted to the password endpoint. A click on the
 * confirm button runs the checks and sends the request. onSuccess reads head.error_code from the
 * reply, then either closes the screen or shows the server's message.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {


    private EditText etNowPwd;
    private EditText etNewPwd;
    private EditText etConfirmNewPwd;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "修改密码", "设置");
        init();
    }

    private void init() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_modify_password, null);
        etNowPwd = (EditText) v.findViewById(R.id.etNowPwd);
        etNewPwd = (EditText) v.findViewById(R.id.etNewPwd);
        etConfirmNewPwd = (EditText) v.findViewById(R.id.etConfirmNewPwd);
        btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        addToBase(v);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                String oldPwd = etNowPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                String confirmPwd = etConfirmNewPwd.getText().toString();
                // Checks run in this order and stop at the first failure: the current password,
                // new password and confirmation must be non-empty, and then the new password and
                // confirmation must match exactly.
                if (StringUtils.isEmpty(oldPwd)) {
                    ToastCtrl.getInstance().showToast(0, "当前密码不得为空");
                } else if (StringUtils.isEmpty(newPwd)) {
                    ToastCtrl.getInstance().showToast(0, "新密码不得为空");
                } else if (StringUtils.isEmpty(confirmPwd)) {
                    ToastCtrl.getInstance().showToast(0, "请输入确认新密码");
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastCtrl.getInstance().showToast(0, "新密码两次输入不一致，请重新输入");
                } else {
                    // The match check uses the raw text. Only the values placed in the body go
                    // through Utils.MD5, and the confirmation is not sent.
                    Body body = new Body();
                    body.put("oldPasswd", Utils.MD5(oldPwd));
                    body.put("newPasswd", Utils.MD5(newPwd));
                    OKHttpClient.doPost(HttpApiContants.UPPASSWD, new BaseModel(body), this, 0);
                }
                break;
        }
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            // An error code of 0 shows a success toast and closes the screen; any other value
            // shows the server's head.error_msg as-is.
            JSONObject json = Utils.toJson(response);
            int errorCode = json.getJSONObject("head").getInt("error_code");
            if (errorCode == 0) {
                ToastCtrl.getInstance().showToast(0, "密码修改成功");
                finish();
            } else {
                ToastCtrl.getInstance().showToast(0, json.getJSONObject("head").getString("error_msg"));
            }
        } catch (Exception e) {
            ToastCtrl.getInstance().showToast(0, "密码修改失败");
            e.printStackTrace();
        }
    }
}
