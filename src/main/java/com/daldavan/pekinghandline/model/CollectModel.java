/*
 * Holds a favourites list response: a head and a body whose lists entries carry an item id, times,
 * author, title, link, content, address, sub column, picture URLs and counters. The body and item
 * types are non-static inner classes, each bound to an enclosing instance.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏model
 */
public class CollectModel implements Serializable {
    private BaseResponseHead head;
    private CollectBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public CollectBody getBody() {
        return body;
    }

    public void setBody(CollectBody body) {
        this.body = body;
    }


    public class CollectBody implements Serializable {

        /**
         * Inner class of CollectBody, so each Collect needs a CollectBody instance.
         */
        public class Collect implements Serializable {

            public String id;
            public String cTime;
            public String userId;
            public String headPic;
            public String username;
            public String closeTime;
            public String endTime;
            public String beginTime;
            public String title;
            public String detailLink;
            public String content;
            /**
             * visit, setlike and attention are ints, while share, comment and collect are strings.
             */
            public int visit;
            public String share;
            public String comment;
            public int setlike;
            public int attention;
            public String addr;
            public String collect;
            public String subColumn;
            public List<String> picurl;
        }

        /**
         * The only field of CollectBody; null until set.
         */
        public List<Collect> lists;

    }

}
