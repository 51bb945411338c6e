package com.privitor.qnzs.biz.impl;

import android.content.Context;

/**
 * ClassName:PostQuestionBiz 
 * @Description: 提问的业务类
 * 
 */
public class PostQuestionBiz {

	
	
	/** 
	 *发起提问
	 * @param context
	 * @param userID 用户ID
	 * @param orgID  机构ID
	 * @param title	 问题主题
	 * @param descrtption 问题描述
	 * @param tag	标签
	 * @param anonymous	是否匿名
	 */
	public void question(Context context, String userID, String orgID, String title, 
			String descrtption, String tag, int anonymous){
	}
	


}
