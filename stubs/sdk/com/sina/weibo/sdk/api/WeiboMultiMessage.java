/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here), a sign-in and share service
 * that cannot be had: with no Weibo client on this machine, sign-in ends in the listener's
 * exception and sharing in its cancel, on the main thread.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
