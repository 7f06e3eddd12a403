/*
 * Today's almanac response: a head plus a body whose public fields, two strings and the should and
 * avoid lists, are read directly.
 */
package com.daldavan.pekinghandline.model.server;

import com.daldavan.pekinghandline.model.BaseResponseHead;

import java.util.List;

/**
 * 今日农历：taday 是公历日期和星期，calendar 是农历日期，should/avoid 是宜忌
 */
public class LunarModel {

    private BaseResponseHead head;
    private LunarBody body;

    public LunarBody getBody() {
        return body;
    }

    public class LunarBody {
        public String taday;
        public String calendar;
        public List<String> should;
        public List<String> avoid;
    }
}
