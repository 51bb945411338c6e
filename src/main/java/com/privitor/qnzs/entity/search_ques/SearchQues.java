/*
 * Holds one question row for the search page as seven String fields. The constructor fills every
 * field at once, in the order id, alias, avatar, title, agree count, answer count and added time.
 * Each setter later replaces a single field. It is Serializable with a fixed serialVersionUID.
 */
package com.privitor.qnzs.entity.search_ques;

import java.io.Serializable;

/**
 * SearchQues，搜索页面问题实体类
 * 
 */
public class SearchQues implements Serializable {
    private static final long serialVersionUID = -3537990523059194610L;
    
    private String q_id;               // 问题ID
    private String alias;              // 用户别名
    private String avatar;             // 用户头像
    private String q_title;            // 问题标题
    /**
     * Counts are held as text, so sorting them as strings puts "10" before "9".
     */
    private String q_agree;            // 点赞数
    private String q_answernum;        // 回复数
    private String q_added;            // 发布时间戳

    /**
     * Arguments are positional and all String, so swapping two of them, such as q_agree and
     * q_answernum, still compiles but stores each value in the other field. Declaring this
     * constructor also means the class has no no-argument constructor.
     */
    public SearchQues(String q_id, String alias, String avatar, String q_title,
            String q_agree, String q_answernum, String q_added) {
        this.q_id = q_id;
        this.alias = alias;
        this.avatar = avatar;
        this.q_title = q_title;
        this.q_agree = q_agree;
        this.q_answernum = q_answernum;
        this.q_added = q_added;
    }

    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    public String getQ_agree() {
        return q_agree;
    }

    public void setQ_agree(String q_agree) {
        this.q_agree = q_agree;
    }

    public String getQ_answernum() {
        return q_answernum;
    }

    public void setQ_answernum(String q_answernum) {
        this.q_answernum = q_answernum;
    }

    public String getQ_added() {
        return q_added;
    }

    public void setQ_added(String q_added) {
        this.q_added = q_added;
    }
}
