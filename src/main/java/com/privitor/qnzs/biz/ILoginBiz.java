package com.privitor.qnzs.biz;

import android.content.Context;
import android.os.Handler;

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

	/**
	 * 加密请求体的登录: 请求结束时向handler发送5, 登录成功时发送6
	 */
	public void login(Context context, String phone, String password, Handler handler);
}
