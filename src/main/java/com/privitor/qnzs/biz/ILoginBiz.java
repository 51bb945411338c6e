package com.privitor.qnzs.biz;

import android.content.Context;

/** 
 * ClassName: ILoginBiz
 * @Description: 登录业务类的接口
 */

public interface ILoginBiz {
	/**
	 * 登录功能
	 * @param context	
	 * @param phone		
	 * @param password
	 */
	public void login(Context context, String phone, String password);
}
