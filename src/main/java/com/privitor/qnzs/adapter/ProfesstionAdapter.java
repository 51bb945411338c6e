/*
 * Shows grouped choices: each ProfesstionBean row has a title and a nested MyListView. That nested
 * list is filled by a ProfesstionSonAdapter over the bean's listString. The adapter is also the
 * item-click listener of every nested list. A click there is passed to the caller's Handler as a
 * Message whose obj is the clicked child item, so the Handler's owner decides what to do with it.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.ProfesstionBean;
import com.privitor.qnzs.view.MyListView;

import java.util.ArrayList;

public class ProfesstionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    Activity act;
    Holder holder;
    Handler handler;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    ArrayList<ProfesstionBean> listProfesstion = new ArrayList<>();
    ArrayList<String> listString = new ArrayList<>();

    public ProfesstionAdapter(Activity act, ArrayList<ProfesstionBean> lists,Handler handler) {
        this.act = act;
        this.listProfesstion = lists;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listProfesstion.size();
    }

    @Override
    public Object getItem(int position) {
        return listProfesstion.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = act.getLayoutInflater().inflate(R.layout.item_professtion, null);
            holder.tv_tittle = (TextView) convertView.findViewById(R.id.tv_tittle);
            holder.lv = (MyListView) convertView.findViewById(R.id.lv);
            // Attached once at inflation. The click reads its item from the clicked list's own
            // adapter, so it stays correct after the row is recycled for another bean.
            holder.lv.setOnItemClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ProfesstionBean bean = listProfesstion.get(position);

        holder.tv_tittle.setText(bean.name);
        // A new child adapter is created on every bind, since the row may be recycled from another
        // bean; the nested list then shows this bean's strings.
        holder.professtionSonAdapter = new ProfesstionSonAdapter(act,bean.listString);
        holder.lv.setAdapter(holder.professtionSonAdapter);

        return convertView;
    }

    class Holder {
        TextView tv_tittle;
        MyListView lv;
        ProfesstionSonAdapter professtionSonAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // obtainMessage takes a pooled Message already targeted at this handler, with what left at
        // 0. The item comes from parent.getAdapter(), so the clicked nested list supplies it, not
        // this adapter.
        Message msg = handler.obtainMessage();
        msg.obj = parent.getAdapter().getItem(position);
        handler.sendMessage(msg);
    }
}
