/*
 * Queries one question's details. The numeric id, converted to text, and the page number are
 * posted as JSON to BaseURL plus Const.ques_getDetail. On status 0 the answer list is wrapped in a
 * JSONArray and given to QuestionDetailParser.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.entity.quesDetail.Ques_detail;
import com.privitor.qnzs.parser.QuestionDetailParser;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;

import java.util.HashMap;

import org.json.JSONArray;

/** 
 * ClassName:QuestionDetailBiz 
 * @Description: 问题详情的业务类
 * 
 */

public class QuestionDetailBiz {
		
	/**
	 *查询问题详情
	 * @param context
	 * @param quesID  问题ID
	 * @param pageNO  
	 */
	public void query(Context context, int quesID, String pageNO){
		String url = Const.BaseURL + Const.ques_getDetail;
		HashMap<String,String> params = new HashMap<>();
		// String.valueOf gives the same text as the concatenation used in the other fetches, so 42
		// becomes "42".
		params.put("id", String.valueOf(quesID));
		params.put("pageNO", pageNO);
		Gson gson = new Gson();
		String req_data = gson.toJson(params);
		
		OkHttpClientManager.postAsyn(url, req_data, new OkHttpClientManager.ResultCallback<Ques_detail>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Ques_detail response) {
				int stat = response.getStatus();
				// A nonzero status leaves nothing parsed and logs nothing.
				if(stat == 0){

					response.getUsr_ques().getQ_id();
					response.getUsr_ques().getQ_title();
					response.getUsr_ques().getQ_description();
					response.getUsr_ques().getQ_agree();
					response.getUsr_ques().getQ_answerNum();
					response.getUsr_ques().getQ_added();
					
					// Answers go straight into the JSONArray constructor, without the Gson round
					// trip used for the question lists in the index and user-detail fetches.
					JSONArray ary = new JSONArray(response.getList_answ());
					QuestionDetailParser.parse(ary); 
					
				}
			}
			
		});
	}
	
}
