/*
 * Reads a JSON array of pictures into Pic objects holding p_id, pic_url and p_updated. An element
 * missing any of these is logged and left out.
 */
package com.privitor.qnzs.parser;

import com.privitor.qnzs.entity.humanCare.Pic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析器，专门解析humanPic列表
 * 
 */
public class humanPicParser {

	public static ArrayList<Pic> parse(JSONArray ary) {
		ArrayList<Pic> picList = new ArrayList<Pic>();
		for (int i = 0; i < ary.length(); i++) {

			try {
				JSONObject obj = ary.getJSONObject(i);
				Pic pic = new Pic();
				pic.setP_id(obj.getInt("p_id"));
				pic.setPic_url(obj.getString("pic_url"));
				pic.setP_updated(obj.getString("p_updated"));

				picList.add(pic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return picList;
	}
}
