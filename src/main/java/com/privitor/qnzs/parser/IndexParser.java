/*
 * Turns a JSON array of question summaries into Index_ques objects, one per element, in array
 * order. Each field is read by its key with getString or getInt.
 */
package com.privitor.qnzs.parser;

import com.privitor.qnzs.entity.index.Index_ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index解析器
 * 
 */
public class IndexParser {
	public static ArrayList<Index_ques> parse(JSONArray ary) {
		ArrayList<Index_ques> quesList = new ArrayList<Index_ques>();
		for (int i = 0; i < ary.length(); i++) {
			try {
				Index_ques ques = new Index_ques();
				JSONObject obj = ary.getJSONObject(i);
				ques.setQ_id(obj.getString("q_id"));
				ques.setAvatar(obj.getString("avatar"));
				ques.setQ_title(obj.getString("q_title"));
				ques.setDescription(obj.getString("description"));
				ques.setQ_addname(obj.getString("q_addname"));
				ques.setQ_answernum(obj.getInt("q_answernum"));
				ques.setQ_agree(obj.getInt("q_agree"));
				ques.setQ_anonymous(obj.getInt("q_anonymous"));
				ques.setQ_added(obj.getString("q_added"));

				quesList.add(ques);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return quesList;
	}
}
