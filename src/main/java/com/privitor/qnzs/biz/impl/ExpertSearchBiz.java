package com.privitor.qnzs.biz.impl;

import android.content.Context;

/**
 * @Description: 专家搜索的业务类 
 * 
 */
public class ExpertSearchBiz {
	
	/**	姓名、单位 模糊查询
	 * @param context
	 * @param searchKey  查询关键字
	 * @param pageNO	 页码
	 */
	public void search(Context context, String searchKey, String pageNO){
	}



}
