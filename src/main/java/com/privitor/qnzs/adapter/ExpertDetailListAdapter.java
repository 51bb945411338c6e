/*
 * Binds QuestionBean items to list_expert_item rows for a list of questions. Each row shows a
 * title and, when present, a description. The rest of the row depends on status: unanswered
 * questions (status "0") show an invite time, and all others show agree and answer counts. Child
 * views are cached in a Holder kept as the row's tag.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.util.DateUtil;

import java.util.ArrayList;

public class ExpertDetailListAdapter extends BaseAdapter {

    ArrayList<QuestionBean> list;
    Activity act;
    Holder holder;

    public ExpertDetailListAdapter(Activity act, ArrayList<QuestionBean> list){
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            holder = new Holder();
            // Only inflated when the list offers no recycled view; the Holder lookups below run
            // once per new row, not per bind.
            convertView = act.getLayoutInflater().inflate(R.layout.list_expert_item, null);
            holder.expert_item_tittle = (TextView) convertView.findViewById(R.id.expert_item_tittle);
            holder.expert_item_content = (TextView) convertView.findViewById(R.id.expert_item_content);
            holder.expert_item_invite_time = (TextView) convertView.findViewById(R.id.expert_item_invite_time);
            holder.expert_item_img_zan = (TextView) convertView.findViewById(R.id.expert_item_img_zan);
            holder.expert_item_img_ask = (TextView) convertView.findViewById(R.id.expert_item_img_ask);
            holder.zan_layout = (LinearLayout) convertView.findViewById(R.id.zan_layout);
            holder.invite_layout = (LinearLayout) convertView.findViewById(R.id.invite_layout);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        QuestionBean bean= list.get(position);
        holder.expert_item_tittle.setText(bean.q_title);//标题

        // Hidden when the description is null or empty. Because rows are recycled, both branches
        // set visibility, so a row never keeps the state of the question it showed before.
        if (!TextUtils.isEmpty(bean.q_description)){
            holder.expert_item_content.setText(bean.q_description);//内容
            holder.expert_item_content.setVisibility(View.VISIBLE);
        }else{
            holder.expert_item_content.setVisibility(View.GONE);
        }
        // With "0" on the left, a null status goes to the answered branch instead of throwing.
        // q_added must be a numeric string for Long.parseLong; a null or non-numeric value throws
        // NumberFormatException out of getView.
        if("0".equals(bean.q_status)){//0: 待回答
            holder.expert_item_invite_time.setText(DateUtil.format_select(Long.parseLong(bean.q_added))); //时间
            holder.invite_layout.setVisibility(View.VISIBLE);
            holder.zan_layout.setVisibility(View.GONE);
        }else{
            holder.expert_item_img_zan.setText(bean.q_agree); //赞
            holder.expert_item_img_ask.setText(bean.q_answernum); //回答数
            holder.invite_layout.setVisibility(View.GONE);
            holder.zan_layout.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    class Holder{

        TextView expert_item_tittle,expert_item_content,expert_item_invite_time,expert_item_img_zan,expert_item_img_ask;
        LinearLayout zan_layout,invite_layout;

    }

}
