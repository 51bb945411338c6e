/*
 * Topic detail response with status, total, a list of PostBean posts and a list of TopicBean
 * topics.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTopicDetialDao implements Serializable {

	public int status;

	public int total;

	public ArrayList<PostBean> list;

	public ArrayList<TopicBean> topic;

}
