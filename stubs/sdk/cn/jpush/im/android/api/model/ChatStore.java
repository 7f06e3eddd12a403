/*
 * Stand-in for the JMessage chat service, whose servers cannot be had: an in-process store of
 * users, their single conversations and messages. A sent message is delivered into the peer's
 * conversation, unread until the peer reads it; the peer is told of it when next logged in.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.enums.MessageDirect;

/**
 * Keeps every account, password, conversation and the signed-in user in static fields, so all of
 * it lasts only as long as the process, unlike the chat service, which keeps accounts and messages
 * on its servers; only one user at a time can be logged in per process.
 */
public final class ChatStore {
    public static final int USER_EXISTS = 898001;
    public static final int USER_NOT_EXIST = 801003;
    public static final int WRONG_PASSWORD = 801004;
    public static final int LOGGED_OUT = 800012;
    public static final int TARGET_NOT_EXIST = 803003;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static String me;
    private static String entered;

    private ChatStore() {
    }

    public static synchronized int register(String userName, String password) {
        if (users.containsKey(userName)) {
            return USER_EXISTS;
        }
        passwords.put(userName, password);
        users.put(userName, new UserInfo(userName));
        return 0;
    }

    public static synchronized int login(String userName, String password) {
        if (!users.containsKey(userName)) {
            return USER_NOT_EXIST;
        }
        if (!passwords.get(userName).equals(password)) {
            return WRONG_PASSWORD;
        }
        me = userName;
        return 0;
    }

    public static synchronized void logout() {
        me = null;
    }

    public static synchronized UserInfo me() {
        return me == null ? null : users.get(me);
    }

    private static Map<String, Conversation> conversationsOf(String owner) {
        Map<String, Conversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    public static synchronized Conversation get(String target) {
        return me == null ? null : conversationsOf(me).get(target);
    }

    /** The current user's conversation with target, made if target is a user. */
    public static synchronized Conversation open(String target) {
        if (me == null || !users.containsKey(target)) {
            return null;
        }
        Conversation conversation = conversationsOf(me).get(target);
        if (conversation == null) {
            conversation = new Conversation(users.get(target));
            conversationsOf(me).put(target, conversation);
        }
        return conversation;
    }

    /** The current user's conversations, the latest message first; null when logged out. */
    public static synchronized List<Conversation> list() {
        if (me == null) {
            return null;
        }
        List<Conversation> list = new ArrayList<>(conversationsOf(me).values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(latestTime(b), latestTime(a));
            }
        });
        return list;
    }

    private static long latestTime(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    public static synchronized boolean delete(String target) {
        return me != null && conversationsOf(me).remove(target) != null;
    }

    public static synchronized int unreadCount() {
        int count = 0;
        if (me != null) {
            for (Conversation conversation : conversationsOf(me).values()) {
                count += conversation.getUnReadMsgCnt();
            }
        }
        return count;
    }

    /** Delivers a message the current user sent into the receiver's conversation. */
    public static synchronized int send(Message message) {
        if (me == null) {
            return LOGGED_OUT;
        }
        // The target is always cast to UserInfo, so only one-to-one messages can be sent here,
        // while the JMessage SDK also sends group messages.
        String receiver = ((UserInfo) message.getTargetInfo()).getUserName();
        if (!users.containsKey(receiver)) {
            return TARGET_NOT_EXIST;
        }
        Conversation conversation = conversationsOf(receiver).get(me);
        if (conversation == null) {
            conversation = new Conversation(users.get(me));
            conversationsOf(receiver).put(me, conversation);
        }
        conversation.add(new Message(users.get(me), MessageDirect.receive, message.getContent(), message.getCreateTime()));
        conversation.setUnReadMessageCnt(conversation.getUnReadMsgCnt() + 1);
        return 0;
    }

    /** The received messages the current user was not yet told of, now marked as told. */
    public static synchronized List<Message> takeUndelivered() {
        List<Message> found = new ArrayList<>();
        if (me != null) {
            for (Map.Entry<String, Conversation> entry : conversationsOf(me).entrySet()) {
                found.addAll(entry.getValue().undelivered());
                if (entry.getKey().equals(entered)) {
                    entry.getValue().resetUnreadCount();
                }
            }
        }
        return found;
    }

    public static synchronized void enter(String target) {
        entered = target;
        Conversation conversation = get(target);
        if (conversation != null) {
            conversation.resetUnreadCount();
        }
    }

    public static synchronized String entered() {
        return entered;
    }

    public static synchronized Message find(int id) {
        if (me != null) {
            for (Conversation conversation : conversationsOf(me).values()) {
                Message message = conversation.find(id);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public static void completed(Message message, int code) {
        if (message.getOnSendCompleteCallback() != null) {
            message.getOnSendCompleteCallback().gotResult(code, code == 0 ? "Success" : "Failed");
        }
    }
}
