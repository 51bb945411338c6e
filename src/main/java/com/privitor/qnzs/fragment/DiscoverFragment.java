/*
 * Shows a paged question feed for one of two question types, chosen by a radio group, in a
 * pull-to-refresh list that loads more at the bottom. loadData posts the type and page number
 * asynchronously. Its callback holds isLoading true while the request runs, replaces the list when
 * page 1 comes back and appends later pages, recording curPage and total from a status-0 response.
 * Pull-down, the radio group, onStart and a result from the detail screen reload page 1, while
 * loadMore asks for curPage+1 only when no request is running. Search text, the back and submit
 * buttons and item taps each start another activity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.squareup.okhttp.Request;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.QuesSearchAct;
import com.privitor.qnzs.adapter.IndexAdapter;
import com.privitor.qnzs.entity.index.Index;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.ExceptionUtil;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.account.LoginActivity;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoverFragment extends Fragment implements View.OnClickListener,PtrHandler,XListView.OnLoadMoreListener
									,DialogInterface.OnCancelListener,SearchView.OnKeyEvents,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	
	private Context context;
	
	private PtrClassicFrameLayout mPtrFrameLayout;
	private XListView lv;
	private View loadingView;
	/**
	 * Stays 1 after the constructor, so every call that passes this field asks for the first page.
	 */
	private int pageNO;
	private View headView;
	private int type=1;//问题类型  1：最新 2：精选
	private ArrayList<Index_ques> index_ques=new ArrayList<Index_ques>();
	private IndexAdapter mAdapter;
	/**
	 * curPage is the last page that came back with status 0 and total is the value from that
	 * response; loadMore compares them to decide whether to fetch another page.
	 */
	private int curPage,total;
	/**
	 * True from onBefore until onAfter of the running request; pull refresh and load-more are
	 * refused meanwhile.
	 */
	private boolean isLoading;
	private String navigator;
	private RadioGroup msgSelect;
	private RadioButton newQues,hotQues;
	private final String TAG="DiscoverFrag";
	
	public DiscoverFragment() {
		pageNO=1;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i("Discover", "onCreateView()");
		View view = inflater.inflate(R.layout.fragment_discover,null);
		
		initView(view);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Runs on every start, so coming back to this fragment fetches page 1 of the current
			// type again; exceptions thrown while posting go to ExceptionUtil.
			loadData(type, pageNO);
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	private void initView(View view){

		LogUtil.i("discover", "initView()");
		
		msgSelect=(RadioGroup) view.findViewById(R.id.rg_head);
		msgSelect.setOnCheckedChangeListener(this);
		
		
		// The editor action reports the typed text through getEdtString, and the back and submit
		// buttons report through onClick.
		new SearchView(view, getActivity())
		.sestHint("搜索问题")
		.setOnEditorActionListener(this)
		.setBackVisiable(true)
		.setSubmitVisiable(true)
		.setBtn_BackOnClickListener(this)
		.setBtn_SubmitOnClickListener(this);
		
		mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
		mPtrFrameLayout.setPtrHandler(this);
		
		lv=(XListView) view.findViewById(R.id.lv_content);
		lv.setOnLoadMoreListener(this);//上拉刷新监听
		lv.setOnItemClickListener(this);
		
		mAdapter = new IndexAdapter(getActivity(), index_ques);
		lv.setAdapter(mAdapter);
		//底部隐藏
		int minFooterTranslation = getResources().getDimensionPixelSize(R.dimen.footer_height);
		
		LogUtil.i("DiscoverFrag", "add 监听");
		// The footer view is looked up in the host activity, not in this fragment's layout, so the
		// activity's rg view must already exist; it moves with the list's scrolling and snaps,
		// with footer_height as its minimum translation.
		QuickReturnListViewOnScrollListener scrollListener=new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
		.footer(getActivity().findViewById(R.id.rg))
		.minFooterTranslation(minFooterTranslation)
		.isSnappable(true)
		.build();
		lv.setOnScrollListener(scrollListener);
	}
	
	private void loadData(final int type,final int pageNO){
		LogUtil.i("discover", "loadData()");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type", type+"");
		params.put("pageNO", pageNO+"");
		LogUtil.i("discover", "loadData()");
		OkHttpClientManager.postAsyn(Const.URL_Index, params, new OkHttpClientManager.ResultCallback<Index>() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading=true;
				LogUtil.i(TAG, "onStart");
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading=false;
				LogUtil.i(TAG, "onAfter");	
				// Runs after success or failure, ending the pull-to-refresh animation and
				// returning the load-more footer to idle so the next gesture can start.
				mPtrFrameLayout.refreshComplete();
				lv.setFooterViewState(LoadingFooter.State.Idle);
			}

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Index response) {
				// Page 1 replaces the list: clearing first means a refresh or a type switch never
				// leaves old questions above the new ones.
				if(pageNO==1){
					index_ques.clear();
					mAdapter.notifyDataSetChanged();
				}
				// Paging state moves only on status 0, so after a failed page curPage is unchanged
				// and the next loadMore asks for the same page again.
				if(response!=null&&response.getStatus()==0){
					DiscoverFragment.this.curPage=pageNO;
					DiscoverFragment.this.navigator=response.getNavigator();
					DiscoverFragment.this.total=response.getTotal();
				}
				if(response!=null&&response.getStatus()==0&&response.getQuestions()!=null){
					addData(response.getQuestions());
				}
			}
		});
	}
	
	public void addData(List<Index_ques> list){//添加问题
		LogUtil.i("discover", "addData()");
		// An empty page changes nothing and skips the adapter refresh.
		if(!list.isEmpty()){
			try {
				index_ques.addAll(list);
				LogUtil.i(TAG, "this is addData() addAll(list)");
				mAdapter.notifyDataSetChanged();
				LogUtil.i(TAG, "this is addData() notifydataset");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mAdapter=null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancelTag(this);//停止Tag对象的所有网络请求
	}
	/**
	 * Called by SearchView with the typed text, which is passed to QuesSearchAct as searchKey.
	 */
	@Override
	public void getEdtString(String str) {
		Log.e("SearchView", "-------------------  搜索问题  ----------------------------");
		Intent i=new Intent(getActivity(), QuesSearchAct.class);
		i.putExtra("searchKey", str);
		startActivity(i);
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpClientManager.cancelTag(this);
	}
	
	
	@Override
	public void loadMore() {
		// The non-short-circuit & evaluates both sides, with the same result as &&. Example:
		// curPage 2, total 5, idle → page 3 is loaded; curPage 5, total 5 → the footer shows the
		// end, as it also does before any response when both are 0.
		boolean enable=(!isLoading)&(curPage<total);
		if(enable){
			loadData(type, curPage+1);
			lv.setFooterViewState(LoadingFooter.State.Loading);//更新底部加载View状态信息
		}else{//底部显示End
			lv.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}
	
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// A pull is allowed only when the library reports the list at its top and no request is
		// running.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)&(!isLoading);
	}
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			LogUtil.i(TAG, "this is refresh : loadData");
			loadData(type, 1);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent =new Intent(getActivity(), QuesDetailAct.class);
		Object obj=parent.getAdapter().getItem(position);
		// Only Index_ques items open the detail screen, and any other item, null included, is
		// ignored; request code 1 routes the answer to onActivityResult.
		if(obj instanceof Index_ques){
			Index_ques ques=(Index_ques) obj;
			intent.putExtra("uid", ques.getQ_uid());
			intent.putExtra("qid", ques.getQ_id());
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both branches reload with pageNO, which is 1, so the list is replaced by the first page
		// of the new type; the chosen type is kept for later pages and refreshes.
		switch (checkedId) {
			case R.id.new_question:
				//新问题
				type = 1;
				loadData(type, pageNO);
				break;
			case R.id.hot_question:
				//精华问题
				type = 2;
				loadData(type, pageNO);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Back opens the login screen and submit opens the first screen for posting a question.
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_submit:
			//发出疑问
			Intent intent2=new Intent(getActivity(), QuizActivity_first.class);
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked, not the request code: any screen started for a result that
		// finishes with 1 triggers a reload of page 1.
		if(resultCode==1){
			loadData(type, 1);
		}
	}
}
