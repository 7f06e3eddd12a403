/*
 * Stand-in for the JMessage chat SDK: one message, as its owner's conversation holds it. The
 * target is the other user: the receiver of a sent message, the sender of a received one.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private static int lastId;

    private final int id;
    private final UserInfo target;
    private final MessageDirect direct;
    private final MessageContent content;
    private final long createTime;
    /** For a received message: whether the receiver was told of it. */
    boolean delivered;
    private transient BasicCallback onSendComplete;

    Message(UserInfo target, MessageDirect direct, MessageContent content, long createTime) {
        synchronized (Message.class) {
            this.id = ++lastId;
        }
        this.target = target;
        this.direct = direct;
        this.content = content;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public ConversationType getTargetType() {
        return ConversationType.single;
    }

    public Object getTargetInfo() {
        return target;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", target=" + target.getUserName() + ", direct=" + direct
                + ", type=" + getContentType() + ", createTime=" + createTime + "}";
    }
}
