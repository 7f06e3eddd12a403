/*
 * Holds a response whose body info list gives items with author, column, content, time, picture
 * URLs, link, title, counters and the poster's user id.
 */
package com.daldavan.pekinghandline.model;

import java.util.ArrayList;
import java.util.List;

public class InformationModel {
    private BaseResponseHead head;
    private InformationBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public InformationBody getBody() {
        return body;
    }

    public void setBody(InformationBody body) {
        this.body = body;
    }

    public class InformationBody {
        public class InformationInfo {

            public String id;
            public String headpic;
            public String nickname;
            public String comment;
            public String columnId;
            public String content;
            public String cTime;
            /**
             * ArrayList-typed, as in FootPrintNews.
             */
            public ArrayList<String> picurls;
            public String link;
            public String subcolumn;
            public String title;
            /**
             * visit, collect, setCol, setlike and attention are ints that stay 0 until set; share
             * and comment stay strings.
             */
            public int visit;
            public String share;
            public int collect;
            /**
             * Spelled userid in lower case, unlike userId in the other models.
             */
            public String userid;
            public int setCol;
            public int setlike;
            public int attention;

        }

        public List<InformationInfo> info;
    }
}
