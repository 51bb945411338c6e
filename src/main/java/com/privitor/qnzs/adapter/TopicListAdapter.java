/*
 * Binds topic search results from the list handed to the constructor into lsv_item_topic rows,
 * caching views in a static ViewHolder tag.
 */
package com.privitor.qnzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.topic.TopicBeanUpper;

import java.util.ArrayList;

/**
 * 话题搜索结果: 标题、描述和赞、讨论、阅读数
 * It keeps the list reference it was given, so rows appended to that list show after
 * notifyDataSetChanged.
 */
public class TopicListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<TopicBeanUpper> topics;

	public TopicListAdapter(Context context, ArrayList<TopicBeanUpper> topics) {
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	/**
	 * Returns TopicBeanUpper rather than Object, so callers need no cast.
	 */
	@Override
	public TopicBeanUpper getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so ids shift when rows are inserted before others.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout parameters while leaving attachment to the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.lsv_item_topic, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_text);
			holder.content = (TextView) convertView.findViewById(R.id.descp);
			holder.praise = (TextView) convertView.findViewById(R.id.agreeNum);
			holder.discuss = (TextView) convertView.findViewById(R.id.comentNum);
			holder.read = (TextView) convertView.findViewById(R.id.readNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text view is set on each bind, so a recycled row shows nothing of its previous
		// topic.
		TopicBeanUpper topic = topics.get(position);
		holder.title.setText(topic.Title);
		holder.content.setText(topic.Content);
		holder.praise.setText(topic.Praisetotal);
		holder.discuss.setText(topic.Discusstotal);
		holder.read.setText(topic.Hitotal);
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView title, content, praise, discuss, read;
	}
}
