package com.privitor.qnzs.biz.impl;

import android.content.Context;

/** 
 * ClassName:PostReportBiz 
 * @Description: 举报的业务类 
 * 
 */

public class PostReportBiz {

	
	/** 举报
	 * @param context	
	 * @param myUserID	用户ID
	 * @param type	类型
	 * @param answerID  回答ID
	 * @param myName	 用户名字
	 * @param reason 举报理由
	 */
	public String report(Context context, String myUserID, String type,  String answerID,  String myName,  String reason){
		// Always returns null, so callers get no result from this method.
		return null;
	}
	


}
