/*
 * Carries one question as public String fields; unlike AnswerBean it is not Serializable.
 */
package com.privitor.qnzs.entity;

/**
 * 问题对象
 *
 */
public class QuestionBean {
	public String q_id;

	public String q_title;

	public String q_agree;

	public String q_answernum;

	public String q_added;

	public String q_status;
	public String q_description;

}
