/*
 * Binds a caller-owned list of Organ objects into rows, reusing each row's views through a Holder
 * tag. Which organisation is checked lives in each Organ's isCheck flag; the adapter only reads
 * that flag, so the mark moves only when the flags change and the list is redrawn.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.organ.Organ;

import java.util.ArrayList;

/**
 * Lists organisations by id and name in lsv_item_organ_1, with a check mark on the checked one;
 * getItem returns the Organ.
 */
public class SwitcherAdapter extends BaseAdapter {

	private ArrayList<Organ> organList;
	private Activity act;

	public SwitcherAdapter(Activity act, ArrayList<Organ> orList) {
		this.act = act;
		organList = orList;
	}

	@Override
	public int getCount() {
		return organList.size();
	}

	@Override
	public Object getItem(int position) {
		return organList.get(position);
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
			convertView = LayoutInflater.from(act).inflate(R.layout.lsv_item_organ_1, null);

			holder.orgID = (TextView) convertView.findViewById(R.id.orgID);
			holder.itemName = (TextView) convertView.findViewById(R.id.item);
			holder.check = (ImageView) convertView.findViewById(R.id.check);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Organ organ = organList.get(position);
		holder.orgID.setText(organ.getOrg_id());
		holder.itemName.setText(organ.getOrg_name());
		// INVISIBLE rather than GONE keeps the check mark's space, so names line up whether or not
		// a row is checked; it is set on every bind for recycled rows.
		holder.check.setVisibility(organ.getIsCheck() ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	class Holder {

		TextView orgID, itemName;
		ImageView check;
	}

}
