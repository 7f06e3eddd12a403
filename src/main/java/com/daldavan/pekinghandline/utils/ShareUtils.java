/*
 * Shows a share dialog with three targets and sends a title, text, link and image to one of them.
 * oneKeyShare builds the share text and a tracking link up front, and each button's listener uses
 * them. The Weibo path downloads the image on a background thread and then builds and sends a
 * multi-message request; the two WeChat paths hand off to WXShare. onResponse turns Weibo result
 * codes into toasts.
 */
package com.daldavan.pekinghandline.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareUtils implements IWeiboHandler.Response {
    public static void oneKeyShare(final Context context, final String imgUrl,
                                   final String title, String content, final String urlShare) {
        final String shareText;
        // Text longer than 99 characters is cut to its first 90 plus "...". For example, 120
        // characters become 93. With no content, the share URL is used as the text.
        if (content != null) {
            if (content.length() > 99) {
                shareText = content.substring(0, 90) + "...";
            } else {
                shareText = content;
            }
        } else {
            shareText = urlShare;
        }

        final String url;
        if (!StringUtils.isEmpty(urlShare)) {
            url = urlShare
                    + (urlShare.indexOf("?") != -1 ? "" : "?")
                    + "&uid="
                    + (PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId)
                    + "&did=" + Utils.getDeviceId() + "&mood=wx";
        } else {
            url = "";
        }

        // Listeners are attached after show, so the dialog's views already exist when they are
        // looked up.
        final Dialog dialog = Utils.createShareDialog(context);

        dialog.show();
        dialog.findViewById(R.id.llWeiBo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Weibo gets a single text made of the title, a fixed hashtag and the
                        // link, not the shortened share text.
                        getBitMapFromUrl(context, title + "#北京头条APP#"
                                + url, imgUrl);
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.llWeChat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Target 0 is used for the chat button and 1 for the moments button.
                        WXShare.wechatShare(0, url, title, shareText, imgUrl);
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.llWeChatMoments).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WXShare.wechatShare(1, url, title, shareText, imgUrl);
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Runs off the main thread because it may open a network connection. With no image URL it uses
     * the launcher icon instead. The bitmap is scaled by zoomBitmap before sending, and the stream
     * and connection are closed in the finally block.
     */
    private static void getBitMapFromUrl(final Context context, final String text, final String imgUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    Bitmap bitmap;
                    if (StringUtils.isEmpty(imgUrl)) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    } else {
                        conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                    sendMultiMessage(context, text, WXShare.zoomBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();


    }

    /**
     * Builds a message with one text part and one image part and sends it with the stored access
     * token, or "" if none is stored. context must be an Activity; otherwise the cast throws and
     * the exception is only printed.
     */
    private static void sendMultiMessage(final Context context, String contentStr, Bitmap bitmap) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = contentStr;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        request.multiMessage = weiboMessage;
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        try {
            PekingApplication.getWeiboShare().sendRequest((Activity) context, request, PekingApplication.getWeibo(), token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete(Bundle bundle) {
                    try {
                        ToastCtrl.getInstance().showToast(0, "分享成功！");
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        // A successful authorization saves the token from the bundle, so later
                        // shares read it through AccessTokenKeeper.
                        AccessTokenKeeper.writeAccessToken(context, newToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    ToastCtrl.getInstance().showToast(0, "取消分享！");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    ToastCtrl.getInstance().showToast(0, "分享成功！");
                    break;
                case 1:
                    ToastCtrl.getInstance().showToast(0, "取消分享！");
                    break;
                case 2:
                    ToastCtrl.getInstance().showToast(0, "分享失败！");
                    break;
            }
        }
    }
}
