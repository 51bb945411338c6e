package com.privitor.qnzs.entity.expert;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Counts are ints that default to 0; the array and the list stay null until set.
 */
public class ExpertList implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -3015189510643011818L;
    private int               status;
    private int               expertTotal;
    private int               pageTotal;
    private String[]          tagList;
    private ArrayList<ExpertInfo> expertList;

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the expertTotal
     */
    public int getExpertTotal() {
        return expertTotal;
    }

    /**
     * @param expertTotal
     *            the expertTotal to set
     */
    public void setExpertTotal(int expertTotal) {
        this.expertTotal = expertTotal;
    }

    /**
     * @return the pageTotal
     */
    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * @param pageTotal
     *            the pageTotal to set
     */
    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * @return the tagList
     */
    public String[] getTagList() {
        // Returns the stored array itself, so writes by the caller change this object.
        return tagList;
    }

    /**
     * @param tagList
     *            the tagList to set
     */
    public void setTagList(String[] tagList) {
        // Keeps the caller's array by reference; later changes to it show here.
        this.tagList = tagList;
    }

    /**
     * @return the expertList
     */
    public ArrayList<ExpertInfo> getExpertList() {
        // Returns the live list; adding to it changes this object.
        return expertList;
    }

    /**
     * @param expertList
     *            the expertList to set
     */
    public void setExpertList(ArrayList<ExpertInfo> expertList) {
        this.expertList = expertList;
    }

}
