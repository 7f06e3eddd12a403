/*
 * Stand-in for the Huajiao live-video SDK (not served by any registry here), a streaming service
 * that cannot be had. It signs in through the partner login callback the app registers, keeps the lives
 * started here as feeds, and a started live opens its channel at once and closes it a minute
 * later through the registered PartnerLiveMessageCallback. Nothing is streamed or shown.
 */
package com.huajiao.sdk.shell;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huajiao.sdk.hjbase.env.PartnerLoginCallback;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.AuthorBean;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.login.LoginListener;

import java.util.HashMap;
import java.util.Map;

public class HJSDK {
    static final Handler main = new Handler(Looper.getMainLooper());
    static final long LIVE_MILLIS = 60 * 1000;
    private static PartnerLoginCallback partnerLoginCallback;
    private static String uid;
    private static final Map<String, FocusInfo> feeds = new HashMap<>();
    private static int lastLive;

    /**
     * Does nothing in this stub, so the app ID, partner uid, password, channel and listener are
     * all ignored, while the live SDK sets itself up with them.
     */
    public static void init(Context context, String appId, String partnerUid, String pwd, String channelId,
                            Object extra, Object listener) {
    }

    public static void enableDebugMode(boolean debug) {
    }

    public static class Login {

        public static void setPartnerLoginCallback(PartnerLoginCallback callback) {
            partnerLoginCallback = callback;
        }

        public static void setLoginDialogWaitingStyle(int style) {
        }

        public static boolean isLogin() {
            return uid != null;
        }

        public static void checkLogin(final Activity activity, final LoginListener listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    final PartnerLoginCallback partner = partnerLoginCallback;
                    if (uid != null) {
                        listener.onLoginResult(0);
                    } else if (partner == null) {
                        listener.onLoginResult(-1);
                    } else if (partner.getPartnerId() != null) {
                        // The uid is made from the partner ID alone and the partner token is never
                        // checked, where the live SDK would sign the partner in with its service.
                        uid = "hj" + partner.getPartnerId();
                        partner.onPartnerLoginSuccess(partner.getPartnerId(), partner.getPartnerToken(), uid);
                        listener.onLoginResult(0);
                    } else {
                        partner.onPartnerLoginRequest(activity, new PartnerResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean loggedIn) {
                                checkLogin(activity, listener);
                            }

                            @Override
                            public void onFailure(int errno, String error) {
                                partner.onPartnerLoginFail(partner.getPartnerId(), partner.getPartnerToken());
                                listener.onLoginResult(errno);
                            }
                        });
                    }
                }
            });
        }
    }

    public static class UI {
        public static final int UI_GIFT_VIEW = 1;
        public static final int UI_POCKET_VIEW = 2;
        public static final int UI_SHARE_BUTTON = 3;
        public static final int UI_ACTIVITY_LABEL = 4;
        public static final int UI_RED_PACK_COMMENT = 5;
        public static final int UI_COMMENT_VIEW_IN_LIVEPLAY = 6;
        public static final int UI_FOLLOW_VIEW = 7;
        public static final int UI_AUDIENCE_LIST_VIEW = 8;
        public static final int UI_ANCHOR_VIEW = 9;
        public static final int UI_CLOSE_BTN = 10;
        public static final int UI_ClEAR_SCREEN_BTN = 11;
        public static final int UI_REPLAY_PLAY_CONTROL = 12;
        public static final int UI_REPLAY_FAVORITE_BTN = 13;

        public static void setViewShow(int view, boolean show) {
        }
    }

    public static class User {

        public static String getUserId() {
            return uid == null ? "" : uid;
        }

        public static void getUserInfo(Context context, final String userId, final PartnerResultCallback<AuthorBean> callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Only the signed-in user's own ID is found here; any other ID fails, since
                    // this stub knows no other users.
                    if (uid != null && uid.equals(userId)) {
                        callback.onSuccess(new AuthorBean(userId));
                    } else {
                        callback.onFailure(1001, "用户未登录");
                    }
                }
            });
        }
    }

    public static class Square {

        public static void getFeedInfo(final String liveId, final PartnerResultCallback<FocusInfo> callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Only lives started by startLive in this process are found, since feeds holds
                    // nothing else.
                    FocusInfo feed = feeds.get(liveId);
                    if (feed != null) {
                        callback.onSuccess(feed);
                    } else {
                        callback.onFailure(1404, "直播不存在");
                    }
                }
            });
        }
    }

    public static class LivePlay {

        /** There is no player here: the watch is only logged. */
        public static void watchLive(Context context, Bundle content) {
            Log.i("HJSDK", "watchLive " + content.getString("liveId"));
        }
    }

    public static class Live {

        public static void startLive(Context context, String latitude, String longitude) {
            if (uid == null) {
                return;
            }
            final PartnerLiveMessageCallback callback = HJLiveSDK.getPartnerMessageCallback();
            final PartnerInitInfo info = new PartnerInitInfo(uid + "_" + (++lastLive));
            Bundle content = new Bundle();
            content.putString("liveId", info.relatedId);
            content.putString("latitude", latitude);
            content.putString("longitude", longitude);
            feeds.put(info.relatedId, new FocusInfo(new AuthorBean(uid), content));
            if (callback == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCreateLiveChannel(info, new PartnerMsgChannel());
                }
            });
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onDestroyChannel();
                }
            }, LIVE_MILLIS);
        }
    }
}
