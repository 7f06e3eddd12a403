/*
 * Holds a home page response: a head and a body whose list of HomeNew items gives each news id,
 * title, time, picture list, content and counters, plus a leaflet flag, a detail link and a big
 * picture flag.
 */
package com.daldavan.pekinghandline.model;

import java.util.List;

public class HomeModel {
    private BaseResponseHead head;
    private HomeBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public HomeBody getBody() {
        return body;
    }

    public void setBody(HomeBody body) {
        this.body = body;
    }

    public class HomeBody {
        public class HomeNew {

            /**
             * This newsPic is a list of picture strings, while HomeBody.newsPic below holds
             * HomeNew items: same name, different types.
             */
            public List<String> newsPic;
            public String newsId;
            public String newsTitle;

            public String newsCTime;

            /**
             * content : 内容
             * setlike : 点赞数
             * collect : 收藏数
             * share : 分享数
             * comment : 评论数
             * leaflet : 是否是传单
             * visit : 浏览数
             * detailLink : 详情链接
             * bigPic : 首页大图标识（1：是，0：否）
             */

            public String content;
            public String setlike;
            public String collect;
            public String share;
            public String comment;
            /**
             * Kept as a String, so callers compare text rather than a boolean.
             */
            public String leaflet;
            public String visit;
            public String detailLink;
            public String bigPic;
        }

        /**
         * Named newsPic like the picture list inside HomeNew, but it holds the news items.
         */
        public List<HomeNew> newsPic;
    }
}
