/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. It holds the one live-message callback the app sets.
 */
package com.huajiao.sdk.live;

import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;

public class HJLiveSDK {
    private static PartnerLiveMessageCallback partnerMessageCallback;
    private static String tagName;

    public static void setPartnerMessageCallback(PartnerLiveMessageCallback callback) {
        partnerMessageCallback = callback;
    }

    public static PartnerLiveMessageCallback getPartnerMessageCallback() {
        return partnerMessageCallback;
    }

    /** There is no encoder here to use hardware. */
    public static boolean getHardwareCodingEnable() {
        return false;
    }

    public static void clearHardwareCodingException() {
    }

    public static void setTagName(String name) {
        tagName = name;
    }
}
