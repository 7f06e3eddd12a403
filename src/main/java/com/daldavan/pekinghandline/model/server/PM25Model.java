/*
 * Air-quality response: a head plus a body of three public strings, pm25, info and step, read
 * directly.
 */
package com.daldavan.pekinghandline.model.server;

import com.daldavan.pekinghandline.model.BaseResponseHead;

/**
 * 空气质量
 */
public class PM25Model {

    private BaseResponseHead head;
    private PM25Body body;

    public PM25Body getBody() {
        return body;
    }

    public class PM25Body {
        public String pm25;
        public String info;
        public String step;
    }
}
