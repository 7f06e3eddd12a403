/*
 * Traffic-restriction response whose body fields are public and read directly. bood is an int
 * while week is a String, so callers compare the two differently.
 */
package com.daldavan.pekinghandline.model.server;

import com.daldavan.pekinghandline.model.BaseResponseHead;

import java.util.List;

/**
 * 尾号限行：bood 为 0 时限行，info 是周一到周五的尾号，week 是今天周几（1-5）
 */
public class LimitModel {

    private BaseResponseHead head;
    private LimitBody body;

    public LimitBody getBody() {
        return body;
    }

    public class LimitBody {
        public int bood;
        public String beginTime;
        public String endTime;
        public List<String> info;
        public String week;
    }
}
