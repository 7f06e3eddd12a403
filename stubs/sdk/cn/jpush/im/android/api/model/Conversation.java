/*
 * Stand-in for the JMessage chat SDK: a single chat as one user holds it, with its messages
 * oldest first and its unread count.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();
    private int unReadMsgCnt;

    Conversation(UserInfo target) {
        this.target = target;
    }

    public static Conversation createSingleConversation(String userName) {
        return JMessageClient.getMyInfo() == null ? null : ChatStore.open(userName);
    }

    /**
     * Always single in this stub, and getTargetInfo always gives a UserInfo; the JMessage SDK also
     * has group conversations, whose type is group and whose target is a GroupInfo.
     */
    public ConversationType getType() {
        return ConversationType.single;
    }

    public Object getTargetInfo() {
        return target;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String getLatestText() {
        Message latest = getLatestMessage();
        if (latest == null) {
            return "";
        }
        return latest.getContent() instanceof TextContent ? ((TextContent) latest.getContent()).getText() : "";
    }

    public synchronized int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public synchronized void setUnReadMessageCnt(int count) {
        unReadMsgCnt = count;
    }

    public void resetUnreadCount() {
        setUnReadMessageCnt(0);
    }

    /** The given page of messages counted from the newest, oldest first. */
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        int end = Math.max(messages.size() - offset, 0);
        List<Message> page = new ArrayList<>(messages.subList(Math.max(end - limit, 0), end));
        return Collections.unmodifiableList(page);
    }

    public Message createSendMessage(MessageContent content) {
        if (JMessageClient.getMyInfo() == null) {
            return null;
        }
        Message message = new Message(target, MessageDirect.send, content, System.currentTimeMillis());
        add(message);
        return message;
    }

    synchronized void add(Message message) {
        messages.add(message);
    }

    synchronized List<Message> undelivered() {
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.getDirect() == MessageDirect.receive && !message.delivered) {
                message.delivered = true;
                found.add(message);
            }
        }
        return found;
    }

    synchronized Message find(int id) {
        for (Message message : messages) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }
}
