/*
 * Stand-in for the JMessage chat SDK (not served by any registry here). Its service runs in
 * process (model.ChatStore). Answers and events come on the main thread; events go to each
 * registered receiver's public onEvent method whose parameter takes them. A message that arrives
 * outside the entered conversation shows a notification; tapping it posts a
 * NotificationClickEvent.
 */
package cn.jpush.im.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final String ACTION_CLICK = "cn.jpush.im.android.NOTIFICATION_CLICK";
    private static final String CHANNEL = "jmessage";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Object> receivers = new ArrayList<>();
    private static Context context;

    /**
     * The roaming flag is ignored in this stub, while the JMessage SDK uses it to switch message
     * roaming on.
     */
    public static void init(Context appContext, boolean roaming) {
        context = appContext.getApplicationContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Message message = ChatStore.find(intent.getIntExtra("id", 0));
                if (message != null) {
                    post(new NotificationClickEvent(message));
                }
            }
        }, new IntentFilter(ACTION_CLICK));
    }

    /**
     * Does nothing in this stub, unlike the SDK, which switches its debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static synchronized void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        answer(callback, ChatStore.register(userName, password));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code = ChatStore.login(userName, password);
        answer(callback, code);
        if (code == 0) {
            for (Message message : ChatStore.takeUndelivered()) {
                arrive(message);
            }
        }
    }

    public static void logout() {
        ChatStore.logout();
    }

    public static UserInfo getMyInfo() {
        return ChatStore.me();
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        UserInfo me = ChatStore.me();
        if (me == null) {
            answer(callback, ChatStore.LOGGED_OUT);
        } else if (avatar == null || !avatar.exists()) {
            answer(callback, ChatStore.TARGET_NOT_EXIST);
        } else {
            me.setAvatarFile(avatar);
            answer(callback, 0);
        }
    }

    /** The profile object getMyInfo answers is the stored one, so its changes are kept already. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        answer(callback, ChatStore.me() == null ? ChatStore.LOGGED_OUT : 0);
    }

    public static int getAllUnReadMsgCount() {
        return ChatStore.unreadCount();
    }

    public static Conversation getSingleConversation(String userName) {
        return ChatStore.get(userName);
    }

    public static List<Conversation> getConversationList() {
        return ChatStore.list();
    }

    public static boolean deleteSingleConversation(String userName) {
        return ChatStore.delete(userName);
    }

    public static void sendMessage(final Message message) {
        final int code = ChatStore.send(message);
        main.post(new Runnable() {
            @Override
            public void run() {
                ChatStore.completed(message, code);
            }
        });
    }

    public static void enterSingleConversation(String userName) {
        ChatStore.enter(userName);
    }

    /**
     * The group id is ignored and no conversation is counted as entered, unlike the SDK, which
     * enters that group conversation so its messages raise no notification.
     */
    public static void enterGroupConversation(long groupId) {
        ChatStore.enter(null);
    }

    public static void exitConversation() {
        ChatStore.enter(null);
    }

    private static void answer(final BasicCallback callback, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, code == 0 ? "Success" : "Failed: " + code);
            }
        });
    }

    private static void arrive(Message message) {
        post(new MessageEvent(message));
        UserInfo sender = (UserInfo) message.getTargetInfo();
        if (context != null && !sender.getUserName().equals(ChatStore.entered())) {
            notify(message, sender);
        }
    }

    private static void notify(Message message, UserInfo sender) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra("id", message.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getBroadcast(context, message.getId(), click, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = sender.getNickname() != null ? sender.getNickname() : sender.getUserName();
        Conversation conversation = ChatStore.get(sender.getUserName());
        builder.setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(title)
                .setContentText(conversation == null ? "" : conversation.getLatestText())
                .setContentIntent(pending).setAutoCancel(true);
        manager.notify(sender.getUserName().hashCode(), builder.build());
    }

    private static void post(final Object event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Object> targets;
                synchronized (JMessageClient.class) {
                    targets = new ArrayList<>(receivers);
                }
                for (Object receiver : targets) {
                    for (Method method : receiver.getClass().getMethods()) {
                        if ((method.getName().equals("onEvent") || method.getName().equals("onEventMainThread"))
                                && method.getParameterTypes().length == 1
                                && method.getParameterTypes()[0].isInstance(event)) {
                            try {
                                method.invoke(receiver, event);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
