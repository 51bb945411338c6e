/*
 * Holds one recommended question as ten private fields behind getter and setter pairs, with no
 * validation or logic; Rindex carries a list of these.
 */
package com.privitor.qnzs.entity.index;

public class Recommend {

	/**
	 * The accessor names drop the r_ prefix of every field, so under JavaBeans naming the
	 * properties read as q_added, q_title and so on, while the backing field is r_q_added.
	 */
	private String r_q_added;
	
	private String r_q_addname;
	
	/**
	 * Agree, anonymous and answer counts are int, so an unset instance reports 0, while the String
	 * fields stay null until set.
	 */
	private int r_q_agree;
	
	private int r_q_anonymous;
	
	private int r_q_answernum;
	
	private String r_q_avatar;
	
	private String r_q_description;
	
	private String r_q_id;
	
	private String r_q_title;
	
	private String r_q_uid;

	/**
	 * This pair also drops q_, exposing property avatar for field r_q_avatar, unlike the other
	 * nine pairs.
	 */
	public String getAvatar() {
		return r_q_avatar;
	}

	public String getQ_added() {
		return r_q_added;
	}

	public String getQ_addname() {
		return r_q_addname;
	}

	public int getQ_agree() {
		return r_q_agree;
	}

	public int getQ_anonymous() {
		return r_q_anonymous;
	}

	public int getQ_answernum() {
		return r_q_answernum;
	}

	public String getQ_description() {
		return r_q_description;
	}

	public String getQ_id() {
		return r_q_id;
	}

	public String getQ_title() {
		return r_q_title;
	}

	public String getQ_uid() {
		return r_q_uid;
	}

	public void setAvatar(String r_q_avatar) {
		this.r_q_avatar = r_q_avatar;
	}

	public void setQ_added(String r_q_added) {
		this.r_q_added = r_q_added;
	}

	public void setQ_addname(String r_q_addname) {
		this.r_q_addname = r_q_addname;
	}

	public void setQ_agree(int r_q_agree) {
		this.r_q_agree = r_q_agree;
	}

	public void setQ_anonymous(int r_q_anonymous) {
		this.r_q_anonymous = r_q_anonymous;
	}

	public void setQ_answernum(int r_q_answernum) {
		this.r_q_answernum = r_q_answernum;
	}

	public void setQ_description(String r_q_description) {
		this.r_q_description = r_q_description;
	}

	public void setQ_id(String r_q_id) {
		this.r_q_id = r_q_id;
	}

	public void setQ_title(String r_q_title) {
		this.r_q_title = r_q_title;
	}

	public void setQ_uid(String r_q_uid) {
		this.r_q_uid = r_q_uid;
	}

}
