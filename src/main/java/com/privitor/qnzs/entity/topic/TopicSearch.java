/*
 * Topic search response with status, total and a TopicBeanUpper list. It has getters only, so the
 * values stay 0 and null unless set reflectively.
 */
package com.privitor.qnzs.entity.topic;

import java.util.ArrayList;

public class TopicSearch {

	private int status;

	private int total;

	private ArrayList<TopicBeanUpper> result;

	public int getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<TopicBeanUpper> getResult() {
		return result;
	}

}
