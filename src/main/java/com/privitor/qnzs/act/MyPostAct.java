/*
 * Lists questions for the session user in pages. It reloads page 1 on pull-to-refresh, fetches the
 * next page on load-more and opens a question's detail on tap. loadPosts posts type "1" to the
 * expert-detail endpoint. Its callback keeps the loading flag set from onBefore to onAfter, clears
 * the list for page 1 and appends status 0 results through appendPosts. A local broadcast with the
 * ques_refresh action starts an auto-refresh unless a load is running. The receiver is registered
 * in onCreate and removed in onDestroy.
 */
package com.privitor.qnzs.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.ExpertDetailListAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.UserDetailDao;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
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

/*
我的问答界面
 */
public class MyPostAct extends BaseAct implements OnClickListener, DialogInterface.OnCancelListener, OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {

    private PtrClassicFrameLayout refreshLayout;
    private XListView listView;

    /**
     * True between onBefore and onAfter. Checked by refresh, pull-down, load-more and the
     * broadcast receiver.
     */
    private boolean loading;
    /**
     * Page of the last successful load. It moves only on a status 0 response.
     */
    private int currentPage = 1;

    private ExpertDetailListAdapter adapter;
    /**
     * Set by the first successful load. loadMore reads its total, and shows the end while this is
     * still null.
     */
    private UserDetailDao postData;

    /**
     * Shared by reference with the adapter. Clear or append to it, never replace it.
     */
    private ArrayList<QuestionBean> postList = new ArrayList<QuestionBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_topic);

        //问题刷新广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.ques_refresh");
        // refreshReceiver is a field set when the activity is constructed, so it already exists
        // here. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(MyPostAct.this).registerReceiver(refreshReceiver, filter);

        new TittleBarView(this)
                .setTxtTittleText(getString(R.string.mypost))
                .setBtn_BackOnClickListener(null)
                .setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));


        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);

        adapter = new ExpertDetailListAdapter(this, postList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // loading is false in onCreate, so the auto-refresh is posted. It fires after 100 ms and
        // reaches loadPosts(1) through onRefreshBegin.
        if (!loading) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * 获取我的问答数据
     */
    public void loadPosts(final int page) {

        // pageNO is the page as text, for example "3". The same map is given to RequestSigner for
        // the headers.
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNO", page + "");
        params.put("userID", session.getUid());
        params.put("myUserID", session.getUid());
        params.put("type", "1");


        String jsonString = new Gson().toJson(params);

        OkHttpUtils.postString().content(jsonString).url(Const.URL_EXPERT_GETDETAIL).headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<UserDetailDao>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onAfter(int id) {
                        loading = false;
                        LogUtil.log(logTag, "onAfter");

                        refreshLayout.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged. onAfter still resets loading, the header and the
                        // footer.
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(UserDetailDao response, int id) {
                        // Page 1 clears the list even when the status check below then fails,
                        // which leaves the list empty.
                        if (page == 1) {
                            postList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // Only status 0 advances currentPage and appends. Any other status leaves
                        // the page where it was, so load-more asks for the same page again.
                        if (response.status == 0) {
                            currentPage = page;
                            MyPostAct.this.postData = response;
                            appendPosts(postData);
                        }
                    }
                });
    }

    /**
     * Appends one page and notifies the adapter. A null list leaves the rows unchanged.
     */
    public void appendPosts(UserDetailDao data) {
        postData = data;
        if (postData.list != null) {
            postList.addAll(postData.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
        // A pull during a running load starts no request. That load's onAfter closes the header.
        if (!loading) {
            loadPosts(1);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when the list can be pulled down from the top and no load is running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    /**
     * 继续加载更多问题
     */
    @Override
    public void loadMore() {
        // postData.total is read only once a load has set postData.
        if (!loading && postData != null && currentPage < postData.total) {
            // For example, currentPage 1 with total 4 requests page 2, and at currentPage 4 the
            // footer shows TheEnd.
            loadPosts(currentPage + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            // Also shown while a load is running, even if more pages remain.
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, QuesDetailAct.class);
        Object data = parent.getAdapter().getItem(position);
        if (data instanceof QuestionBean) {
            intent.putExtra("qid", ((QuestionBean) data).q_id);
            // uid is the session user's id rather than a field of the question.
            intent.putExtra("uid", session.getUid());
            startActivity(intent);
        }
    }

    //问题刷新广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // equals is called on the constant, so a null action is simply ignored.
            if ("com.privitor.qnzs.ques_refresh".equals(action)) {
                // While a load runs, the broadcast is dropped, not queued. The list then shows
                // whatever that load returns.
                if (!loading) { //达到刷新的条件
                    // autoRefresh goes through onRefreshBegin, which loads page 1.
                    refreshLayout.autoRefresh();
                }
            }
        }
    };
}
