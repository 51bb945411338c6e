/*
 * Supplies a ListView with one row per Index_ques in the list passed to the constructor. The list
 * is kept as given, not copied, so getCount and getView always read its current contents. getView
 * inflates lsv_item_index only when no recycled row arrives, and caches the row's child views in a
 * ViewHolder stored as the row's tag. It then fills the title, description, asker name, formatted
 * time, agree and answer counts, and loads the avatar through Picasso.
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

public class TopicAdapter extends BaseAdapter {
	private final String TAG = "TopicFragment";
	
	Activity act;
	ArrayList<Index_ques> quesList;
	
	public TopicAdapter(Activity activity, ArrayList<Index_ques> quesList){		
		this.act = activity;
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
		// The position doubles as the id, so an id follows the slot rather than the question when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Only a new row pays for inflation and findViewById. A recycled convertView already
		// carries its ViewHolder as its tag.
		if(convertView == null){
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
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		LogUtil.i(TAG, "this is adapter: get value");
		Index_ques ques = quesList.get(position);
		holder.title.setText(ques.getQ_title());
		
		// 加载头像
		String imgPath = ques.getAvatar();
		Picasso.with(act)
			    .load(imgPath)
			    .tag(act)   //给TAG，和activity申明周期绑定，由activity统一管理
			    .error(R.drawable.ic_launcher) //图片加载失败时，显示的图片
			    .placeholder(R.drawable.ic_launcher) //加载的过程中显示的图片
			    .into(holder.img);
		// 提问人的名字		
		String q_name = ques.getQ_addname();
		holder.username.setText(q_name);
		// 提问时间
		long t = Long.parseLong(ques.getQ_added());
		// The parse above throws NumberFormatException, out of getView, when q_added is null or
		// not a whole number.
		LogUtil.i(TAG, "t = "+t);
		String date = DateUtil.format_select(t);
		holder.msgtime.setText(date);
		
		// String concatenation turns the count into text. TextView.setText with a bare int would
		// look the number up as a string resource id.
		holder.agreeNum.setText("" + ques.getQ_agree());
		holder.commentNum.setText("" + ques.getQ_answernum());
		// 问题描述
		holder.decrip.setText(ques.getQ_description());
		
		return convertView;
	}

}
