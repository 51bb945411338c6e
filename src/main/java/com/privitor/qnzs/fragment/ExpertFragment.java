/*
 * Shows a pull-to-refresh, paged list of experts with a count header, and opens detail or search
 * screens from it. Every page goes through loadData, whose callback sets isLoading in onBefore and
 * clears it in onAfter, and that flag gates both pull-to-refresh and load-more so only one request
 * runs at a time. Responses for page 1 replace the shared expertInfo list and later pages append
 * to it, with curPage and expertList recording the last successful page for the next load-more.
 * Requests are tagged with the fragment so they can be cancelled together on dialog cancel or
 * destroy.
 */
package com.privitor.qnzs.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.ExpertDetailAct;
import com.privitor.qnzs.act.ExpertSearchAct;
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

public class ExpertFragment extends Fragment implements View.OnClickListener, PtrHandler, XListView.OnLoadMoreListener, DialogInterface.OnCancelListener,
		SearchView.OnKeyEvents, AdapterView.OnItemClickListener {
	private Context context;
	private static String TAG = "ExpertFragment";
	private ExpertAdapter expertAdapter;// 专家咨询adapter
	private XListView mListview;// 专家数据的listview

	/**
	 * Backing list shared with expertAdapter; it is changed in place, so every clear or addAll
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ExpertInfo> expertInfo = new ArrayList<>();

	private PtrClassicFrameLayout mPtrFrameLayout;
	private View headView;
	private View loading_view;  //加载动画父布局
	private View view;


	/**
	 * Last page that loaded with status 0; a failed request leaves it unchanged, so the next
	 * load-more asks for the same next page again.
	 */
	private int curPage = 1;
	private int pageTotal = 0;

	/**
	 * Set when a pull-to-refresh starts; while true, onBefore keeps the full-screen loading
	 * animation hidden even if the list is empty.
	 */
	private boolean isDown = false;
	/**
	 * True from onBefore to onAfter of a request.
	 */
	boolean isLoading;

	/**
	 * Last successful response; it stays null until one arrives, so load-more reports the end
	 * before the first page is in.
	 */
	private ExpertList expertList;
	private TextView  total;
	private int expertTotal;

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_expert, null);
		headView = inflater.inflate(R.layout.expert_head_view, null);
		loading_view = view.findViewById(R.id.loading_layout);//加载动画
		total = (TextView) headView.findViewById(R.id.total);
		SearchView	mSearchView = new SearchView(view,getActivity());
		mSearchView.sestHint("").setOnEditorActionListener(this);
		final int min_footer = getResources().getDimensionPixelSize(R.dimen.footer_height);
		final int min_header = getResources().getDimensionPixelSize(R.dimen.search_view_height);

		// Scrolling the list slides the activity's rg view down by up to one footer height and the
		// search view up by one search-bar height, snapping fully in or out.
		final QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
				.footer(getActivity().findViewById(R.id.rg))
				.header(view.findViewById(R.id.search_view))
				.minHeaderTranslation(-min_header)
				.minFooterTranslation(min_footer)
				.isSnappable(true)
				.build();


		expertAdapter = new ExpertAdapter(getActivity(), expertInfo);
		mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
		mPtrFrameLayout.setPtrHandler(this);
		mListview = (XListView) view.findViewById(R.id.listview);
		mListview.setOnLoadMoreListener(this);
		mListview.addHeaderView(headView);
		mListview.setAdapter(expertAdapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(scrollListener);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this fragment reloads page 1 and replaces the
		// list.
		loadData(1);
	}

	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// loadData passes this fragment as the request tag, so this drops any page still in
		// flight.
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refresh may start only when the list is scrolled to the top and no page request is
		// running.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			isDown = true;
			loadData(1);
		}
	}



	@Override
	public void loadMore() {
		// 判断是否允许请求
		boolean isCan = !isLoading && expertList != null && curPage < expertList.getPageTotal();
		if (isCan) {
			// 请求
			loadData(curPage + 1);
			mListview.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			mListview.setFooterViewState(LoadingFooter.State.TheEnd);
		}

	}


	/**
	 * Posts pageNO to the expert list URL; page 1 means reload from scratch, higher pages append.
	 */
	public void loadData(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNO", "" + page);

		OkHttpClientManager.postAsyn(Const.URL_EXPERT, params, new OkHttpClientManager.ResultCallback<ExpertList>() {


			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
				Log.i(TAG, "onStart");

				// 列表为空且不是下拉刷新时，显示加载动画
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
				// The clear runs before the status check, so a failed page-1 response still leaves
				// the list empty.
				if (page == 1) {
					expertInfo.clear();
					expertAdapter.notifyDataSetChanged();
				}
				// Paging state moves only on status 0, which is what keeps loadMore from skipping
				// a page after an error.
				if (response != null && response.getStatus() == 0) {
					curPage = page;
					pageTotal = response.getPageTotal();
					expertTotal = response.getExpertTotal();
					expertList = response;
				}

				if (response != null && response.getStatus() == 0 && response.getExpertList() != null) {
					addData(response);
				}
			}
		}, this);


	}

	public void addData(ExpertList response) {
		expertList = response;
		if (response.getExpertList()!=null) {
			expertInfo.addAll(response.getExpertList());
			expertAdapter.notifyDataSetChanged();
			// expertTotal was stored by onResponse just before this call, so the header shows the
			// total from the same response.
			total.setText(getString(R.string.txt_expert_total, expertTotal));
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending request so its callback does not touch views after the fragment is
		// gone.
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public void getEdtString(String edtString) {
		Log.e("SearchView","1111111111111111111111");
		Intent i = new Intent(getActivity(), ExpertSearchAct.class);
		i.putExtra("searchKey", edtString);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		final Intent intent = new Intent(getActivity(), ExpertDetailAct.class);
		Object o = parent.getAdapter().getItem(pos);
		// Rows whose item is not an ExpertInfo open nothing.
		if (o instanceof ExpertInfo) {
			ExpertInfo item = (ExpertInfo) o;
			intent.putExtra("userID", item.getUid());
			startActivity(intent);
		}
	}
}
