/*
 * Plain serialisable id and name pair; the no-argument constructor leaves both null for assignment
 * later.
 */
package com.privitor.qnzs.dao;

import java.io.Serializable;

/**
 * 话题标签: tagID为话题的id, tagName为显示的名字; 作为Intent的extra在页面间传递
 */
public class TagDao implements Serializable {
    public String tagID;
    public String tagName;

    public TagDao() {
    }

    public TagDao(String tagID, String tagName) {
        this.tagID = tagID;
        this.tagName = tagName;
    }
}
