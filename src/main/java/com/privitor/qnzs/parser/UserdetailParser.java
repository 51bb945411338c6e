/*
 * Maps each element of a JSON array to a User_detail_ques by letting Gson read the element's JSON
 * text. It then copies seven of that object's fields into a new instance, which is what goes into
 * the list.
 */
package com.privitor.qnzs.parser;

import com.google.gson.Gson;
import com.privitor.qnzs.entity.usrDetail.User_detail_ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 解析器，返回用户详情中的用户问题list
 * 
 */
public class UserdetailParser {

	public static ArrayList<User_detail_ques> parse(JSONArray ary) {
		ArrayList<User_detail_ques> usr_que = new ArrayList<User_detail_ques>();
		for (int i = 0; i < ary.length(); i++) {
			try {
				User_detail_ques ques = new User_detail_ques();
				User_detail_ques obj = new Gson().fromJson(ary.getJSONObject(i).toString(), User_detail_ques.class);

				ques.setQ_qid(obj.getQ_qid());
				ques.setAvatar(obj.getAvatar());
				ques.setQ_title(obj.getQ_title());
				ques.setQ_description(obj.getQ_description());
				ques.setQ_agree(obj.getQ_agree());
				ques.setQ_added(obj.getQ_added());
				ques.setQ_answernum(obj.getQ_answernum());

				usr_que.add(ques);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return usr_que;
	}
}
