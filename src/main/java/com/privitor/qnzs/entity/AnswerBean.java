/*
 * Carries one answer as seven public String fields, so numeric-looking values such as a_agree stay
 * as text; it is Serializable.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;

/**
 * 回答对象
 *
 */
public class AnswerBean implements Serializable {
	private static final long serialVersionUID = -6984044763802183719L;

	public String a_id;

	public String a_uid;

	public String a_content;

	public String a_agree;

	public String a_added;

	public String nickname;

	public String avatar;

}
