/*
 * Topic search row with capitalized public String fields; TopicSearch holds a list of these rows.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;

public class TopicBeanUpper implements Serializable {
	public String Added;

	public String Content;

	public String Discusstotal;

	public String Hitotal;

	public String Praisetotal;

	public String Tid;

	public String Title;

	public String Uid;

}
