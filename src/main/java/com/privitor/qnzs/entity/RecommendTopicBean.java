/*
 * Holds a status code and two lists, interesting and commonp. Their element types are separate
 * static nested classes that share the same three String fields. Every field has a getter and a
 * setter, so instances can be filled in code or reflectively.
 */
package com.privitor.qnzs.entity;

import java.util.List;

public class RecommendTopicBean {

    private int                     status;

    private List<InterestingBean>   interesting;
 
    private List<CommonpBean>       commonp;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The getters and setters hand list references straight through, so the bean and the caller
     * share one list rather than copies.
     */
    public List<InterestingBean> getInteresting() {
        return interesting;
    }

    public void setInteresting(List<InterestingBean> interesting) {
        this.interesting = interesting;
    }

    public List<CommonpBean> getCommonp() {
        return commonp;
    }

    public void setCommonp(List<CommonpBean> commonp) {
        this.commonp = commonp;
    }

    /**
     * InterestingBean and CommonpBean have identical fields but are distinct types, so neither can
     * be added to the other's list, and code that handles both must treat them separately.
     */
    public static class InterestingBean {
        /**
         * t_id is a String here, whereas SearchTopicBean.ResultBean keeps t_id as an int, so
         * moving an id between the two needs a conversion.
         */
        private String t_id;
        private String t_title;
        private String t_content;

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getT_title() {
            return t_title;
        }

        public void setT_title(String t_title) {
            this.t_title = t_title;
        }

        public String getT_content() {
            return t_content;
        }

        public void setT_content(String t_content) {
            this.t_content = t_content;
        }
    }

    public static class CommonpBean {
        private String t_id;
        private String t_title;
        private String t_content;

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getT_title() {
            return t_title;
        }

        public void setT_title(String t_title) {
            this.t_title = t_title;
        }

        public String getT_content() {
            return t_content;
        }

        public void setT_content(String t_content) {
            this.t_content = t_content;
        }
    }
}
