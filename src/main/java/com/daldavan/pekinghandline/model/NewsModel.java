/*
 * Holds a news list response: a head and a body with read time, top id, ad flag, total count and a
 * list of BaseNews items. It also carries a separate data list of VideoModel. SearchNewsModel
 * reuses BaseNews for its results.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsModel implements Serializable{
    /**
     * Public field beside the private head and body, and not part of NewsBody.
     */
    public List<VideoModel> data;

    public NewsBody getBody() {
        return body;
    }

    public void setBody(NewsBody body) {
        this.body = body;
    }

    private BaseResponseHead head;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    private NewsBody body;

    public class NewsBody implements Serializable {
        public String readTime;
        public String topId;
        public String adShow;
        /**
         * Primitive int, so it stays 0 until set.
         */
        public int total;
        public List<BaseNews> news;


        public class BaseNews implements Serializable {

            public String publisher;
            /**
             * bigpic and bigPic differ only in case and are two distinct fields.
             */
            public String bigpic;
            public String activeCloseTime;
            public String activePic;
            public String detailLink;
            public String newsTitle;
            public String newsId;
            public String newsCTime;
            public String picUrl;
            public String bigPic;
            public ArrayList<String> newsPic;
            public String leaflet;
            public String mood;
            /**
             * readTime exists both on each item and on NewsBody.
             */
            public String readTime;
            public String content;

            public String openClass;
            public String html5PlayUrl;
            /**
             * The only int in BaseNews; every other counter is a string.
             */
            public int playcnt;

            public String desc;
            public String comment;
            public String share;
            public String setlike;
            public String collect;
            public String visit;

            public String isVideo;

        }


    }
}
