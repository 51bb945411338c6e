package com.privitor.qnzs.biz.impl;

import android.content.Context;

/** 
 * ClassName:SendInviteBiz 
 * @Description: 邀请回答的业务类
 */

public class SendInviteBiz {

	
	/** 邀请回答
	 * @param context	
	 * @param fromUID 	发起用户ID
	 * @param inviteUID 被邀请的用户ID
	 * @param questionID 问题 ID
	 */
	public void invite(Context context, String fromUID, String inviteUID, String questionID){
	}
	


}
