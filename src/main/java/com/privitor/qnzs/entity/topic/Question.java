package com.privitor.qnzs.entity.topic;

import java.io.Serializable;

/**
 * Every field is a String, counts included; compared as text, "9" sorts after "10", so parse
 * before ordering.
 */
public class Question implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1605292657733152164L;
    
    /**
     * No constructor is declared, so every field starts null until its setter runs.
     */
    private String            q_uid;
    private String            q_id;
    private String            q_agree;
    /**
     * View count exists only in this question class, not in Index_ques, SearchQues or
     * QuestionBean.
     */
    private String            viewnum;
    private String            avatar;
    private String            q_title;
    private String            q_addname;
    private String            q_answernum;
    /**
     * Timestamp held as text; parse it before comparing or doing arithmetic.
     */
    private String            q_added;

    /**
     * @return the q_uid
     */
    public String getQ_uid() {
        return q_uid;
    }

    /**
     * @param str_q_uid the q_uid to set
     */
    public void setQ_uid(String str_q_uid) {
        this.q_uid = str_q_uid;
    }
    
    /**
     * @return the q_id
     */
    public String getQ_id() {
        return q_id;
    }

    /**
     * @param q_id
     *            the q_id to set
     */
    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    /**
     * @return the q_agree
     */
    public String getQ_agree() {
        return q_agree;
    }

    /**
     * @param q_agree
     *            the q_agree to set
     */
    public void setQ_agree(String q_agree) {
        this.q_agree = q_agree;
    }

    /**
     * @return the viewnum
     */
    public String getViewnum() {
        return viewnum;
    }

    /**
     * @param viewnum
     *            the viewnum to set
     */
    public void setViewnum(String viewnum) {
        this.viewnum = viewnum;
    }

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @param avatar
     *            the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return the q_title
     */
    public String getQ_title() {
        return q_title;
    }

    /**
     * @param q_title
     *            the q_title to set
     */
    public void setQ_title(String q_title) {
        this.q_title = q_title;
    }

    public String getQ_addname() {
        return q_addname;
    }

    /**
     * The parameter uses the str_ prefix while the field keeps the plain name.
     */
    public void setQ_addname(String str_q_addname) {
        this.q_addname = str_q_addname;
    }

    /**
     * @return the q_answernum
     */
    public String getQ_answernum() {
        return q_answernum;
    }

    /**
     * @param q_answernum
     *            the q_answernum to set
     */
    public void setQ_answernum(String q_answernum) {
        this.q_answernum = q_answernum;
    }

    /**
     * @return the q_added
     */
    public String getQ_added() {
        return q_added;
    }

    /**
     * @param q_added
     *            the q_added to set
     */
    public void setQ_added(String q_added) {
        this.q_added = q_added;
    }


}
