/*
 * Response holder pairing a BaseResponseHead with a JoinBody of mobile, addr and email strings.
 */
package com.daldavan.pekinghandline.model;

public class ActiveCheckJoin {

    private BaseResponseHead head;
    private JoinBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public JoinBody getBody() {
        return body;
    }

    public void setBody(JoinBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ActiveCheckJoin instance.
     */
    public class JoinBody {
        public String mobile;
        public String addr;
        public String email;
    }

}
