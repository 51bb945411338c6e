/*
 * Shows a paged list of questions, with a tag cloud in the list header and a search box above it.
 * Each request is a POST that can carry a selected tag and the organization id. onActivityCreated
 * makes the first load. Pull-to-refresh, a tag tap and an activity result of 1 each reload from
 * page 1. loadMore asks for curpage + 1 until pageTotal is reached. Tags are taken only from the
 * first successful response. Tapping a question opens QuesDetailAct for a result, and a search key
 * is passed to QuesSearchAct.
 */
package com.privitor.qnzs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.QuesSearchAct;
import com.privitor.qnzs.adapter.TopicAdapter;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.entity.topic.Question;
import com.privitor.qnzs.entity.topic.TopicList;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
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
import java.util.List;

import me.next.tagview.TagCloudView;

public class TopicFragment extends Fragment
		implements PtrHandler, SearchView.OnKeyEvents, XListView.OnLoadMoreListener, View.OnClickListener,
		AdapterView.OnItemClickListener, TagCloudView.OnTagClickListener {
	private Context context;
	private View view;
	private View headView;

	private PtrClassicFrameLayout mPtrFrame;
	private XListView lsv;
	private TopicAdapter mAdapter;
	private TagCloudView tagCloudView;
	private boolean loadingTag = true; // 是否加载标签
	private boolean isLoading;
	/**
	 * pageNO is the page to request next, and curpage is the last page received. pageTotal starts
	 * at 1, so a loadMore before any response can still ask for page 1.
	 */
	private int pageNO = 1, curpage, pageTotal = 1;
	/**
	 * orgID is read once, when the fragment is constructed, so this fragment keeps that value for
	 * its whole life; tagSelected is set only by onTagClick.
	 */
	private String tagSelected, orgID = MyApplication.getOrgID(), url = Const.URL_TOPIC_GETLIST, TAG = "< TopicFragment >";

	private ArrayList<String> tagList = new ArrayList<String>();
	/**
	 * Rows shown by TopicAdapter; addData appends to them and onResponse clears them on page 1.
	 */
	private ArrayList<Index_ques> msg = new ArrayList<Index_ques>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView()");
		view = inflater.inflate(R.layout.fragment_topics, null);
		headView = inflater.inflate(R.layout.tag_topic_headview, null);
		setView();
		return view;
	}

	private void setView() {
		LogUtil.i("Discover", "setView()");
		SearchView sv = new SearchView(view, this.getActivity());
		// The search box reports its editor action to getEdtString and its submit button to
		// onClick.
		sv.sestHint("搜索问题").setOnEditorActionListener(this).setSubmitVisiable(true).setBtn_SubmitOnClickListener(this);

		lsv = (XListView) view.findViewById(R.id.lsv);
		lsv.setOnLoadMoreListener(this);
		lsv.setOnItemClickListener(this);
		lsv.addHeaderView(headView);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
		mPtrFrame.setPtrHandler(this);

		int minFooterTranslation = getResources().getDimensionPixelSize(R.dimen.footer_height);
		QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener.Builder(
				QuickReturnViewType.FOOTER).footer(getActivity().findViewById(R.id.rg))
						.minFooterTranslation(minFooterTranslation).isSnappable(true).build();
		lsv.setOnScrollListener(scrollListener);
		mAdapter = new TopicAdapter(getActivity(), msg);
		lsv.setAdapter(mAdapter);
		tagCloudView = (TagCloudView) headView.findViewById(R.id.tagCloud);
		tagCloudView.setOnTagClickListener(this);
		// Tag taps go to onTagClick, while a click on the cloud itself collapses it back to a
		// single line through tagClick.
		tagCloudView.setOnClickListener(tagClick);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i("Discover", "onActivityCreated()");
		loadData();

	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The tag and the organization id are added only when they are not the empty string;
		// pageNO is always sent.
		if (!"".equals(tagSelected)) {
			
			LogUtil.i(TAG, " tagSelected = " + tagSelected);
			params.put("tag", tagSelected);
		}
		if (!"".equals(orgID)) {
			params.put("orgID", orgID);
			LogUtil.i(TAG, " orgID = " + orgID);
		}
		params.put("pageNO", pageNO + "");

		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<TopicList>() {
			private ArrayList<Question> quesContent;
			private String navigator;

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
			}

			@Override
			public void onAfter() {
				if (tagList.size() >= 3) {
					LogUtil.i(TAG, "tagText= " + tagList.get(0) + " " + tagList.get(1) + " " + tagList.get(2));
				}

				isLoading = false;
				LogUtil.i(TAG, "onAfter");
				mPtrFrame.refreshComplete();
				lsv.setFooterViewState(LoadingFooter.State.Idle);
				// The tag cloud is reset from tagList after every request, whether it succeeded or
				// failed.
				tagCloudView.setTags(tagList);
			}

			// pageNO is left as it was on failure, but loadMore derives the next page from
			// curpage, so the failed page is requested again.
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(TopicList response) {
				if (response.getStatus() == 0) {
					if (pageNO == 1) {
						msg.clear();
					}
					curpage = pageNO;
					pageTotal = response.getPageTotal();
					navigator = response.getNavigator();

					// loadingTag becomes false after the first successful response, so later pages
					// and refreshes never add tags again.
					if (loadingTag) {
						tagList.addAll(response.getTagList());
						LogUtil.i(TAG, "loadingTag");
						loadingTag = false;
					}
					addData(response.getQuestionList());
				}
			}
		});

	}

	private void addData(List<Index_ques> list) {
		LogUtil.i("discover", "addData()");
		// An empty page leaves msg and the adapter untouched.
		if (!list.isEmpty()) {
			try {
				msg.addAll(list);
				LogUtil.i(TAG, "this is addData() addAll(list)");
				mAdapter.notifyDataSetChanged();
				LogUtil.i(TAG, "this is addData() notifydataset");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void loadMore() {
		// With curpage 2 and pageTotal 5 and no request running, page 3 is requested; at curpage 5
		// the end footer is shown instead.
		if (!isLoading & curpage < pageTotal) {
			LogUtil.i(TAG, "loadmore");
			pageNO = curpage + 1;
			loadData();
			lsv.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			lsv.setFooterViewState(LoadingFooter.State.TheEnd);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mAdapter = null;
	}

	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	/**
	 * search
	 */
	@Override
	public void getEdtString(String key) {
		Log.e("SearchView", "-------------------  搜索话题  ----------------------------");
		Intent i = new Intent(getActivity(), QuesSearchAct.class);
		i.putExtra("searchKey", key);
		startActivity(i);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getActivity(), QuesDetailAct.class);
		Object object = parent.getAdapter().getItem(position);

		if (object instanceof Index_ques) {
			Index_ques ques = (Index_ques) object;
			intent.putExtra("uid", ques.getQ_uid());
			intent.putExtra("qid", ques.getQ_id());
			// The detail screen is started for a result, and onActivityResult reloads the list
			// when it returns result code 1.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; any request code with result 1 reloads from page 1.
		if (resultCode == 1) {
			pageNO = 1;
			loadData();
		}
	}

	@Override
	public void onTagClick(int position) {
		// Position -1 expands the cloud to several lines; tagClick collapses it again.
		if (position == -1) {
			tagCloudView.singleLine(false);
		} else {
			// The tag filter reloads from page 1, so its results replace the list.
			tagSelected = tagList.get(position);
			pageNO = 1;
			loadData();
		}

	}
	
	private View.OnClickListener tagClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			tagCloudView.singleLine(true);
		}
		
	};

}
