/*
 * Holds a status code and the tag names as plain strings.
 */
package com.privitor.qnzs.entity.tag;

import java.util.ArrayList;

/**
 * 标签列表
 */
public class TagList {
    private int status;             // 状态
    private ArrayList<String> list; // 标签

    public int getStatus() {
        return status;
    }

    public ArrayList<String> getList() {
        return list;
    }
}
