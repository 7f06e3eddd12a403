/*
 * Turns a tap on a JMessage notification into opening AttentionActivity in mode 3 for the
 * message's target user. The constructor stores the context and registers the instance with
 * JMessageClient. JMessageClient then delivers each NotificationClickEvent to onEvent on the main
 * thread. onEvent uses the stored context to start the activity.
 */
package com.daldavan.pekinghandline.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.daldavan.pekinghandline.ui.activity.profile.AttentionActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息点击回调
 *          start AttentionActivity ---->Attention_type 3
 */
public class NotificationClickEventReceiver {

    private final static String TAG = NotificationClickEventReceiver.class.getSimpleName();

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        // Registration happens in the constructor, so every new instance becomes its own receiver,
        // and onEvent can only be reached after this line has run.
        JMessageClient.registerEventReceiver(this);//注册点击消息通知监听
    }

    /**
     * 消息通知点击事件
     * @param notificationClickEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationClickEvent notificationClickEvent) {
        Log.d(TAG, "[onEvent] NotificationClickEvent !!!!");
        if (null == notificationClickEvent) {
            Log.w(TAG, "[onNotificationClick] notificationClickEvent is null");
            return;
        }
        // A null event or null message only logs a warning, and nothing is opened.
        Message msg = notificationClickEvent.getMessage();
        if (msg != null) {
            // The target info is cast to UserInfo, so this assumes a single-user message. Its user
            // name and nickname are passed as extras, together with type 3.
            Intent notificationIntent = new Intent(mContext, AttentionActivity.class)
                    .putExtra("Attention_type", 3)
                    .putExtra("UserName", ((UserInfo)msg.getTargetInfo()).getUserName())
                    .putExtra("NickName", ((UserInfo)msg.getTargetInfo()).getNickname());
            // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP brings an
            // existing AttentionActivity in the task to the top by clearing the activities above
            // it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(notificationIntent);
        } else {
            Log.w(TAG, "[onNotificationClick] message is null");
        }
    }

}
