package com.privitor.qnzs.biz.impl;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.Tools;

import java.util.HashMap;

/**
 * ClassName:PostQuestionBiz 
 * @Description: 提问的业务类
 * 
 */
public class PostQuestionBiz {

	
	
	/** 
	 *发起提问
	 * @param context
	 * @param userID 用户ID
	 * @param orgID  机构ID
	 * @param title	 问题主题
	 * @param descrtption 问题描述
	 * @param tag	标签
	 * @param anonymous	是否匿名
	 */
	public void question(Context context, String userID, String orgID, String title, 
			String descrtption, String tag, int anonymous){
		String url = Const.BaseURL + Const.ques_postQuestion;

		HashMap<String,String> params = new HashMap<>();
		params.put("userID", userID);
		params.put("orgID", orgID);
		params.put("title", title);
		params.put("description", descrtption);
		params.put("tag", tag);
		params.put("anonymous", anonymous + "");

		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<MessageDao>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e("PostQuestionBiz", "提问失败: " + e);
				Tools.showInfo(context, "提问失败");
			}

			@Override
			public void onResponse(MessageDao response) {
				// Status 0 means the question was published.
				if (response != null && response.status == 0) {
					Tools.showInfo(context, "提问成功");
				} else {
					Tools.showInfo(context, "提问失败");
				}
			}

		});
	}
	


}
