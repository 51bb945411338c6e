/*
 * Topic group response whose status is a String, not an int, plus MyTopicBean results.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTopicBeanDao implements Serializable {

	public String status;

	public ArrayList<MyTopicBean> result;
}
