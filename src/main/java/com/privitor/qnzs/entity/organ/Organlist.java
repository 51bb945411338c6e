/*
 * Holds a page of Organ entries with a status code and the page count, readable through getters
 * only.
 */
package com.privitor.qnzs.entity.organ;

import java.util.List;

/**
 * 机构列表
 */
public class Organlist {
    private int status;         // 状态
    /**
     * A page count, compared with the page number; not the number of organisations.
     */
    private int total;
    private List<Organ> list;

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public List<Organ> getList() {
        return list;
    }
}
