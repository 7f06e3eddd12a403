/*
 * Holds a search response whose body lists news items typed as NewsModel.NewsBody.BaseNews, so
 * each item has that class's fields.
 */
package com.daldavan.pekinghandline.model;

import java.util.List;

public class SearchNewsModel {
    private BaseResponseHead head;
    private SearchNewsBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public SearchNewsBody getBody() {
        return body;
    }

    public void setBody(SearchNewsBody body) {
        this.body = body;
    }

    public class SearchNewsBody {
        /**
         * BaseNews is a non-static inner class of NewsBody.
         */
        public List<NewsModel.NewsBody.BaseNews> news;
    }
}
