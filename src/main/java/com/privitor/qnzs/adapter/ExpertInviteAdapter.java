/*
 * Lists experts who can be invited, one item_expert_invite row per ExpertInfo with avatar,
 * nickname, tags and a button. The adapter does not handle button clicks itself. Every button gets
 * the listener passed to the constructor, and the expert's uid is stored as the button's tag. That
 * listener reads the tag to know which expert was picked.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.view.CircleImageView;

import java.util.ArrayList;

public class ExpertInviteAdapter extends BaseAdapter {

    ArrayList<ExpertInfo> expertInfo;
    Activity act;
    Holder holder;

    int type;
    /**
     * Caller-supplied click listener shared by all rows; it receives the button view, not a
     * position, so the tag is its only link to the expert.
     */
    View.OnClickListener l;

    public ExpertInviteAdapter(Activity act, ArrayList<ExpertInfo> list, View.OnClickListener listener){
        this.expertInfo = list;
        this.act = act;
        this.l = listener;
    }
    @Override
    public int getCount() {
        return expertInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return expertInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            holder = new Holder();
            convertView = act.getLayoutInflater().inflate(R.layout.item_expert_invite, null);
            holder.head_expert = (CircleImageView) convertView.findViewById(R.id.head_expert);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.tag = (TextView) convertView.findViewById(R.id.tag);
            holder.img_awy = (Button) convertView.findViewById(R.id.img_awy);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        ExpertInfo bean = expertInfo.get(position);
        // An empty avatar becomes null because Picasso rejects an empty path; a null path leaves
        // the launcher-icon placeholder in place.
        Picasso.with(act).load(TextUtils.isEmpty(bean.getAvatar()) ? null : bean.getAvatar()).tag(act).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.head_expert);
        holder.nickname.setText(bean.getNickname());
        holder.tag.setText(bean.getTags());

        // The listener and tag are set on every bind, not only on inflation, so a recycled button
        // reports the uid of the expert now shown, not the previous one.
        holder.img_awy.setOnClickListener(l);
        holder.img_awy.setTag(bean.getUid());//设置把uid传出去

        return convertView;
    }

    class Holder{
        CircleImageView head_expert;
        TextView nickname,tag;
        Button img_awy;
    }

}
