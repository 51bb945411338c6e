/*
 * Carries one question search hit as eleven String fields behind getter and setter pairs, with
 * counts such as Agree and Answernum kept as text.
 */
package com.privitor.qnzs.entity.search_ques;

import java.io.Serializable;

public class SearchQuesUpper implements Serializable {
	/**
	 * Field names are capitalized, but getAdded and setAdded still give a JavaBeans property named
	 * added. Every value is a String and stays null until set, so callers must parse counts before
	 * doing arithmetic.
	 */
	private String Added;
	private String Agree;
	private String Alias;
	private String Anonymous;
	private String Answernum;
	private String Avatar;
	private String Nickname;
	private String Orgid;
	private String Qid;
	private String Title;
	private String Uid;

	public String getAdded() {
		return Added;
	}

	public String getAgree() {
		return Agree;
	}

	public String getAlias() {
		return Alias;
	}

	public String getAnonymous() {
		return Anonymous;
	}

	public String getAnswernum() {
		return Answernum;
	}

	public String getAvatar() {
		return Avatar;
	}

	public String getNickname() {
		return Nickname;
	}

	public String getOrgid() {
		return Orgid;
	}

	public String getQid() {
		return Qid;
	}

	public String getTitle() {
		return Title;
	}

	public String getUid() {
		return Uid;
	}

	/**
	 * The setters assign to the capitalized field without this., which works only because each
	 * parameter is lowercase. Renaming a parameter to match its field would turn the line into a
	 * self-assignment.
	 */
	public void setAdded(String added) {
		Added = added;
	}

	public void setAgree(String agree) {
		Agree = agree;
	}

	public void setAlias(String alias) {
		Alias = alias;
	}

	public void setAnonymous(String anonymous) {
		Anonymous = anonymous;
	}

	public void setAnswernum(String answernum) {
		Answernum = answernum;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public void setOrgid(String orgid) {
		Orgid = orgid;
	}

	public void setQid(String qid) {
		Qid = qid;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setUid(String uid) {
		Uid = uid;
	}
}
