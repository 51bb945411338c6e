package com.privitor.qnzs.entity.index;

/**
 * Index_问题实体类
 * 
 */
public class Index_ques {
    private String q_uid;            //  问题发言人的id
    private String q_id;                 // 问题ID
	/**
	 * Separate from q_description below; each has its own getter and setter, and neither copies
	 * the other.
	 */
	private String description;          // 问题文字描述
	private String q_title;              // 问题标题
	private String avatar;               // 用户头像
    private String q_addname;            // 用户别名
    /**
     * Counts are ints here, while Question and SearchQues hold them as Strings; an unset count
     * reads 0, not null.
     */
    private int q_answernum;             // 回复数
    private int q_agree;                 // 点赞数
    /**
     * Kept as an int with no named values in this class; unset reads 0.
     */
    private int q_anonymous;             // 匿名性
    /**
     * Timestamp as a String, while User_detail_ques keeps its q_added as an int.
     */
    private String q_added;              // 发布时间戳
    private String q_description;        // 问题详情
    

    public String getQ_description() {
        return q_description;
    }

    public void setQ_description(String q_description) {
        this.q_description = q_description;
    }

    public String getQ_uid() {
        return q_uid;
    }

    /**
     * The parameter carries the str_ prefix; the field keeps the plain name.
     */
    public void setQ_uid(String str_q_uid) {
        this.q_uid = str_q_uid;
    }
    
    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String str_q_id) {
        this.q_id = str_q_id;
    }
    
    
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String str_avatar) {
        this.avatar = str_avatar;
    }
    
    public String getQ_title() {
        return q_title;
    }

    public void setQ_title(String str_q_title) {
        this.q_title = str_q_title;
    }
    

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the q_addname
     */
    public String getQ_addname() {
        return q_addname;
    }

    /**
     * @param q_addname the q_addname to set
     */
    public void setQ_addname(String q_addname) {
        this.q_addname = q_addname;
    }

    /**
     * @return the q_answernum
     */
    public int getQ_answernum() {
        return q_answernum;
    }

    /**
     * @param q_answernum the q_answernum to set
     */
    public void setQ_answernum(int q_answernum) {
        this.q_answernum = q_answernum;
    }

    /**
     * @return the q_agree
     */
    public int getQ_agree() {
        return q_agree;
    }

    /**
     * @param q_agree the q_agree to set
     */
    public void setQ_agree(int q_agree) {
        this.q_agree = q_agree;
    }

    /**
     * @return the q_anonymous
     */
    public int getQ_anonymous() {
        return q_anonymous;
    }

    /**
     * @param q_anonymous the q_anonymous to set
     */
    public void setQ_anonymous(int q_anonymous) {
        this.q_anonymous = q_anonymous;
    }

    /**
     * @return the q_added
     */
    public String getQ_added() {
        return q_added;
    }

    /**
     * @param q_added the q_added to set
     */
    public void setQ_added(String q_added) {
        this.q_added = q_added;
    }
}
