package com.privitor.qnzs.biz.impl;

import android.content.Context;

/** 
 * ClassName:OrganizeBiz 
 * @Description: 机构查询的业务类
 * 
 */

public class OrganizeBiz {

	
	/** 机构查询
	 * @param context	
	 * @param orgID	
	 * @param pageNO	
	 */
	public void organizeQuery(Context context, String orgID, String pageNO){
	}

}
