/*
 * Share payload made of title, content, link and icon strings.
 */
package com.privitor.qnzs.entity.topic;

public class ShareBean {

	public String shareTitle;

	public String shareContent;

	public String shareLink;

	public String shareIcon;
}
