/*
 * After a successful live-SDK login (result code 0), fetches the current user's profile with a
 * UserInfoCallback, which then starts the fragment's broadcast; other result codes are ignored.
 */
package com.daldavan.pekinghandline.ui.fragment;

import com.huajiao.sdk.login.LoginListener;
import com.huajiao.sdk.shell.HJSDK;

class LiveLoginListener implements LoginListener{
    final DiscloseFragment fragment;
    LiveLoginListener(DiscloseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginResult(int resultCode) {
        if (resultCode == 0) {
            String mUid = HJSDK.User.getUserId();// 当前用户ID
            HJSDK.User.getUserInfo(fragment.getActivity(), mUid, new UserInfoCallback(this));  // 获取用户个人资料
        }
    }
}
