/*
 * Lists one user's questions of a given type in a pull-to-refresh list that loads more at the
 * bottom, and hands the user field of responses that carry a list to a Handler supplied by the
 * creator. The user ID and type travel in the fragment arguments and are read back in
 * onCreateView, which loads page 1 at once. loadData posts the page, user ID and type along with
 * the app's own user ID. Its callback holds isLoading true while the request runs, clears the list
 * when page 1 returns, and on status 0 stores the response in dao so loadMore can compare curPage
 * with dao.total.
 */
package com.privitor.qnzs.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.adapter.ExpertDetailListAdapter;
import com.privitor.qnzs.dao.UserDetailDao;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpertDetailListFragment extends Fragment implements View.OnClickListener,
				PtrHandler,XListView.OnLoadMoreListener,DialogInterface.OnCancelListener,AdapterView.OnItemClickListener{
	public static final int REQUEST_DELQUES=1;
	private static String TAG="ExpertDetailListFragment";
	private Context context;
	private View view;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private XListView mListview;
	private ExpertDetailListAdapter adapterDetail;//问题列表adapter
	private ArrayList<QuestionBean> list=new ArrayList<QuestionBean>();//列表数据
	private UserDetailDao dao;
	private int curPage=1;
	private String curType="1";
	/**
	 * Set by the first pull refresh and never cleared, so from then on the full-screen loading
	 * view stays hidden.
	 */
	private boolean isDown=false;
	private View loading_view;
	private boolean isLoading;
	private String uid;
	Handler handler;
	
	/**
	 * The system uses this one to recreate the fragment; userID and type come back from the
	 * arguments, but the handler does not, so a recreated fragment fills no header.
	 */
	public ExpertDetailListFragment(){
	}

	/**
	 * The ID and type are also copied into the arguments, so onCreateView can read them whichever
	 * constructor ran.
	 */
	public ExpertDetailListFragment(Handler handler,String userID,String type){
		this.handler=handler;
		this.uid=userID;
		this.curType=type;
		Bundle args=new Bundle();
		args.putString("userID", userID);
		args.putString("type", type);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.list_expert, null);
		// Values from the arguments replace the fields set by the constructor; the arguments must
		// hold userID and type, as the three-argument constructor sets them.
		uid=getArguments().getString("userID");
		curType=getArguments().getString("type");
		
		mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
		mPtrFrameLayout.setPtrHandler(this);//下拉刷新
		mListview=(XListView) view.findViewById(R.id.listview);
		mListview.setOnLoadMoreListener(this);//上拉加载更多
		loading_view=view.findViewById(R.id.loading_view);
		adapterDetail=new ExpertDetailListAdapter(getActivity(), list);
		mListview.setOnItemClickListener(this);
		mListview.setAdapter(adapterDetail);
		// Page 1 is fetched each time a view is created.
		loadData(1, "111", uid, curType);
		return view;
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
		OkHttpClientManager.cancelTag(this);
	}
	
	
	/**
	 * 检查是否可以刷新.
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)&(!isLoading);
	}
	
	/**刷新.*/
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (!isLoading) {
			// A refresh always asks for page 1 of the same user and type.
			loadData(1, MyApplication.uID, uid, curType);
			isDown=true;
		}
	}
	
	@Override
	public void loadMore() {
		// curPage and dao.total both come from the last response with status 0; before that dao is null.
		boolean enable=(!isLoading)&&dao!=null&&(curPage<dao.total);
		// Example: curPage 1, dao.total 3 and idle → page 2 is requested and the footer shows
		// loading; curPage 3 → the footer shows the end.
		if(enable){
			loadData(curPage+1, "", uid,curType);
			mListview.setFooterViewState(LoadingFooter.State.Loading);//更新底部加载View状态信息
		}else{//底部显示End
			mListview.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}
	
	/**添加问题*/
	public void addData(ArrayList<QuestionBean> listtemp){
		
		if(list!=null){
			list.addAll(listtemp);
			adapterDetail.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpClientManager.cancelTag(this);//停止Tag对象的所有网络请求
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent =new Intent(getActivity(), QuesDetailAct.class);
		Object obj=parent.getAdapter().getItem(position);
		if(obj instanceof QuestionBean){
			QuestionBean question=(QuestionBean) obj;
			// The detail screen gets the listed user's ID held by this fragment, not an ID from
			// the question itself.
			intent.putExtra("qid", question.q_id);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, REQUEST_DELQUES);
		}
	}
	
	/**
	 * 加载问题信息
	 * @param curPageNO
	 * @param myUserID
	 * @param userID
	 * @param type
	 */
	public void loadData(final int curPageNO,String myUserID,String userID,final String type){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("pageNO", curPageNO+"");
		params.put("userID", userID);
		params.put("myUserID", MyApplication.uID);
		params.put("type", type);
		OkHttpClientManager.postAsyn(Const.URL_EXPERT_GETDETAIL, params, new OkHttpClientManager.ResultCallback<UserDetailDao>() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading=true;
				Log.i(TAG, "onStart");
				// The centered loading view shows only while the list is empty and no pull refresh
				// has happened yet.
				if(list.isEmpty()&&!isDown){
					loading_view.setVisibility(View.VISIBLE);
				}else{
					loading_view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading=false;
				Log.i(TAG, "onAfter");	
				mPtrFrameLayout.refreshComplete();//刷新完成
				mListview.setFooterViewState(LoadingFooter.State.Idle);
				loading_view.setVisibility(View.GONE);
			}

			@Override
			public void onError(Request request, Exception e) {
				Log.i(TAG, "onError");
				e.printStackTrace();
			}

			@Override
			public void onResponse(UserDetailDao response) {
				// Page 1 clears the list before the status is checked, so a page-1 response
				// without status 0 leaves the list empty.
				if(curPageNO==1){
					list.clear();
					adapterDetail.notifyDataSetChanged();
				}
				if (response != null && response.status == 0) {
					// Paging advances only on status 0; addData stores the same response in dao
					// again.
					curPage=curPageNO;
					ExpertDetailListFragment.this.dao=response;
					addData(ExpertDetailListFragment.this.dao);
				}
				
			}
		}, this);	
	}
	
	/**
	 * 添加
	 * @param response
	 */
	public void addData(UserDetailDao response){
		this.dao=response;
		if(response.list!=null){
			list.addAll(response.list);
			adapterDetail.notifyDataSetChanged();
			// The handler is notified only when the page has a list; a recreated fragment has none.
			if(handler!=null){
				Message msg=handler.obtainMessage();
				msg.obj=response.user;
				// handleMessage is called directly, so the handler's code runs at once on the
				// calling thread instead of going through its message queue.
				handler.handleMessage(msg);
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is compared with REQUEST_DELQUES (1): a screen started for a result that
		// finishes with 1 makes the list reload from page 1.
		if(resultCode==REQUEST_DELQUES){
			loadData(1, MyApplication.uID, uid,curType);
		}
	}
}
