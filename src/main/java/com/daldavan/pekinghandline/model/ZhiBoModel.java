/*
 * Live-list response: a response head plus a list of LiveBean entries, exposed only through
 * getters. Nothing in this class sets the fields.
 */
package com.daldavan.pekinghandline.model;

import java.util.List;

/**
 * 直播列表
 */
public class ZhiBoModel {

    private BaseResponseHead head;
    private List<LiveBean> body;

    public BaseResponseHead getHead() {
        return head;
    }

    public List<LiveBean> getBody() {
        return body;
    }

    /**
     * One live entry. Every field, including watches and pushTime, is held as a String, so callers
     * must parse any numbers themselves.
     */
    public static class LiveBean {
        /**
         * status 1 直播中，2 回放
         */
        private String listId;
        private String liveId;
        private String status;
        private String headpic;
        private String nickname;
        private String pushTime;
        private String title;
        private String watches;

        public String getListId() {
            return listId;
        }

        public String getLiveId() {
            return liveId;
        }

        public String getStatus() {
            return status;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPushTime() {
            return pushTime;
        }

        public String getTitle() {
            return title;
        }

        public String getWatches() {
            return watches;
        }
    }
}
