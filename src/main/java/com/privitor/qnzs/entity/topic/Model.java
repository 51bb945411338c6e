/*
 * Topic id and title pair, where the no-argument constructor leaves both null.
 */
package com.privitor.qnzs.entity.topic;

/**
 * 我的主题的model
 */
public class Model {

	public String t_id;

	public String t_title;

	public Model() {

	}

	public Model(String id, String title) {
		this.t_id = id;
		this.t_title = title;
	}
}
