/*
 * Shows a paged, pull-to-refresh list of organizations fetched by POST and filtered by the
 * app-wide orgID. Tapping an organization stores its id through MyApplication.setOrgID and opens
 * OrgSwitchAct with its name as the title. onStart and pull-to-refresh request page 1, and
 * reaching the list end calls loadMore for the next page. The request callback sets isLoading
 * between onBefore and onAfter, and that flag gates both refresh and loadMore. A successful
 * response records curpage and total, clears the list on page 1 and appends the rows through
 * addData.
 */
package com.privitor.qnzs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.OrgSwitchAct;
import com.privitor.qnzs.adapter.SwitcherAdapter;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.entity.organ.Organlist;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.ExceptionUtil;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitchFragment extends Fragment implements PtrHandler, XListView.OnLoadMoreListener, View.OnClickListener {
	private String TAG = "< OrganSwitch >";
	private Context context;
	private PtrClassicFrameLayout ptrFrame;
	private View headView;
	private XListView list;
	private SwitcherAdapter mAdapter;
	/**
	 * Filled in place by addData and handed to the adapter in setView, with notifyDataSetChanged
	 * after each change.
	 */
	private ArrayList<Organ> orgList = new ArrayList<Organ>();
	private String orgID, idSelected;

	/**
	 * isLoading is true from onBefore to onAfter of a request; curpage is the last page received
	 * successfully, and total is the server's getTotal value that ends paging.
	 */
	private boolean isLoading;
	private int curpage, total;

	/**
	 * The page number sent by the next loadData call.
	 */
	private int pageNO = 1;

	@Override
	public void onAttach(Context context) {
		this.context = context;

		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_switch, null);
		headView = inflater.inflate(R.layout.switch_head_view_1, null);
		setView(view);
		return view;
	}

	private void setView(View view) {
		ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frameLayout);
		list = (XListView) view.findViewById(R.id.listOrg);

		ptrFrame.setPtrHandler(this);

		list.addHeaderView(headView);
		list.setOnLoadMoreListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The instanceof check below skips any position that does not hold an Organ, such
				// as the header row.
				Object object = parent.getAdapter().getItem(position);

				if (object instanceof Organ) {
					Organ org = (Organ) object;
					MyApplication.setOrgID(org.getOrg_id());
					String title = org.getOrg_name().toString();
					LogUtil.i(TAG, "orgID: "+MyApplication.orgID);
					Intent i = new Intent(getActivity(), OrgSwitchAct.class);
					i.putExtra("title", title);
					startActivity(i);

				}

			}
		});

		mAdapter = new SwitcherAdapter(this.getActivity(), orgList);
		LogUtil.i(TAG, "mAdapter  "+mAdapter);
		list.setAdapter(mAdapter);
		// The quick-return footer is the hosting activity's view with id rg, so the activity
		// layout must already hold it when setView runs.
		int minFooterTranslation = getResources().getDimensionPixelSize(R.dimen.footer_height);
		QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener.Builder(
				QuickReturnViewType.FOOTER).footer(getActivity().findViewById(R.id.rg))
						.minFooterTranslation(minFooterTranslation).isSnappable(true).build();
		list.setOnScrollListener(scrollListener);

	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Reads the organization id again on every start, so the list follows the current
			// app-wide value and reloads from page 1.
			orgID = MyApplication.orgID;
			pageNO = 1;

			loadData();
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void loadData() {
		String url = Const.URL_SWITCH_GETLIST;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orgID", orgID);
		LogUtil.i(TAG, "orgID" + orgID);
		params.put("pageNO", pageNO + "");
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<Organlist>() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading = false;
				LogUtil.i(TAG, "onAfter");
				// Ends the pull-to-refresh animation and puts the load-more footer back to idle.
				ptrFrame.refreshComplete();
				list.setFooterViewState(LoadingFooter.State.Idle);
			}

			@Override
			public void onError(Request request, Exception e) {
				// pageNO goes back to the last page received, so the next loadMore asks for the failed page again.
				pageNO = curpage;
				ToastUtils.showToastShort(context, R.string.load_data_fail);

			}

			@Override
			public void onResponse(Organlist response) {
				if (response.getStatus() == 0) {
					// the first page replaces the list instead of appending to it
					if (pageNO == 1) {
						orgList.clear();
					}
					// curpage moves only on success, so onError can fall back to it.
					curpage = pageNO;
					total = response.getTotal();

					addData((ArrayList<Organ>) response.getList());

					LogUtil.i(TAG, "organ(i) = " + response.getList().size());
				}
			}
		});

	}

	private void addData(ArrayList<Organ> list) {
		LogUtil.i(TAG,  "addData()");

		try {
			// An empty page adds nothing and notifies the adapter only when the list was emptied by page 1.
			if (list.size() != 0 || orgList.isEmpty()) {
				LogUtil.i(TAG,  "this is addData() addAll(list)");
				orgList.addAll(list);
				LogUtil.i(TAG,  "this is addData() notifydataset");
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadMore() {
		// Shows the end footer while a request is running or once curpage has reached total; for
		// example, curpage 3 with total 3 stops paging.
		if (isLoading | curpage >= total) {
			list.setFooterViewState(LoadingFooter.State.TheEnd);
		} else {
			// With curpage 2, pageNO becomes 3 here, and a failure sets it back to 2.
			pageNO++;
			loadData();
			list.setFooterViewState(LoadingFooter.State.Loading);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A refresh may start only when the list is scrolled to the top and no request is running.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			LogUtil.i(TAG, "this is refresh : loadData");
			pageNO = 1;
			loadData();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Asks the client manager to cancel requests registered under this fragment as the tag.
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// The adapter goes with its view; setView builds a new one when the view is created again.
		mAdapter = null;
	}

}
