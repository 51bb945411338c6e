/*
 * Serializable collection response with status, total and a list of CollectBean items.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCollectBeanDao implements Serializable {

	public int status;

	public int total;

	public ArrayList<CollectBean> lists;
}
