/*
 * Binds saved or visited entries from the caller's list into list_expert_item rows, caching each
 * row's views in a Holder kept as the view tag. The adapter keeps the list reference, so entries
 * the caller adds or removes appear after notifyDataSetChanged, and position doubles as the row
 * id.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.topic.CollectBean;

import java.util.ArrayList;

/**
 * 我的收藏/足迹列表: 问题(type "1")显示赞和回答数, 话题显示阅读和讨论数; 已失效的(status "-1")只显示提示
 */
public class CollectListAdapter extends BaseAdapter {
    ArrayList<CollectBean> list;
    Activity act;

    public CollectListAdapter(Activity act, ArrayList<CollectBean> list) {
        this.list = list;
        this.act = act;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A fresh row looks its views up once; a recycled row gets them back from the tag set
        // here.
        if (convertView == null) {
            holder = new Holder();
            convertView = act.getLayoutInflater().inflate(R.layout.list_expert_item, null);
            holder.tittle = (TextView) convertView.findViewById(R.id.expert_item_tittle);
            holder.content = (TextView) convertView.findViewById(R.id.expert_item_content);
            holder.first = (TextView) convertView.findViewById(R.id.expert_item_img_zan);
            holder.second = (TextView) convertView.findViewById(R.id.expert_item_img_ask);
            holder.counts = convertView.findViewById(R.id.zan_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CollectBean bean = list.get(position);
        boolean gone = "-1".equals(bean.status);
        holder.tittle.setText(gone ? bean.errorMsg : bean.title);
        holder.content.setText(bean.content);
        // Visibility is set both ways on every bind, because a recycled row that last showed an
        // expired entry would otherwise keep content and counts hidden.
        holder.content.setVisibility(gone ? View.GONE : View.VISIBLE);
        holder.counts.setVisibility(gone ? View.GONE : View.VISIBLE);
        // Only type "1" gets like and answer counts; any other value, null included, shows read
        // and discuss counts, which are filled even when the row is expired and the counts are
        // hidden.
        if ("1".equals(bean.type)) {
            holder.first.setText("赞 " + bean.agree);
            holder.second.setText("回答 " + bean.answernum);
        } else {
            holder.first.setText("阅读 " + bean.hitTotal);
            holder.second.setText("讨论 " + bean.discussTotal);
        }
        return convertView;
    }

    class Holder {
        TextView tittle, content, first, second;
        View counts;
    }
}
