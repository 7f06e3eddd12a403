/*
 * Stand-in for the JMessage chat SDK (not served by any registry here): the answer to a call,
 * where responseCode 0 means success.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
