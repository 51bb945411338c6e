/*
 * Created-topic response with int status and total and a list of MyCreateTopicBean entries.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTopicCreateBeanDao implements Serializable {

	public int status;

	public int total;

	public ArrayList<MyCreateTopicBean> result;
}
