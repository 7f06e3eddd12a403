/*
 * Service-list response. The body holds category names in oneTags and service entries in tags, and
 * each entry names its category through type. All fields are read through getters only.
 */
package com.daldavan.pekinghandline.model.server;

import com.daldavan.pekinghandline.model.BaseResponseHead;

import java.util.List;

/**
 * 服务列表：oneTags 是分类名称，tags 是各项服务，type 是所属分类
 */
public class ServiceModel {

    private BaseResponseHead head;
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    /**
     * A static nested class, so it can be built without an outer ServiceModel instance, unlike the
     * inner body classes of the other server models.
     */
    public static class BodyBean {
        private List<String> oneTags;
        private List<TagsBean> tags;

        public List<String> getOneTags() {
            return oneTags;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        /**
         * One service entry, with a display name, a category type, a target url and a single
         * images string rather than a list.
         */
        public static class TagsBean {
            private String name;
            private String type;
            private String url;
            private String images;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getImages() {
                return images;
            }
        }
    }
}
