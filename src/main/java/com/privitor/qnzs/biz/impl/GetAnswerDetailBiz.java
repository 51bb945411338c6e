package com.privitor.qnzs.biz.impl;

import android.content.Context;

/** 
 * ClassName:GetAnswerDetailBiz 
 * @Description: 回答详情的业务类
 * 
 */

public class GetAnswerDetailBiz {

	/** 获取回答详情
	 * @param context	
	 * @param answerID	
	 */
	public void getDetail(Context context, String answerID){
	}
	
}
