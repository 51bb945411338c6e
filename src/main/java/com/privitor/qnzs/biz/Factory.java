/*
 * Hands out the network business objects. Each call builds a new LoginBiz or GetIndexBiz, so
 * callers never share an instance.
 */
package com.privitor.qnzs.biz;

import com.privitor.qnzs.biz.impl.GetIndexBiz;
import com.privitor.qnzs.biz.impl.LoginBiz;

/**
 * ClassName:Factory 
 * @Description: 访问网络的业务类工厂
 */
public class Factory {
	/**
	 * 获取登录业务的实例
	 * @return
	 */
	public static ILoginBiz getLoginBizInstance() {
		return new LoginBiz();
	}
	
	/**
	 * 获取发现页数据的实例
	 * @return
	 */
	public static IGetIndexBiz getIndexBizInstance(){
		return new GetIndexBiz();
	}
	
}
