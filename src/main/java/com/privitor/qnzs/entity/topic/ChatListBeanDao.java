/*
 * Chat list response with status, total and a list of ChatListBean rows.
 */
package com.privitor.qnzs.entity.topic;

import java.util.ArrayList;

public class ChatListBeanDao {

	public int status;

	public int total;

	public ArrayList<ChatListBean> result;

}
