/*
 * One created topic with title, content and id, plus hit, discuss and praise totals held as
 * Strings.
 */
package com.privitor.qnzs.entity.topic;

import java.io.Serializable;

public class MyCreateTopicBean implements Serializable {

	public String t_title;

	public String t_content;

	public String t_id;

	public String t_hitTotal;

	public String t_discussTotal;

	public String t_praiseTotal;
}
