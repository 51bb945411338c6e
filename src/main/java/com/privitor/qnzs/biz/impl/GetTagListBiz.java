/*
 * Fetches the tag list with a GET to Const.URL_Tag. On status 0, onResponse keeps the first entry
 * in a callback field, and onAfter logs whatever was stored, which is null if nothing was.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.entity.tag.TagList;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;

public class GetTagListBiz {
		public void get(Context context) {
			String url = Const.URL_Tag;
			OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<TagList>(){
				private String tagText;
				@Override
				public void onError(Request request, Exception e) {
				}
	
				@Override
				public void onAfter() {
					LogUtil.i("tagText = ", tagText);
				}
				
				@Override
				public void onResponse(TagList response) {	
					int stat = response.getStatus();
					if(stat == 0){
						// get(0) throws IndexOutOfBoundsException when the returned list is empty.
						tagText = response.getList().get(0);
					}
				}
			});
		}

}
