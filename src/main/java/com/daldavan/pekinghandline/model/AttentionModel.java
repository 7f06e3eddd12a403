/*
 * Holds a response head and a body listing users, each with id, name, picture, info, time,
 * identify text and an unread message count.
 */
package com.daldavan.pekinghandline.model;

import java.util.List;

public class AttentionModel {

    private BaseResponseHead head;
    private AttentionBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public AttentionBody getBody() {
        return body;
    }

    public void setBody(AttentionBody body) {
        this.body = body;
    }

    /**
     * Static nested, unlike the inner bodies of the other models here, so instances need no
     * enclosing object.
     */
    public static class AttentionBody {
        public List<AttentionUser> lists;

        public static class AttentionUser {
            public String userId;
            public String userName;
            public String headPic;
            public String info;
            public String cTime;
            public String identify;
            /**
             * Primitive int, so it stays 0 until set.
             */
            public int unReadMsgCnt;
        }
    }
}
