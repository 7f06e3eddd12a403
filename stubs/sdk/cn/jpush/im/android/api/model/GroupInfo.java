/*
 * Stand-in for the JMessage chat SDK: a chat group (this stand-in has no groups).
 */
package cn.jpush.im.android.api.model;

public class GroupInfo {
    private long groupID;

    public long getGroupID() {
        return groupID;
    }
}
