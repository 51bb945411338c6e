/*
 * Feeds a list with expert rows built from a list of ExpertInfo. Each row shows an avatar loaded
 * by Picasso, a nickname and a tag line. getView inflates item_expert only when no recycled view
 * is offered. It keeps the looked-up child views in a Holder stored as the view's tag, so later
 * calls only rebind data.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.view.CircleImageView;

import java.util.ArrayList;

public class ExpertAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so the caller's later changes show up once the adapter
     * is notified.
     */
    ArrayList<ExpertInfo> expertInfo;
    Activity act;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    Holder holder;

    public static final int TYPE_INVITE = 0x64;
    int type;

    public ExpertAdapter(Activity act, ArrayList<ExpertInfo> list){
        this.expertInfo = list;
        this.act = act;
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
            // Inflated without a parent, so the root layout params from the XML are not applied
            // until the list attaches the row.
            convertView = act.getLayoutInflater().inflate(R.layout.item_expert, null);
            holder.head_expert = (CircleImageView) convertView.findViewById(R.id.head_expert);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.tag = (TextView) convertView.findViewById(R.id.tag);
            holder.img_awy = (ImageView) convertView.findViewById(R.id.img_awy);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        ExpertInfo bean = expertInfo.get(position);
        // Picasso rejects an empty path string, so an empty avatar is mapped to null, which leaves
        // the placeholder showing. tag(act) groups the requests by activity so they can be paused
        // or cancelled together.
        Picasso.with(act).load(TextUtils.isEmpty(bean.getAvatar()) ? null : bean.getAvatar()).tag(act).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.head_expert);
        holder.nickname.setText(bean.getNickname());
        holder.tag.setText(bean.getTags());
        return convertView;
    }

    class Holder{
        CircleImageView head_expert;
        TextView nickname,tag;
        ImageView img_awy;
    }

}
