/*
 * Collects the tag strings passed to the log helpers.
 */
package com.privitor.qnzs.util;

public class LogConst {

	public static final String mainActivity = "MainActivity";

	public static final String settingActivity = "SettingActivity";

	public static final String MyApplication = "MyApplication";

	/**
	 * 登陆业务逻辑
	 */
	public static final String loginBiz = "loginBiz";

	/**
	 * 注册业务逻辑
	 */
	public static final String registerBiz = "registerBiz";

	public static final String areaAdapter = "AreaAdapter";

	public static final String tagAdapter = "tagAdapter";

	public static final String postReportBiz = "postReportBiz";
	
	/**
	 * Logs are tagged by value, not field name: this one logs under getDetailBiz, and
	 * queryIssueBiz logs under queryIssueReportBiz.
	 */
	public static final String getDetailReportBiz = "getDetailBiz";

	public static final String queryIssueBiz = "queryIssueReportBiz";
	
}
