/*
 * Every field is a public String, including the anonymous flag and the agree and answer counts, so
 * each needs parsing before any comparison or arithmetic.
 */
package com.privitor.qnzs.entity.topic;

/**
 * 帖子数据实体bean
 */
public class PostBean {

	public String q_id;

	public String q_uid;

	public String q_addname;

	public String q_anonymous;

	public String q_title;

	public String q_description;

	public String q_added;

	public String q_agree;

	public String q_answernum;

	public String avatar;

}
