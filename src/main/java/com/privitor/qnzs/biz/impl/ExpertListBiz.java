/*
 * Business class for the expert list, queried by a tag and a page number given as text.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

/**
 * @Description: 专家列表的业务类 
 * 
 */

public class ExpertListBiz {

	public void getList(Context context, String tag, String pageNO){
	}

}
