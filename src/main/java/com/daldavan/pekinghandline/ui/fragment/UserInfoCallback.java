/*
 * Handles the live SDK's profile lookup. Success starts the broadcast through the fragment,
 * reached via the login listener. Failure shows the SDK's error text as a toast, with every
 * occurrence of one fixed word removed.
 */
package com.daldavan.pekinghandline.ui.fragment;

import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.AuthorBean;

class UserInfoCallback implements PartnerResultCallback<AuthorBean> {
    final LiveLoginListener loginListener;

    UserInfoCallback(LiveLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onSuccess(AuthorBean authorBean) {
        loginListener.fragment.onLive();
    }

    @Override
    public void onFailure(int errno, String error) {
        ToastCtrl.getInstance().showToast(0, error.replace("花椒", ""));
    }
}
