/*
 * Stand-in for the JMessage chat SDK: single or group conversations.
 */
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
