/*
 * Holds a response listing free activities. Each FreeActive carries an id, title, content and
 * address, begin, end and close times, a join count, organizer fields, a picture, counters and a
 * detail link.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取免费活动列表
 *
 */
public class FreeListModel implements Serializable {

    private BaseResponseHead head;

    private FreeListBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FreeListBody getBody() {
        return body;
    }

    public void setBody(FreeListBody body) {
        this.body = body;
    }

    public class FreeListBody implements Serializable {
        /**
         * activeId : 活动id
         * activeTitle : 活动标题
         * content : 活动内容
         * activeAddr : 活动地点
         * activeBeginTime : 活动开始时间
         * activeEndTime : 活动结束时间
         * activeJoin : 报名人数
         * activeCloseTime : 活动报名截止时间
         * activeUser : 组织者
         * activePic : 活动图片
         * comment : 评论数
         * visit : 浏览数
         * setlike : 点赞数
         * share : 分享数
         * collect : 收藏数
         */

        public List<FreeActive> actives;

        public class FreeActive implements Serializable {
            public String activeId;
            public String activeTitle;
            public String content;
            public String activeAddr;
            public String activeBeginTime;
            public String activeEndTime;
            public String activeJoin;
            public String activeCloseTime;
            /**
             * activeUser and activeOrganizer are separate fields.
             */
            public String activeUser;
            public String activePic;
            public String comment;
            /**
             * visit, setlike and collect are ints that stay 0 until set, while comment and share
             * stay strings.
             */
            public int visit;
            public int setlike;
            public String share;
            public int collect;
            /**
             * detailLink and activeOrganizer have no entry in the field notes above.
             */
            public String detailLink;
            public String activeOrganizer;
        }
    }
}
