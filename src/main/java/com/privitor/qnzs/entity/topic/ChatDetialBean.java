/*
 * One chat message with time, avatar, text, and sender and receiver ids.
 */
package com.privitor.qnzs.entity.topic;

public class ChatDetialBean {

	public String added;

	public String avatar;

	public String content;

	public String senderID;

	public String reciverID;

}
