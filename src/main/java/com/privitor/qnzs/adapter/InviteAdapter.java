/*
 * Binds invitation entries from the caller's list into the same list_expert_item layout, reusing
 * rows through a Holder tag. Each row shows either the invitation-time group or the like and
 * answer group, chosen from invite_status on every bind.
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
import com.privitor.qnzs.entity.InviteBean;
import com.privitor.qnzs.util.DateUtil;

import java.util.ArrayList;

/**
 * 我的邀请列表: 问题标题和我的回答; 还没回答(invite_status "0")时显示邀请时间, 否则显示赞和回答数
 */
public class InviteAdapter extends BaseAdapter {
    ArrayList<InviteBean> list;
    Activity act;

    public InviteAdapter(Activity act, ArrayList<InviteBean> list) {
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
        if (convertView == null) {
            holder = new Holder();
            convertView = act.getLayoutInflater().inflate(R.layout.list_expert_item, null);
            holder.tittle = (TextView) convertView.findViewById(R.id.expert_item_tittle);
            holder.content = (TextView) convertView.findViewById(R.id.expert_item_content);
            holder.inviteTime = (TextView) convertView.findViewById(R.id.expert_item_invite_time);
            holder.zan = (TextView) convertView.findViewById(R.id.expert_item_img_zan);
            holder.ask = (TextView) convertView.findViewById(R.id.expert_item_img_ask);
            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zan_layout);
            holder.inviteLayout = (LinearLayout) convertView.findViewById(R.id.invite_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        InviteBean bean = list.get(position);
        holder.tittle.setText(bean.q_title);
        holder.content.setText(bean.a_content);
        // TextUtils.isEmpty treats null and "" alike, so an entry with no answer text drops the
        // content line.
        holder.content.setVisibility(TextUtils.isEmpty(bean.a_content) ? View.GONE : View.VISIBLE);
        // Only the exact string "0" counts as waiting; null or any other status shows the counts.
        boolean waiting = "0".equals(bean.invite_status);
        if (waiting) {//0: 待回答
            // invite_time must be a numeric string here, since Long.parseLong throws on null or
            // other text.
            holder.inviteTime.setText(DateUtil.format_select(Long.parseLong(bean.invite_time)));
        } else {
            // Only the visible group is filled; the hidden one may keep text from an earlier row,
            // which the visibility lines below keep out of sight.
            holder.zan.setText(bean.q_agree);
            holder.ask.setText(bean.q_answernum);
        }
        // Both groups are toggled every time so a recycled row never shows the previous row's
        // group.
        holder.inviteLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);
        holder.zanLayout.setVisibility(waiting ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class Holder {
        TextView tittle, content, inviteTime, zan, ask;
        LinearLayout zanLayout, inviteLayout;
    }
}
