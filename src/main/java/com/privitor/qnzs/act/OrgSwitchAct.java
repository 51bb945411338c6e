/*
 * Shows a paged list of organizations fetched for one organization id, with pull-to-refresh and
 * load-more on scroll. onCreate reads the title and an optional id from the intent, builds the
 * list and title bar, and requests page pageNO. A successful response clears orgList on page 1,
 * records curpage and total, and appends the page through addData. Tapping an organization stores
 * its id in MyApplication and opens a new instance of this screen titled with its name. isLoading
 * is set in onBefore and cleared in onAfter, and blocks refresh and loadMore in between.
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.SwitcherAdapterII;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.entity.organ.Organlist;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgSwitchAct extends BaseAct implements View.OnClickListener, PtrHandler, XListView.OnLoadMoreListener {
	/**
	 * TAG
	 */
	private String TAG = "< OrganSwitchAct >";
	/**
	 * mAdapter
	 */
	private SwitcherAdapterII mAdapter;
	/**
	 * 机构ID
	 */
	private String orgID = MyApplication.getOrgID();
	/**
	 * pn
	 */
	private int pageNO = 1;
	/**
	 * 当前页
	 */
	private int curpage;
	/**
	 * total
	 */
	private int total;
	/**
	 * List
	 */
	private ArrayList<Organ> orgList = new ArrayList<Organ>();
	/**
	 * listView
	 */
	private XListView list;
	/**
	 * headView
	 */
	private View headView;
	/**
	 * 刷新
	 */
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * isLoading
	 */
	private boolean isLoading;
	/**
	 * OrgName
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_switch);
		// The intent must carry extras, or getExtras() returns null and this line throws.
		title = getIntent().getExtras().getString("title");
		// 切换界面传入的机构; 没有时为当前选中的机构
		orgID = getIntent().getExtras().getString("orgID", orgID);
		setView();
		loadData();
	}

	/**
	 * 初始化视图
	 */
	private void setView() {
		headView = LayoutInflater.from(OrgSwitchAct.this).inflate(R.layout.switch_head_view_2, null);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frameLayout_act);
		ptrFrame.setPtrHandler(this);
		list = (XListView) findViewById(R.id.listOrg_act);
		list.setOnLoadMoreListener(this);
		list.addHeaderView(headView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof Organ) {
					Organ org = (Organ) obj;
					// The chosen id goes to MyApplication before the new screen is created; no
					// orgID extra is passed, so that screen starts from MyApplication.getOrgID().
					MyApplication.setOrgID(org.getOrg_id());
					LogUtil.i(TAG, "orgID: " + MyApplication.orgID);
					Intent intent = new Intent(OrgSwitchAct.this, OrgSwitchAct.class);
					title = org.getOrg_name();
					intent.putExtra("title", title);
					startActivity(intent);
				}
			}
		});
		mAdapter = new SwitcherAdapterII(this, orgList);
		LogUtil.i(TAG, "mAdapter  " + mAdapter);
		list.setAdapter(mAdapter);
		// The title bar is built after title was read in onCreate; its submit button routes to
		// onClick.
		new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(title).setBtn_SubmitText("确定").setBtn_SubmitOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancelTag(this);
	}

	/* 
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			Toast.makeText(this, "onClick。。。", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			LogUtil.i(TAG, "this is refresh : loadData");
			// Paging restarts at page 1, whose response replaces orgList.
			pageNO = 1;
			loadData();
		}
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orgID", orgID);
		LogUtil.i(TAG, "orgID" + orgID);
		params.put("pageNO", pageNO + "");
		OkHttpClientManager.postAsyn(Const.URL_SWITCH_GETLIST, params, new OkHttpClientManager.ResultCallback<Organlist>() {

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
				ptrFrame.refreshComplete();
				list.setFooterViewState(LoadingFooter.State.Idle);
			}

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Organlist response) {
				// A non-zero status leaves orgList, curpage and total untouched.
				if (response.getStatus() == 0) {
					if (pageNO == 1) {
						orgList.clear();
					}
					// curpage copies the page just received, which loadMore compares with total.
					curpage = pageNO;
					total = response.getTotal();
					// 更新视图
					addData((ArrayList<Organ>) response.getList());
					LogUtil.i(TAG, "organ(i) = " + response.getList().size());
				}
			}
		});
	}

	private void addData(ArrayList<Organ> list) {
		LogUtil.i(TAG, "addData()");
		try {
			// An empty page adds nothing and skips the adapter refresh.
			if (list.size() != 0) {
				LogUtil.i(TAG, "this is addData() addAll(list)");
				orgList.addAll(list);
				LogUtil.i(TAG, "this is addData() notifydataset");
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadMore() {
		// With curpage 2 and total 2 the footer shows TheEnd. Before any response both are 0, so
		// loadMore shows TheEnd too.
		if (!isLoading && !(curpage >= total)) {
			pageNO = pageNO + 1;
			loadData();
			list.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			list.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}
}
