/*
 * Holds a response whose body lists news items with author, column, content, time, picture URLs,
 * link, title and counters.
 */
package com.daldavan.pekinghandline.model;

import java.util.ArrayList;
import java.util.List;

public class FootPrintModel {
    private BaseResponseHead head;
    private FootPrintBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FootPrintBody getBody() {
        return body;
    }

    public void setBody(FootPrintBody body) {
        this.body = body;
    }

    public class FootPrintBody {
        public class FootPrintNews {

            public String id;
            public String headpic;
            public String nickname;
            public String comment;
            public String columnId;
            public String content;
            public String cTime;
            /**
             * Declared as ArrayList rather than List, so any value assigned must be an ArrayList.
             */
            public ArrayList<String> picurls;
            public String link;
            public String subcolumn;
            public String title;
            /**
             * All counters here are strings, unlike InformationInfo, which uses int for visit and
             * collect.
             */
            public String visit;
            public String share;
            public String collect;
            public String setCol;//收藏
            public String setlike;

        }

        public List<FootPrintNews> news;
    }
}
