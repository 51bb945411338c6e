/*
 * Builds a list of Ques_detail_answer from a JSON array of answers, reading a_id as an int and the
 * four text fields by key.
 */
package com.privitor.qnzs.parser;

import com.privitor.qnzs.entity.quesDetail.Ques_detail_answer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailParser {

	public static List<Ques_detail_answer> parse(JSONArray ary) {
		List<Ques_detail_answer> ansList = new ArrayList<Ques_detail_answer>();

		for (int i = 0; i < ary.length(); i++) {
			try {
				Ques_detail_answer q = new Ques_detail_answer();
				JSONObject obj = ary.getJSONObject(i);

				q.setA_id(obj.getInt("a_id"));
				q.setNickname(obj.getString("nickname"));
				q.setAvatar(obj.getString("avatar"));
				q.setA_content(obj.getString("a_content"));
				q.setA_added(obj.getString("a_added"));

				ansList.add(q);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ansList;
	}
}
