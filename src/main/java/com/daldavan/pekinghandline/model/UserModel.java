/*
 * Holds a user response: a head and a BodyBean with login type, name, session key, pictures, area,
 * user id, mobile, sex, registration time, info, source, marital status, birthday, chat id and
 * last login.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;

public class UserModel implements Serializable {


    private BaseResponseHead head;
    private BodyBean body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }
    public class BodyBean implements Serializable{
        /**
         * Primitive boolean, false until set; source keeps its own string code separately.
         */
        public boolean isThirdLogin;
        public String userName;
        /**
         * Belongs to the user body and is a separate field from ChannelConfig.sessionK, which
         * getHead reads.
         */
        public String sessionKey;
        public String headPic;
        public String lifepic;//生活照片
        public String area;
        public String userId;
        public String mobile;
        public String sex;
        public String regTime;//注册时间
        public String info;
        public String source;//1：第三方，2：手机号
        public String maried;//婚姻
        public String birthday;//生日
        public String weichatid;//微信
        public String lastTime;//上一次登录
    }
}
