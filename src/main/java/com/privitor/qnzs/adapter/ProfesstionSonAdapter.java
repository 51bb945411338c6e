/*
 * Binds each string of the list given to the constructor into an item_textview row, reusing
 * recycled rows.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.qnzs.R;

import java.util.ArrayList;

/**
 * The nested list of one profession group: one String per row. getItem returns the String, which
 * ProfesstionAdapter passes on to the handler.
 */
public class ProfesstionSonAdapter extends BaseAdapter {

    Activity act;
    ArrayList<String> listString = new ArrayList<>();

    public ProfesstionSonAdapter(Activity act, ArrayList<String> lists) {
        this.act = act;
        // The constructor replaces the empty list created in the field initializer, so the adapter
        // reads the caller's list directly.
        this.listString = lists;
    }

    @Override
    public int getCount() {
        return listString.size();
    }

    @Override
    public Object getItem(int position) {
        return listString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item;
        if (convertView == null) {
            convertView = act.getLayoutInflater().inflate(R.layout.item_textview, null);
            item = (TextView) convertView.findViewById(R.id.item_textview);
            // The row's single TextView is stored as the tag itself, with no holder class, and
            // taken back on reuse.
            convertView.setTag(item);
        } else {
            item = (TextView) convertView.getTag();
        }
        // Set on every bind so a recycled row never keeps the earlier string.
        item.setText(listString.get(position));

        return convertView;
    }
}
