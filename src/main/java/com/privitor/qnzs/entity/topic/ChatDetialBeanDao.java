/*
 * Chat message response with status, total and a list of ChatDetialBean entries.
 */
package com.privitor.qnzs.entity.topic;

import java.util.ArrayList;

public class ChatDetialBeanDao {

	public int status;

	public int total;

	public ArrayList<ChatDetialBean> result;

}
