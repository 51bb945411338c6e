/*
 * Shows search results as one lsv_item_index row per SearchQues: title, avatar, formatted time,
 * agree and answer counts, and the author's alias. It reuses the question feed's row layout,
 * caching child views in its own nested ViewHolder stored as the view's tag. Each create and bind
 * step is logged under a fixed tag.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.search_ques.SearchQues;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.CircleImageView;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	private final String TAG = "QuesSearchAct";
	Activity act;
	ArrayList<SearchQues> quesList;

	public SearchAdapter(Activity activity, ArrayList<SearchQues> quesList) {
		act = activity;
		this.quesList = quesList;
		LogUtil.i(TAG, "adapter construct");
	}

	@Override
	public int getCount() {
		return quesList.size();
	}

	@Override
	public Object getItem(int position) {
		return quesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change whenever the result list is reordered or
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.lsv_item_index, null);
			LogUtil.i(TAG, "this is adapter: create holder");

			holder.title = (TextView) convertView.findViewById(R.id.titile);
			holder.decrip = (TextView) convertView.findViewById(R.id.content);
			holder.img = (CircleImageView) convertView.findViewById(R.id.usr_img);
			holder.username = (TextView) convertView.findViewById(R.id.usrName);
			holder.msgtime = (TextView) convertView.findViewById(R.id.time);
			holder.agreeNum = (TextView) convertView.findViewById(R.id.agreeNum);
			holder.commentNum = (TextView) convertView.findViewById(R.id.comentNum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LogUtil.i(TAG, "this is adapter: get value");
		SearchQues searchQues = quesList.get(position);

		holder.title.setText(searchQues.getQ_title());
		String imgPath = searchQues.getAvatar();
		// tag(act) groups the request with the activity's other Picasso loads; the launcher icon
		// shows while loading and on failure.
		Picasso.with(act).load(imgPath).tag(act).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.img);
		// q_added must be a numeric string; a null or non-numeric value makes Long.parseLong throw
		// NumberFormatException out of getView.
		long t = Long.parseLong(searchQues.getQ_added());
		LogUtil.i(TAG, "t = " + t);
		String date = DateUtil.format_select(t);
		holder.msgtime.setText(date);

		// Concatenating with "" guarantees a String, so setText never mistakes a number for a
		// resource id.
		holder.agreeNum.setText(searchQues.getQ_agree() + "");
		holder.commentNum.setText(searchQues.getQ_answernum() + "");
		holder.username.setText(searchQues.getAlias());
		return convertView;
	}
	
	/**
	 * Nested type, separate from the package-level Holder. The cast in getView assumes every
	 * recycled view was inflated by this adapter.
	 */
	class ViewHolder {
		CircleImageView img;
		TextView title, username, decrip, msgtime, agreeNum, commentNum;
	}

}
