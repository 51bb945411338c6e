/*
 * Carries a status code, a total and a list of Message entries; each Message may hold its own list
 * of Pic_info records.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentBean implements Serializable {

    private static final long serialVersionUID = -1662478229248164735L;

    public ArrayList<Message> result;

    /**
     * total is a separate field and is not derived from result.size(), so nothing here keeps the
     * two equal.
     */
    public int total;

    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Message and Pic_info are non-static inner classes, so each instance holds a reference to a
     * ContentBean and cannot be created without one.
     */
    public class Message implements Serializable {
        public ArrayList<Pic_info> albums;

        public int index_category;

        public String index_id;

        public String index_thumbnail;

        public String index_title;

        public String index_url;

        public int type;

        public String index_added;
    }

    public class Pic_info implements Serializable {

        public String pic_path;

        public String pic_title;

        public String pic_desc;
    }
}
