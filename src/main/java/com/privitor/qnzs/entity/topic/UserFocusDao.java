/*
 * Followed-user response with a String status, an int total and HumanBean results.
 */
package com.privitor.qnzs.entity.topic;

import java.util.ArrayList;

public class UserFocusDao {

	public String status;

	public int total;

	public ArrayList<HumanBean> result;
}
