/*
 * Image id and picture name pair. The two-argument constructor fills both fields, and the
 * no-argument one leaves them null.
 */
package com.privitor.qnzs.entity.topic;

public class ImageBean {

	public String p_id;

	public String p_picName;

	public ImageBean() {
		super();
	}

	public ImageBean(String id, String name) {
		super();
		this.p_id = id;
		this.p_picName = name;
	}

}
