/*
 * Lists the answers to one question, one item_answer row per AnswerBean with avatar, nickname,
 * formatted time, text and agree count. Each row, plus its edit and report labels, shares one
 * click listener. setQuesTittle should be called before clicks occur, because the listener copies
 * the stored title and question id into the intents it starts. The report label opens ReportEdtAct
 * with the answer and question ids. A click on a view carrying a bean under R.id.bean opens
 * AnswerAct for a result. The edit label only shows a toast with the answer id.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.AnswerAct;
import com.privitor.qnzs.act.ReportEdtAct;
import com.privitor.qnzs.entity.AnswerBean;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleImageView;

import java.util.ArrayList;

public class QuesAdapter extends BaseAdapter {

    ArrayList<AnswerBean> list;
    Activity act;
    /**
     * Both default to empty, so intents started before setQuesTittle carry empty strings.
     */
    String tittle = "";
    String qid = "";

    public QuesAdapter(Activity act, ArrayList<AnswerBean> list) {
        this.list = list;
        this.act = act;
    }

    public void setQuesTittle(String tittle, String qid) {
        this.tittle = tittle;
        this.qid = qid;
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

    Holder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerBean bean = list.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = act.getLayoutInflater().inflate(R.layout.item_answer, null);
            holder.head_expert = (CircleImageView) convertView.findViewById(R.id.head_expert);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.num_like = (TextView) convertView.findViewById(R.id.num_like);
            holder.txt_edt = (TextView) convertView.findViewById(R.id.txt_edt);
            // Listeners are attached once per inflated row. The per-answer data they need travels
            // in tags that are refreshed on every bind below.
            holder.txt_edt.setOnClickListener(click);
            holder.txt_report = (TextView) convertView.findViewById(R.id.txt_report);
            holder.txt_report.setOnClickListener(click);
            convertView.setOnClickListener(click);
            // Stored under the R.id.holder key rather than the default tag. The row also carries
            // the bean under R.id.bean, and keyed tags let both live on the same view.
            convertView.setTag(R.id.holder, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.holder);
        }
        // recycled rows must carry the current answer
        holder.txt_edt.setTag(bean.a_id);
        holder.txt_report.setTag(bean.a_id);
        // The whole bean, not just its id, is attached to the row so the click listener can hand
        // it to AnswerAct as an extra.
        convertView.setTag(R.id.bean, bean);
        Picasso.with(act).load(bean.avatar).tag(act).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.head_expert);
        holder.nickname.setText(bean.nickname);
        // a_added must be a numeric string for Long.parseLong; otherwise getView throws
        // NumberFormatException.
        holder.time.setText(DateUtil.format_select(Long.parseLong(bean.a_added)));
        holder.content.setText(bean.a_content);
        holder.num_like.setText(bean.a_agree);

        return convertView;
    }

    class Holder {
        CircleImageView head_expert;
        TextView nickname, time, num_like, content, txt_edt, txt_report;
        LinearLayout content_layout;
    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The branch is chosen by the clicked view's id. The edit and report labels carry the
            // answer id as their plain tag.
            if (v.getId() == R.id.txt_edt) {
                ToastUtils.showToastShort(act,"编辑 "+"  ===="+v.getTag());
            } else if (v.getId() == R.id.txt_report) {
                // The cast assumes the tag set from bean.a_id is a String; any other type throws
                // ClassCastException here.
                String bean_id = (String) v.getTag();
                Intent i = new Intent(act, ReportEdtAct.class);
                i.putExtra("answerID", bean_id);
                i.putExtra("questionID", qid);
                // The type extra tells ReportEdtAct which kind of report it is handling, using
                // that activity's own constant.
                i.putExtra("type", ReportEdtAct.REPORT_TYPE_ASK);
                act.startActivity(i);
            } else if (v.getId() == R.id.content_layout) {
                // The instanceof check also skips the click when no bean is stored under
                // R.id.bean.
                if (v.getTag(R.id.bean) instanceof AnswerBean) {

                    AnswerBean b = (AnswerBean) v.getTag(R.id.bean);
                    Intent intent = new Intent(act, AnswerAct.class);
                    intent.putExtra("answerBean", b);
                    intent.putExtra("tittle", tittle);
                    // Started for a result with request code 1, so the hosting activity's
                    // onActivityResult receives whatever AnswerAct returns.
                    act.startActivityForResult(intent, 1);
                }
            }
        }
    };

}
