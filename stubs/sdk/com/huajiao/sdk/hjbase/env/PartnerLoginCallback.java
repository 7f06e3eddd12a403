/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. How the SDK signs in through the partner app's account.
 */
package com.huajiao.sdk.hjbase.env;

import android.app.Activity;

public interface PartnerLoginCallback {
    void onPartnerLoginRequest(Activity activity, PartnerResultCallback<Boolean> callback);

    void onPartnerLoginSuccess(String partnerId, String partnerToken, String uid);

    void onPartnerLoginFail(String partnerId, String partnerToken);

    String getPartnerId();

    String getPartnerToken();
}
