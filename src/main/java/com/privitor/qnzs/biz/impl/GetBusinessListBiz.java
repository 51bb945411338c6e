package com.privitor.qnzs.biz.impl;

import android.content.Context;

/** 
 * @Description: 业务列表的业务类
 * 
 */

public class GetBusinessListBiz {
	
	/**
	 * @param context
	 * @param userID  用户ID
	 * @param pageNO	 页码
	 */
	public void getList(Context context, int userID, String pageNO){
	}

	
}
