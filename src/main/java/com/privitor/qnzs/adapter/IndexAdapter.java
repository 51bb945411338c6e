/*
 * Shows the question feed, one lsv_item_index row per Index_ques. Each row holds the id, title,
 * description, asker avatar and name, a formatted post time, and agree and answer counts. getView
 * reuses recycled rows through a ViewHolder kept as the view's tag. It logs each create and bind
 * step under a fixed tag.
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
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.CircleImageView;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {

	/**
	 * Log tag only; it is shared with the feed screen so adapter logs appear alongside that
	 * screen's logs.
	 */
	private final String TAG = "DiscoverFrag";
	Activity act;
	ArrayList<Index_ques> quesList;

	public IndexAdapter(Activity activity, ArrayList<Index_ques> quesList) {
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
		// Uses the position as the id, so ids shift when items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.lsv_item_index, null);
			LogUtil.i(TAG, "this is adapter: create holder");

			holder.qid = (TextView) convertView.findViewById(R.id.qID);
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
		Index_ques indexQues = quesList.get(position);

		holder.qid.setText(indexQues.getQ_id());
		holder.title.setText(indexQues.getQ_title());
		holder.decrip.setText(indexQues.getDescription());
		String imgPath = indexQues.getAvatar();
		// tag(act) ties the request to the activity so requests can be paused or cancelled
		// together. The error and placeholder images both fall back to the launcher icon.
		Picasso.with(act).load(imgPath).tag(act).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher)
				.into(holder.img);
		holder.username.setText(indexQues.getQ_addname());
		// q_added must be a numeric string. It is parsed to a long for DateUtil.format_select, and
		// a null or non-numeric value throws NumberFormatException out of getView.
		long t = Long.parseLong(indexQues.getQ_added());
		LogUtil.i(TAG, "t = " + t);
		String date = DateUtil.format_select(t);
		holder.msgtime.setText(date);

		// Concatenating with "" yields a String whatever the getter returns, so setText treats it
		// as text. An int passed straight to setText would be read as a string resource id.
		holder.agreeNum.setText(indexQues.getQ_agree() + "");
		holder.commentNum.setText(indexQues.getQ_answernum() + "");
		return convertView;
	}

}
