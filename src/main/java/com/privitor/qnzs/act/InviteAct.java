/*
 * Lists experts who can be invited to answer a question and posts an invitation for the expert the
 * user taps. The list is fetched from the server page by page, either by tag or by a typed search
 * key. onCreate reads the question id from the launching intent and loads page 1 with an empty
 * tag. Pull-to-refresh, tag taps and searches restart at page 1, while scrolling to the end calls
 * loadMore for the next page. Both list requests share one response path: a successful page
 * updates curPage, pageTotal and expertList, then addData appends its experts to expertInfo behind
 * the adapter.
 */
package com.privitor.qnzs.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.ExpertInviteAdapter;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.expert.ExpertList;
import com.privitor.qnzs.entity.tag.TagList;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.next.tagview.TagCloudView;

/**
 * 搜索专家界面
 */
public class InviteAct extends BaseAct implements View.OnClickListener, PtrHandler, XListView.OnLoadMoreListener, DialogInterface.OnCancelListener, SearchView.OnKeyEvents, TagCloudView.OnTagClickListener {

	private static String TAG = InviteAct.class.getSimpleName();
	private SearchView searchView;
	/**
	 * <TagCloudView>
	 */
	private TagCloudView tagCloudView1;
	/**
	 * 专家列表
	 */
	private ArrayList<ExpertInfo> expertInfo = new ArrayList<ExpertInfo>();
	/**
	 * 专家列表适配器
	 */
	private ExpertInviteAdapter expertInviteAdapter;
	/**
	 * 专家总数
	 */
	private TextView expert_total;
	/**
	 * 推荐
	 */
	private TextView expert_recommond;
	/**
	 * 页码总数
	 */
	private int pageTotal = 0;
	/**
	 * 当前页
	 */
	private int curPage = 1;
	/**
	 * 数据总数
	 */
	private int expertTotal;
	/**
	 * 专家列表
	 */
	private ExpertList expertList;
	/**
	 * 加载
	 */
	private View loading_view;
	/**
	 * While this is empty, loadMore pages with tagExpert; once a search succeeds, it pages with
	 * this key instead, until a tag page succeeds again.
	 */
	private String searchKey = "";
	/**
	 * Question id read from the launching intent in onCreate and sent as questionID with every
	 * invitation.
	 */
	private String qid = "";

	private View headView;
	/**
	 * 选择专家
	 */
	private String tagExpert = "";
	/**
	 * 标签列表
	 */
	private ArrayList<String> tagList = new ArrayList<String>();
	private PtrClassicFrameLayout mPtrFrameLayout;
	/**
	 * True from any request's onBefore until its onAfter, invitations included; refresh and
	 * loadMore check it so they start nothing while a request is pending.
	 */
	private boolean isLoading;
	private XListView mListview;
	/**
	 * Set when a pull-to-refresh starts; the search request then keeps the full-screen loading
	 * view hidden and leaves the pull header as the only indicator.
	 */
	private boolean isDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_serach);
		initialView();
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line would throw.
		qid = intent.getExtras().getString("qid");
		// tagExpert is still empty here, so the first page is requested with an empty tag.
		loadData(1, tagExpert);
	}

	/**
	 * 界面初始化
	 */
	public void initialView() {
		headView = View.inflate(this, R.layout.tag_expert_headview, null);
		tagCloudView1 = (TagCloudView) headView.findViewById(R.id.tagCloud1);
		// 设置标签点击监听
		tagCloudView1.setOnTagClickListener(this);
		// 设置Item点击事件
		tagCloudView1.setOnClickListener(tagClick);
		loading_view = findViewById(R.id.loading_view);
		// The activity is passed as the search box's listener, and getEdtString receives the
		// submitted text.
		searchView = new SearchView(this).sestHint(getString(R.string.search_expert)).setBtn_BackOnClickListener(null).setOnEditorActionListener(this);
		expertInviteAdapter = new ExpertInviteAdapter(this, expertInfo,inviteClick);
		mPtrFrameLayout = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_frame);
		mPtrFrameLayout.setPtrHandler(this);
		mListview = (XListView) this.findViewById(R.id.listview);
		mListview.setOnLoadMoreListener(this);
		// The header is added before setAdapter, which older Android versions require; the tag
		// cloud then scrolls with the experts and survives clearing expertInfo.
		mListview.addHeaderView(headView);
		mListview.setAdapter(expertInviteAdapter);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog drops every pending request tagged with this activity, which both
		// list loads are.
		OkHttpClientManager.cancelTag(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull is allowed only when the list is at its top and no request is in flight.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			isDown = true;
			// A refresh reloads the current tag from page 1 even after a search, and that response
			// clears searchKey.
			loadData(1, tagExpert);
		}
	}

	@Override
	public void loadMore() {
		// More pages are requested only while curPage is below the page total of the last
		// successful list. For example, curPage 3 with pageTotal 3 shows TheEnd. Before any
		// successful list expertList is null, and the footer shows TheEnd too.
		if (!isLoading && expertList != null && !(curPage >= expertList.getPageTotal())) {
			if ("".equals(searchKey)) {
				loadData(curPage + 1, tagExpert);
			} else {
				loadDataSearchKey(curPage + 1, searchKey);
			}
			mListview.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			mListview.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancelTag(this);
	}

	/**
	 * 回调
	 */
	@Override
	public void getEdtString(String string) {
		// Each submitted search starts again at page 1 with the new text.
		loadDataSearchKey(1, string);
	}

	/**
	 * <查询搜索专家>
	 * @param page
	 * @param searchKey
	 */
	public void loadDataSearchKey(final int page, final String searchKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNO", page + "");
		params.put("searchKey", searchKey);
		OkHttpClientManager.postAsyn(Const.URL_EXPERT_SEARCH, params, new OkHttpClientManager.ResultCallback<ExpertList>() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
				Log.i(TAG, "onStart");
				// The full-screen loading view shows only when filling an empty list by something
				// other than a pull-down.
				if (expertInfo.isEmpty()&&!isDown) {
					loading_view.setVisibility(View.VISIBLE);
				} else {
					loading_view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading=false;
				Log.i(TAG, "onAfter");
				// These run after success and failure alike, so the pull header, footer and
				// loading view are always reset.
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
				// Page 1 empties the list before the status is checked, so a null or failed first
				// page leaves the list empty.
				if (page == 1) {
					expertInfo.clear();
					expertInviteAdapter.notifyDataSetChanged();
				}
				if (response != null && response.getStatus() == 0) {
					// curPage moves only on status 0, so after a failed next page loadMore asks
					// for the same page again.
					curPage = page;
					pageTotal = response.getPageTotal();
					expertTotal = response.getExpertTotal();
					expertList = response;
				}
				if (response != null && response.getStatus() == 0&&null!=response.getExpertList()) {
					InviteAct.this.searchKey=searchKey;
					addData(response);
				}
			}
		}, this);
	}

		/**
		 * 设置listview的每一项上各个控件的点击事件
		 */
		private View.OnClickListener inviteClick =new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Only views carrying a String tag trigger an invitation, and that tag is sent as
				// the invited expert's user id.
				if (view.getTag() instanceof String) {
					String inviteUID = (String) view.getTag();
					invitePoat(inviteUID);
				}
			}
		};
	/**
	 * <加载数据>
	 */
	public void loadData(final int pager,final String tag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNO", pager + "");
		// The tag goes out as an empty string when no tag has been chosen.
		params.put("tag", tag);
		OkHttpClientManager.postAsyn(Const.URL_EXPERT, params, new OkHttpClientManager.ResultCallback<ExpertList>() {
			
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading=true;
				Log.i(TAG, "onStart");
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading=false;
				Log.i(TAG, "onAfter");
				mPtrFrameLayout.refreshComplete();
				mListview.setFooterViewState(LoadingFooter.State.Idle);
				
			}

			@Override
			public void onError(Request request, Exception e) {
				Log.i(TAG, "onError");
				e.printStackTrace();
			}

			@Override
			public void onResponse(ExpertList response) {
				if (pager == 1) {
					expertInfo.clear();
					expertInviteAdapter.notifyDataSetChanged();
				}
				if (response != null && response.getStatus() == 0) {
					curPage = pager;
					pageTotal = response.getPageTotal();
					expertTotal = response.getExpertTotal();
					expertList = response;
				}
				if (response != null && response.getStatus() == 0&&null!=response.getExpertList()) {
					// a tag page replaces the search results, so loadMore pages the tag again
					InviteAct.this.searchKey = "";
					addData(response);
				}
			}
		}, this);
	}
	/**
	 * <刷新数据>
	 * 
	 * @param expertList
	 */
	public void addData(ExpertList expertList) {
		// The page is stored again as expertList, which loadMore reads for the page total.
		this.expertList = expertList;
		// Tags are taken once, from a page-1 response while tagList is empty; curPage was already
		// set to 1 before this call, so that first page passes. Later tag or search loads keep the
		// cloud as first filled.
		if (expertList.getTagList() != null&&curPage==1&&tagList.isEmpty()) {
			for (String tag : expertList.getTagList()) {
				tagList.add(tag);
			}
			tagCloudView1.setTags(tagList);
		}
		if (expertList.getExpertList() != null) {
			expertInfo.addAll(expertList.getExpertList());
		}
		expertInviteAdapter.notifyDataSetChanged();
	}
	/**
	 * 邀请专家回答问题
	 * @param inviteUID
	 */
	public void invitePoat(String inviteUID) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The sender id is read from MyApplication.uID at the moment of the invitation.
		params.put("fromUID", MyApplication.uID);
		params.put("inviteUID",inviteUID);
		params.put("questionID", qid);
		OkHttpClientManager.postAsyn(Const.URL_INVITE, params, new OkHttpClientManager.ResultCallback<TagList>() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				// Invitations share isLoading with the list loads, so refresh and loadMore wait
				// for the invitation to finish.
				isLoading=true;
				Log.i(TAG, "onStart");
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading=false;
				Log.i(TAG, "onAfter");
			}

			@Override
			public void onError(Request request, Exception e) {
				Log.i(TAG, "onError");
				e.printStackTrace();
				ToastUtils.showToastShort(InviteAct.this, getString(R.string.invite_faile));
			}

			@Override
			public void onResponse(TagList response) {
				// Status 0 shows the success message and closes the screen. A null response or any
				// other status shows the invite_alredy message, and network failures show
				// invite_faile from onError.
				if (response!=null&&response.getStatus() == 0) {
					ToastUtils.showToastShort(InviteAct.this, getString(R.string.invite_success));
					finish();
				}else{
					ToastUtils.showToastShort(InviteAct.this, getString(R.string.invite_alredy));
				}
			}
		});
	}

	private View.OnClickListener tagClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicking the cloud itself sets it to single-line mode; onTagClick with position -1
			// switches it back.
			tagCloudView1.singleLine(true);
		}
	};

	@Override
	public void onTagClick(int position) {
		// -1 is not a tag index, so it only changes the cloud's layout and loads nothing.
		if (position == -1) {
			tagCloudView1.singleLine(false);
		} else {
			// Choosing a tag restarts at page 1; once that page arrives, searchKey is cleared.
			tagExpert = tagList.get(position);
			loadData(1, tagExpert);
		}
	}
}
