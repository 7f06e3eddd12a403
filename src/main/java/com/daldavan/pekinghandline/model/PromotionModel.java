/*
 * Holds a promotion image response: a head and a body with image URL, name, link, show time and an
 * int type.
 */
package com.daldavan.pekinghandline.model;

/**
 * 获取推广图片
 *
 */
public class PromotionModel {

    private BaseResponseHead head;

    private PromotionBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public PromotionBody getBody() {
        return body;
    }

    public void setBody(PromotionBody body) {
        this.body = body;
    }

    public class PromotionBody {
        /**
         * imgUrl : https://www.baidu.com/manage/manage.php
         * imgName : 广告名称
         * link : https://www.promo.example
         * showTime : 显示时间
         * type : 1
         */

        public String imgUrl;
        public String imgName;
        public String link;
        public String showTime;
        /**
         * Primitive int, so it stays 0 until set, while the other fields stay null.
         */
        public int type;
    }
}
