/*
 * Requests one page of discovery-page questions. getIndex puts type and page number, both as
 * strings, into a JSON body and posts it asynchronously to Const.getIndex. On status 0 the
 * response's question list is turned into an org.json JSONArray and handed to IndexParser; any
 * other status is only logged.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.biz.IGetIndexBiz;
import com.privitor.qnzs.entity.index.Index;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.parser.IndexParser;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * ClassName: GetIndexBiz
 * @Description: 获取发现页数据
 */
public class GetIndexBiz implements IGetIndexBiz{
	
	
	@Override
	public void getIndex(Context context, int type, int pageNO) {
		
		String url = Const.getIndex ;
		HashMap<String,String> params = new HashMap<>();
		// Numbers go out as strings: type 1 and page 2 give a body such as
		// {"type":"1","pageNO":"2"}, with no fixed key order.
		params.put("type", type+"");
		params.put("pageNO", pageNO+"");
		// The callback reuses this Gson instance to round-trip the questions.
		Gson gson = new Gson();
		String req_data = gson.toJson(params);
		
		OkHttpClientManager.postAsyn(url, req_data, new OkHttpClientManager.ResultCallback<Index>(){

			// Per-request flag, set true in onBefore and false in onAfter.
			private boolean isLoading;
			
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
				LogUtil.i("TAG", "发现 onStart()");
			}
			
			@Override
			public void onAfter() {
				super.onAfter();
				isLoading = false;
				LogUtil.i("TAG", "发现 onStop()");
			}
			
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Index response) {
				int stat = response.getStatus();
				if(stat == 0){
					
					response.getTotal();
					response.getNavigator();
					List<Index_ques> ques = response.getQuestions();

					// JSONArray wraps maps but not entity objects, so the questions go through Gson's JSON first.
					JSONArray json = new JSONArray(gson.fromJson(gson.toJson(ques), List.class));
					IndexParser.parse(json); // 解析回来的发现页问题json
				}
				else{
					LogUtil.i("IndexBiz 发现页", "请求数据失败");
				}
			}
			
		});
		

	}
	//机构内提问
	public void getIndexByOrg(Context context, String orgID, String type, String pageNO) {
	}

}
