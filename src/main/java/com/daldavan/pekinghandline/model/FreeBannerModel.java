/*
 * Holds a banner response: a head and a body whose pics list gives each banner's id, title,
 * content, join count, organizer and counts. Each entry also holds link, picture and begin, end
 * and close time fields, all as strings.
 */
package com.daldavan.pekinghandline.model;

import java.util.List;

/**
 * 获取首页banner接口
 *
 */
public class FreeBannerModel {

    private BaseResponseHead head;

    private FreeBannerBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FreeBannerBody getBody() {
        return body;
    }

    public void setBody(FreeBannerBody body) {
        this.body = body;
    }

    public class FreeBannerBody {
        /**
         * id : 5
         * title : 测试标题
         * content : 测试内容
         * activeJoin : 报名人数
         * activeUser : 组织者名称
         * comment : 评论数
         * picurl : https://www.baidu.com/img/bd_logo1.png
         * share : 分享数
         * collect : 收藏数
         * link : http://www.baidu.com
         * picUrl : https://www.baidu.com/img/bd_logo1.png
         * beginTime : 开始时间
         * endTime : 结束时间
         * closeTime : 关闭时间
         */

        public List<BannerPic> pics;

        public class BannerPic {
            public String id;
            public String title;
            public String content;
            public String activeJoin;
            public String activeUser;
            public String comment;
            /**
             * picurl and picUrl differ only in case; they are two distinct fields, each filled on
             * its own.
             */
            public String picurl;
            public String share;
            public String collect;
            public String link;
            public String picUrl;
            /**
             * Begin, end and close times are kept as raw strings, not parsed.
             */
            public String beginTime;
            public String endTime;
            public String closeTime;
        }

    }
}
