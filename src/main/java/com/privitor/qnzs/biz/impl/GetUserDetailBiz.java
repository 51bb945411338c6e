/*
 * Fetches a user's detail page. The user id, converted to text, and the page number go into a JSON
 * body that is posted asynchronously to BaseURL plus Const.getDetail. On status 0 the user's
 * question list is converted to an org.json JSONArray and given to UserdetailParser; other
 * statuses are only logged.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.biz.IGetUserDetailBiz;
import com.privitor.qnzs.entity.usrDetail.User_detail;
import com.privitor.qnzs.parser.UserdetailParser;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/** 
 * ClassName:GetUserDetailBiz 
 * @Description: 用户详情的业务类
 */
public class GetUserDetailBiz implements IGetUserDetailBiz {

	/** 调用接口，获取用户详情信息
	 * @param context
	 * @param userID  用户ID
	 * @param pageNO	 页码
	 */
	@Override
	public void getDetail(Context context, int userID, String pageNO){
		String url = Const.BaseURL + Const.getDetail;
		HashMap<String,String> params = new HashMap<>();
		params.put("userID", userID + "");
		params.put("pageNO", pageNO);
		Gson gson = new Gson();
		String req_data = gson.toJson(params);
		
		OkHttpClientManager.postAsyn(url, req_data, new OkHttpClientManager.ResultCallback<User_detail>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(User_detail response) {
				int stat = response.getStatus();
				if(stat == 0){
					response.getTotal();
					response.getUser().getOrgname();
					response.getUser().getNickame();
					response.getUser().getAvatar();
					response.getUser().getCountry_id();
					response.getUser().getCity_id();
					response.getUser().getPro_id();
					response.getUser().getAnswerTotal();
					response.getUser().getQuestionTotal();
					response.getUser().getInvitedTotal();
					
					// org.json's JSONArray can wrap plain lists and maps but not entity objects.
					// Serialising the question list with Gson and reading it back as a List first
					// turns each entity into a map the constructor accepts.
					JSONArray ary = new JSONArray(gson.fromJson(gson.toJson(response.getList_ques()), List.class));
					UserdetailParser.parse(ary); // 解析回来用户详情信息
					
				}else{
					LogUtil.i("用户详情接口", "查询失败");
				}
			}
			
		});
		
	}
	
}
