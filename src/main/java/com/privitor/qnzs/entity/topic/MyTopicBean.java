/*
 * Topic group with type, title, a String total and a list of Model id and title pairs.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTopicBean implements Serializable {

	public String type;

	public String title;

	public String total;

	public ArrayList<Model> lists;
}
