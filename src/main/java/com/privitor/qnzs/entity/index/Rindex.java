/*
 * Wraps a page of recommended questions, holding a list of Recommend items with status, total and
 * navigator values, all read and written through plain accessors.
 */
package com.privitor.qnzs.entity.index;

import java.io.Serializable;
import java.util.List;

public class Rindex implements Serializable{
	
	/**
	 * Pinned so serialized instances stay readable across builds that keep the same fields.
	 */
	private static final long serialVersionUID = 1386834259307702288L;

	private String navigator;
	
	/**
	 * The setter stores the caller's list reference as given, so later changes to that list show
	 * through getQuestions.
	 */
	private List<Recommend> questions;
	
	private int status;
	
	private int total;

	public String getNavigator() {
		return navigator;
	}

	public List<Recommend> getQuestions() {
		return questions;
	}

	public int getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public void setNavigator(String navigator) {
		this.navigator = navigator;
	}

	public void setQuestions(List<Recommend> questions) {
		this.questions = questions;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
