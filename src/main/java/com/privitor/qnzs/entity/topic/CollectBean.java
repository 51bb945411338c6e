/*
 * A flat record for one collected item. Every field, including counts, status and errorMsg, is a
 * public String left null when absent, so numeric values need parsing before use.
 */
package com.privitor.qnzs.entity.topic;

public class CollectBean {

	public String type;

	public String userID;

	public String added;

	public String avatar;

	public String content;

	public String errorMsg;

	public String status;

	public String nickname;

	public String viewnum;

	public String answernum;

	public String agree;

	public String anonymous;

	public String title;

	public String discussTotal;

	public String hitTotal;

	public String resourceID;

}
