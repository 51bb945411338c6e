/*
 * Contract for fetching one user's details, with the page number passed as text.
 */
package com.privitor.qnzs.biz;

import android.content.Context;

/** 
 * ClassName:IGetUserDetailBiz 
 * @Description: 用户详情的业务类
 */

public interface IGetUserDetailBiz {
	public void getDetail(Context context, int userID, String pageNO); 
}
