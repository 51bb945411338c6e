/*
 * Holds one question shown on a person's detail page. The id, avatar, title and description are
 * Strings, while the agree count, answer count and added time are ints. Each getter or setter
 * reads or writes exactly one field, and the class is Serializable.
 */
package com.privitor.qnzs.entity.usrDetail;

import java.io.Serializable;

/**
 * 页面详情(个人：问题信息)
 * 
 */

public class User_detail_ques implements Serializable {

    private static final long serialVersionUID = 1215198L;
    
    private String q_qid;
    private String avatar;
    private String q_title;
    private String q_description;
    /**
     * An int that was never set reads back as 0, so a missing count looks the same as a real zero.
     */
    private int q_agree;
    private int q_answernum;
    /**
     * The added time is an int here, while QuestionBean and SearchQues keep q_added as a String,
     * so values must be converted when moving between these classes.
     */
    private int q_added;
    
    public String getQ_qid() {
        return q_qid;
    }
    public void setQ_qid(String q_qid) {
        this.q_qid = q_qid;
    }
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getQ_title() {
        return q_title;
    }
    public void setQ_title(String q_title) {
        this.q_title = q_title;
    }
    public String getQ_description() {
        return q_description;
    }
    public void setQ_description(String q_description) {
        this.q_description = q_description;
    }
    public int getQ_agree() {
        return q_agree;
    }
    public void setQ_agree(int q_agree) {
        this.q_agree = q_agree;
    }
    public int getQ_answernum() {
        return q_answernum;
    }
    public void setQ_answernum(int q_answernum) {
        this.q_answernum = q_answernum;
    }
    public int getQ_added() {
        return q_added;
    }
    public void setQ_added(int q_added) {
        this.q_added = q_added;
    }
    
}
