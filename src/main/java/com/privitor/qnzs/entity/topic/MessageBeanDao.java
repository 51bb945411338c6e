/*
 * Minimal response with an int status and an avatar string.
 */
package com.privitor.qnzs.entity.topic;

public class MessageBeanDao {


	public int status;


	public String avatar;

}
