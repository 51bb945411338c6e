package com.privitor.qnzs.entity.topic;

import com.privitor.qnzs.entity.index.Index_ques;

import java.io.Serializable;
import java.util.List;

/**
 * TopicList，话题实体类
 * 
 */
public class TopicList implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long      serialVersionUID = -3134638621434681378L;
    private int status;            // 状态
    private String navigator;
    private int pageTotal;
    /**
     * A List here, while ExpertList keeps its tags in an array.
     */
    private List<String>            tagList; 
    /**
     * Holds Index_ques, whose counts are ints, not the Question type from this package.
     */
    private List<Index_ques> questionList;

    /**
     * @return the questionList
     */
    public List<Index_ques> getQuestionList() {
        // Returns the live list; changes by the caller show in this object.
        return questionList;
    }

    /**
     * @param questionList the questionList to set
     */
    public void setQuestionList(List<Index_ques> questionList) {
        // Stores the caller's list by reference, without copying.
        this.questionList = questionList;
    }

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
     * @return the navigator
     */
    public String getNavigator() {
        return navigator;
    }

    /**
     * @param navigator
     *            the navigator to set
     */
    public void setNavigator(String navigator) {
        this.navigator = navigator;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * @return the tagList
     */
    public List<String> getTagList() {
        // Also a live list; null until setTagList is called.
        return tagList;
    }

    /**
     * @param tagList the tagList to set
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }
}
