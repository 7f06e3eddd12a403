/*
 * Holds a comment response: a head plus a body whose com list gives each comment's id, author
 * picture and name, comment text, creation time and content.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;
import java.util.List;

public class CommentModel implements Serializable {
    private BaseResponseHead head;
    private CommentBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public CommentBody getBody() {
        return body;
    }

    public void setBody(CommentBody body) {
        this.body = body;
    }

    public class CommentBody implements  Serializable{

        public List<Comm> com;


        /**
         * Every field is a String, including the id and the time.
         */
        public class Comm implements Serializable {
            public String id;
            public String headPic;
            public String userName;
            public String comment;
            public String cTime;
            public String content;
        }

    }
}
