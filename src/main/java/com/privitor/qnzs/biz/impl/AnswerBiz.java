package com.privitor.qnzs.biz.impl;

import android.content.Context;

/**
 * Business class for posting an answer. anomymous is passed as an int flag.
 */
public class AnswerBiz {

	
	/**
	 *  发表回答
	 * @param userID 用户ID
	 * @param questionID 问题ID
	 * @param orgID 
	 * @param myName 答主名字
	 * @param anomymous 是否匿名
	 * @param content 评论的内容
	 */
	public void answer(Context context, String userID, String questionID, String orgID, String myName, int anomymous, String content){
	}

}
