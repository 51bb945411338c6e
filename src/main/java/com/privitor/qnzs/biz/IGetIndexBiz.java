package com.privitor.qnzs.biz;

import android.content.Context;

/**
 * ClassName: IGetIndexBiz
 * @Description: 获取发现页数据
 */

public interface IGetIndexBiz {
	
	/**
	 * 发现页提问
	 * @param context
	 * @param type  类型
	 * @param pageNO  页码
	 */
	public void getIndex(Context context, int type, int pageNO);

}
