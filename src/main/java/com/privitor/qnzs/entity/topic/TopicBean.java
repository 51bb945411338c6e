/*
 * Topic record whose counts and isCollect flag are Strings. The nested ShareBean stays null until
 * assigned, so readers must check it before use.
 */
package com.privitor.qnzs.entity.topic;

/**
 * 主题话题实体bean
 */
public class TopicBean {

	public String t_uid;

	public String t_content;

	public String t_title;

	public String t_id;

	public String t_praiseTotal;

	public String t_discussTotal;

	public String t_hitTotal;

	public String isCollect;

	public String nickname;

	public ShareBean share;
}
