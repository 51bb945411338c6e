/*
 * Shows paged expert search results for a key taken from the launching intent, fetching each page
 * by posting the page number and key to the search endpoint and appending the experts to the list
 * that backs the adapter. Pull-to-refresh and a new search from the search box reload page 1,
 * which clears the list, while scrolling to the end asks for curPage + 1 until the response's page
 * total is reached. The isLoading flag is set in onBefore and cleared in onAfter, and it gates
 * both refresh and load-more. Requests are tagged with the activity and cancelled when a dialog is
 * cancelled or the activity is destroyed.
 */
package com.privitor.qnzs.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.ExpertAdapter;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.expert.ExpertList;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpertSearchAct extends BaseAct implements View.OnClickListener,
		PtrHandler, XListView.OnLoadMoreListener, DialogInterface.OnCancelListener,
		SearchView.OnKeyEvents, AdapterView.OnItemClickListener {
	private static String TAG = ExpertSearchAct.class.getSimpleName();
	private ArrayList<ExpertInfo> expertInfo = new ArrayList<ExpertInfo>();
	private XListView mListview;
	private View headView;
	private ExpertAdapter expertAdapter;
	private SearchView searchView;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private TextView expert_recommond, expert_total;
	/**
	 * Copied from each successful response and shown in the header when a page is appended.
	 */
	private int expertTotal;// 总专家数

	/**
	 * Last page that loaded successfully; it only moves in onResponse, so a failed load-more asks
	 * for the same next page again.
	 */
	private int curPage = 1;
	private int pageTotal = 0;
	/**
	 * Set by pull-to-refresh; while true, onBefore keeps the full-screen loading view hidden
	 * because the pull header already shows progress.
	 */
	private boolean isDown = false;
	private boolean isLoading;
	/**
	 * Last successful response; loadMore reads its page total, and while it is null loadMore shows
	 * the end footer instead of requesting.
	 */
	private ExpertList expertList;
	private View loading_view;
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_serach);
		initialView();
		Intent intent = getIntent();
		searchKey = intent.getExtras().getString("searchKey");
		searchView.edt.setText(searchKey);
		loadData(1, searchKey);
	}

	public void initialView() {
		headView = View.inflate(this, R.layout.expert_head_view, null);
		expert_total = (TextView) headView.findViewById(R.id.total);
		expert_recommond = (TextView) headView
				.findViewById(R.id.expert_recommond);
		expert_recommond.setVisibility(View.GONE);
		loading_view = findViewById(R.id.loading_view);

		searchView = new SearchView(this).sestHint("")
				.setBtn_BackOnClickListener(null)
				.setOnEditorActionListener(this);
		expertAdapter = new ExpertAdapter(this, expertInfo);
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		mPtrFrameLayout.setPtrHandler(this);
		mListview = (XListView) findViewById(R.id.listview);
		mListview.setOnLoadMoreListener(this);
		mListview.setOnItemClickListener(this);
		// The header must be in place before setAdapter on older platforms, and it shifts every
		// row position by one, which onItemClick allows for.
		mListview.addHeaderView(headView);
		mListview.setAdapter(expertAdapter);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// A pull starts only when the list is scrolled to the top and no request is in flight.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				header) && !isLoading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			isDown = true;
			loadData(1, searchKey);
		}
	}

	@Override
	public void loadMore() {
		// With curPage 2 and a page total of 3, page 3 is requested; once curPage is 3 the footer
		// shows the end. onAfter later puts the footer back to idle.
		if (!isLoading && expertList != null && curPage < expertList.getPageTotal()) {
			loadData(curPage + 1, searchKey);
			mListview.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			mListview.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}

	public void loadData(final int page, String key) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNO", page + "");
		params.put("searchKey", key);
		OkHttpClientManager.postAsyn(Const.URL_EXPERT_SEARCH, params,
				new OkHttpClientManager.ResultCallback<ExpertList>() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						isLoading = true;
						Log.i(TAG, "onStart");
						// The full-screen loading view is only for filling an empty list on a load
						// that was not started by a pull.
						if (expertInfo.isEmpty() && !isDown) {
							loading_view.setVisibility(View.VISIBLE);
						} else {
							loading_view.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
						isLoading = false;
						Log.i(TAG, "onAfter");
						// Runs after success or failure, so the pull header, footer and loading
						// view are always reset.
						mPtrFrameLayout.refreshComplete();
						mListview.setFooterViewState(LoadingFooter.State.Idle);
						loading_view.setVisibility(View.GONE);
					}

					@Override
					public void onError(Request request, Exception e) {
						Log.i(TAG, "onError");
						e.printStackTrace();
					}

					@Override
					public void onResponse(ExpertList response) {
						// Page 1 replaces the results, so the old rows are dropped before anything
						// is appended.
						if (page == 1) {
							expertInfo.clear();
							expertAdapter.notifyDataSetChanged();
						}
						// Status 0 counts as success; only then are the paging state and totals
						// updated.
						if (response != null && response.getStatus() == 0) {
							curPage = page;
							pageTotal = response.getPageTotal();
							expertTotal = response.getExpertTotal();
							expertList = response;
						}
						if (response != null && response.getStatus() == 0) {
							if (response.getExpertList() != null) {
								addData(response);
							}
						}
					}
				}, this);
	}

	/**
	 * Appends rather than replaces; clearing for page 1 is done by the caller.
	 */
	public void addData(ExpertList expertList) {
		this.expertList = expertList;
		if (expertList.getExpertList() != null) {
			expertInfo.addAll(expertList.getExpertList());
			expertAdapter.notifyDataSetChanged();
			expert_total.setText(getString(R.string.txt_expert_total,
					expertTotal));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity so their callbacks do not run against the
		// finished screen.
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public void getEdtString(String str) {
		searchKey = str;
		// a new search starts again from the first page
		loadData(1, str);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ExpertSearchAct.this,
				ExpertDetailAct.class);
		// Asking the parent's adapter, which wraps the header, maps the clicked position
		// correctly; the header row has no ExpertInfo item, so the instanceof check skips it.
		final Object item = parent.getAdapter().getItem(position);
		if (item instanceof ExpertInfo) {
			intent.putExtra("userID", ((ExpertInfo)item).getUid());
			startActivity(intent);
		}
	}
}
