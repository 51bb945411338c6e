/*
 * Shows the user's notices in an XListView inside a pull-to-refresh frame, loading page 1 on view
 * creation, more pages from loadMore, and page 1 again from pulls, refresh() and returns from an
 * opened topic. All loads go through loadPage, which posts the user id and page number with signed
 * headers to url() and sets the loading flag that refresh, loadMore and the pull check consult.
 * url() and open() are protected, so a subclass can reuse the paging against another endpoint and
 * open items differently.
 */
package com.privitor.qnzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.MyNewsAct;
import com.privitor.qnzs.act.TopicDetailAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.topic.ChatListBean;
import com.privitor.qnzs.entity.topic.ChatListBeanDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.view.CircleTransform;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的消息 - 通知: 分页列出我的通知(alias 标题, content 内容, lastID 相关话题), 未读的带红点。
 * 点一条打开相关话题(from_mynew), 返回时或收到 refresh_notify 广播时(MyNewsAct)刷新。
 */
public class NewsNoticeFragment extends Fragment implements PtrHandler, XListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private PtrClassicFrameLayout ptrFrame;
	private XListView listView;
	private NewsAdapter adapter;
	private ArrayList<ChatListBean> items = new ArrayList<ChatListBean>();
	/**
	 * Set in onBefore and cleared in onAfter; loadPage itself does not check it, only its callers
	 * do.
	 */
	private boolean loading;
	/**
	 * Last page that came back with status 0; loadMore asks for the next one while it is below
	 * total.
	 */
	private int curPage = 1;
	/** 总页数 */
	private int total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
		ptrFrame.setPtrHandler(this);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		loadPage(1);
		return view;
	}

	/** 列表的接口地址 */
	protected String url() {
		return Const.NOTICE_LIST_URL;
	}

	/** 打开一条: 通知相关的话题 */
	protected void open(ChatListBean item) {
		Intent intent = new Intent(getActivity(), TopicDetailAct.class);
		intent.putExtra("id", item.lastID);
		intent.putExtra("from_mynew", true);
		startActivityForResult(intent, MyNewsAct.REFRESH_REQUEST_CODE);
	}

	/** 重新加载第一页 */
	public void refresh() {
		// A refresh asked for during a load is dropped, not queued.
		if (!loading) {
			loadPage(1);
		}
	}

	private void loadPage(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.uID);
		params.put("pageNO", "" + page);
		OkHttpUtils.postString().content(new Gson().toJson(params)).url(url())
				.headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this)
				.build().execute(new ResultCallback<ChatListBeanDao>() {
			@Override
			public void onBefore(Request request, int id) {
				loading = true;
			}

			@Override
			public void onAfter(int id) {
				// Runs after success or failure, so the flag, pull header and footer are reset
				// either way.
				loading = false;
				ptrFrame.refreshComplete();
				listView.setFooterViewState(LoadingFooter.State.Idle);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(ChatListBeanDao response, int id) {
				// Page 1 clears items before the status check, so a first page with a non-zero
				// status leaves the list empty.
				if (page == 1) {
					items.clear();
				}
				// curPage and total only move on a status-0 reply that has a result list.
				if (response.status == 0 && response.result != null) {
					curPage = page;
					total = response.total;
					items.addAll(response.result);
				}
				// Called on every reply so the cleared or extended list is redrawn.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers the reload, so returning from the topic by the back key
		// refreshes too.
		if (requestCode == MyNewsAct.REFRESH_REQUEST_CODE) {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests tagged with this fragment once its views are gone.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull is allowed only when the list can be pulled down from the top and nothing is
		// loading.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		refresh();
	}

	@Override
	public void loadMore() {
		// With curPage 1 and total 3 this loads page 2; while a load runs, or at the last page,
		// the footer is set to the end state instead.
		if (!loading && curPage < total) {
			loadPage(curPage + 1);
			listView.setFooterViewState(LoadingFooter.State.Loading);
		} else {
			listView.setFooterViewState(LoadingFooter.State.TheEnd);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		// Any item that is not a ChatListBean is ignored.
		if (item instanceof ChatListBean) {
			open((ChatListBean) item);
		}
	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news, parent, false);
			}
			// The texts are set on every bind; update_time must be a numeric string for
			// Long.parseLong.
			ChatListBean item = items.get(position);
			((TextView) convertView.findViewById(R.id.txt_nick)).setText(item.alias);
			((TextView) convertView.findViewById(R.id.txt_content)).setText(item.content);
			((TextView) convertView.findViewById(R.id.txt_time)).setText(DateUtil.format_select(Long.parseLong(item.update_time)));
			// The unread dot shows only for readed "0"; null or any other value hides it.
			convertView.findViewById(R.id.txt_unread).setVisibility("0".equals(item.readed) ? View.VISIBLE : View.GONE);
			// The same drawable stands in while the avatar loads and when it fails.
			Glide.with(getActivity()).load(item.avatar).placeholder(R.drawable.header_list)
					.transform(new CircleTransform(getActivity())).error(R.drawable.header_list)
					.into((ImageView) convertView.findViewById(R.id.img_head));
			return convertView;
		}
	}
}
