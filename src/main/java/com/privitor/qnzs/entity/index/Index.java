/*
 * Holds one page of discovery questions with a status code, a navigator string and the page count;
 * only getters are provided.
 */
package com.privitor.qnzs.entity.index;

import java.util.List;

/**
 * Index，发现页的返回结果
 */
public class Index {
	private int status;
	private String navigator;
	/**
	 * A page count, compared with the page number.
	 */
	private int total;
	private List<Index_ques> questions;

	public int getStatus() {
		return status;
	}

	public String getNavigator() {
		return navigator;
	}

	public int getTotal() {
		return total;
	}

	public List<Index_ques> getQuestions() {
		return questions;
	}
}
