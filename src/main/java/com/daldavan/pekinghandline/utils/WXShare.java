/*
 * Shares a web page to WeChat on a background thread. It downloads the thumbnail from imgUrl and
 * falls back to the launcher icon when the URL is blank or the image fails to load. It shrinks the
 * thumbnail with zoomBitmap, builds a webpage message and sends it through the application's
 * IWXAPI.
 */
package com.daldavan.pekinghandline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

/**
 * 微信网页分享
 */
public class WXShare {

    private static final int THUMB_SIZE = 150;

    /**
     * @param flag 0 分享给好友，1 分享到朋友圈
     */
    public static void wechatShare(final int flag, final String url, final String title, final String description, final String imgUrl) {
        // A new thread for each call, because opening the image URL is network I/O, which Android
        // does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap thumb = null;
                try {
                    if (!StringUtils.isEmpty(imgUrl)) {
                        InputStream is = new URL(imgUrl).openStream();
                        // decodeStream returns null for data that is not an image, which also
                        // leads to the launcher-icon fallback.
                        thumb = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(PekingApplication.getPekingAppContext().getResources(), R.mipmap.ic_launcher);
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                msg.setThumbImage(zoomBitmap(thumb));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time makes each request's transaction tag unique.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                // Any flag other than 0 sends to Moments.
                req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                PekingApplication.getIWXAPI().sendReq(req);
            }
        }).start();
    }

    /**
     * 缩成不超过 150 像素见方的缩略图
     */
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        // The scale is capped at 1, so small images are never enlarged. A 600x300 image gives
        // 150/600 = 0.25 and becomes 150x75, and each side is kept at least 1 pixel.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
