/*
 * Shows a list of Organ entries, one lsv_item_organ_2 row each, with the org id and name as plain
 * text. Child views are cached in a Holder kept as the row's tag. Each bind logs the values it
 * sets.
 */
package com.privitor.qnzs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.util.LogUtil;

import java.util.ArrayList;

public class SwitcherAdapterII extends BaseAdapter{
	
	String TAG = "< OrganSwitchAct Adapter >";
	private ArrayList<Organ> organList;
	private Activity act;

	public SwitcherAdapterII(Activity act, ArrayList<Organ> orList) {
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
		// The position doubles as the id, so it only identifies a row until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.i(TAG, "this is adapter: convertView");
		Holder holder;

		// A new Holder is built only for a freshly inflated row; recycled rows reuse the one
		// stored in their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(act).inflate(R.layout.lsv_item_organ_2, null);
			
			holder.orgID = (TextView) convertView.findViewById(R.id.orgIDD);
			holder.itemName = (TextView) convertView.findViewById(R.id.itemm);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		String orgId = organList.get(position).getOrg_id();
		String orgName = organList.get(position).getOrg_name();
		
		LogUtil.i(TAG, "orgId = " + orgId);
		LogUtil.i(TAG, "orgName = " + orgName);
		
		// Both texts are written on every bind, so a recycled row shows the current organisation
		// rather than the last one it displayed.
		holder.orgID.setText(orgId);
		holder.itemName.setText(orgName);

		return convertView;
	}

	
	class Holder{
		
		TextView orgID, itemName;
	}
	
}
