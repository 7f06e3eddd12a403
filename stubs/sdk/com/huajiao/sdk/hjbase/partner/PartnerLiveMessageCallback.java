/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. What the partner app is told while it broadcasts a live.
 */
package com.huajiao.sdk.hjbase.partner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface PartnerLiveMessageCallback {
    void onCreateLiveChannel(PartnerInitInfo info, PartnerMsgChannel channel);

    void onGetSDKMessage(PartnerMessage message);

    void onDestroyChannel();

    View onGetPartnerCustomizedView(Activity activity, ViewGroup parent);
}
