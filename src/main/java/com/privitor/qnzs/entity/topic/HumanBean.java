/*
 * User entry with time, avatar, nickname and ids, where focusStatus and type are ints defaulting
 * to 0.
 */
package com.privitor.qnzs.entity.topic;

public class HumanBean {

	public String added;

	public String avatar;

	public String nickname;

	public int focusStatus;

	public String friendID;

	public String userID;

	public int type;

}
