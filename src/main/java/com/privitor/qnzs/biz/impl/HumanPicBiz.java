/*
 * Fetches the picture list with a GET to BaseURL plus Const.hum_getList. When the status is 0, it
 * wraps getList_pic() in a JSONArray for humanPicParser.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.biz.IHumanPicBiz;
import com.privitor.qnzs.entity.humanCare.Picpath;
import com.privitor.qnzs.parser.humanPicParser;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;

import org.json.JSONArray;

/** 
 * @Description: 人文关怀图片的业务类
 * 
 */

public class HumanPicBiz implements IHumanPicBiz {

	
	@Override
	public void get(Context context){
		String url = Const.BaseURL + Const.hum_getList;
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<Picpath>(){

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Picpath response) {
				int stat = response.getStatus();
				if(stat == 0){
					// The list goes straight into the JSONArray constructor here, with no Gson
					// round trip like the one used for the index and user-detail lists.
					JSONArray ary = new JSONArray(response.getList_pic());
					humanPicParser.parse(ary); // 解析回来的图片列表json
				}
			}
			
		});
		

	}
}
