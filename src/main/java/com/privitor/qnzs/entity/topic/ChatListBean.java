/*
 * One chat list row with text, read flag, uid, update time, last id, alias and avatar.
 */
package com.privitor.qnzs.entity.topic;

public class ChatListBean {

	public String content;

	public String readed;

	public String uid;

	public String update_time;

	public String lastID;

	public String alias;

	public String avatar;

}
