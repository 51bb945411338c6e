/*
 * Holds a search response as a status code, a total and a list of ResultBean entries, each an int
 * id with a title and content. The outer bean and ResultBean both implement Serializable and
 * expose plain getters and setters.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.List;

public class SearchTopicBean implements Serializable {

    private int                   status;
    /**
     * total is set independently of result, so nothing here keeps total equal to result.size().
     */
    private int                   total;

    private List<ResultBean> result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean implements Serializable {

        /**
         * As an int, t_id reads 0 when never set, so an unset id and an id of 0 look the same.
         */
        private int               t_id;
        private String            t_title;
        private String            t_content;

        public int getT_id() {
            return t_id;
        }

        public void setT_id(int t_id) {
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
