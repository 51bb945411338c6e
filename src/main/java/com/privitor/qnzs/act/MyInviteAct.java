/*
 * Shows a paged list of invitations for the session user, reloading page 1 on pull-to-refresh and
 * fetching the next page on load-more. onCreate wires the views and posts an auto-refresh after
 * 100 ms. loadInvites posts the page with type "3" to the expert-detail endpoint. Its callback
 * holds the loading flag from onBefore to onAfter, clears the list for page 1 and appends a
 * non-null status 0 response through appendInvites. Tapping a row opens the question detail screen
 * for that invitation.
 */
package com.privitor.qnzs.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.InviteAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.UserDetailInviteDao;
import com.privitor.qnzs.entity.InviteBean;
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
我的邀请界面
 */
public class MyInviteAct extends BaseAct implements OnClickListener, DialogInterface.OnCancelListener, OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {

    private PtrClassicFrameLayout refreshLayout;
    private XListView listView;

    /**
     * True between onBefore and onAfter of a request. onRefreshBegin, checkCanDoRefresh and
     * loadMore all check it.
     */
    private boolean loading;
    /**
     * Starts at 1 and changes only on a successful load. Before any load, loadMore is blocked
     * anyway because inviteData is null.
     */
    private int currentPage = 1;

    private InviteAdapter adapter;
    /**
     * Set by the first successful load. loadMore reads its total only once this is
     * non-null.
     */
    private UserDetailInviteDao inviteData;

    /**
     * Backing list handed to InviteAdapter in onCreate. It is emptied and appended to, never
     * replaced.
     */
    private ArrayList<InviteBean> inviteList = new ArrayList<InviteBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_topic);

        new TittleBarView(this)
                .setTxtTittleText(getString(R.string.myinvite))
                .setBtn_BackOnClickListener(null)
                .setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));


        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(this);

        adapter = new InviteAdapter(this, this.inviteList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // loading is false at this point, so the auto-refresh is posted. It fires after 100 ms and
        // reaches loadInvites(1) through onRefreshBegin.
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
    public void onClick(View v) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void loadInvites(final int page) {

        // userID and myUserID both carry the session user id. type "3" is the only field that
        // differs from MyPostAct's request to the same URL, which sends "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNO", page + "");
        params.put("userID", session.getUid());
        params.put("myUserID", session.getUid());
        params.put("type", "3");

        String jsonString = new Gson().toJson(params);

        OkHttpUtils.postString().content(jsonString).url(Const.URL_EXPERT_GETDETAIL).headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<UserDetailInviteDao>() {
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
                        // Errors are only logged. onAfter still resets loading, the refresh header
                        // and the footer.
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(UserDetailInviteDao response, int id) {
                        // Page 1 empties the list before the response is checked, so a failed
                        // first page leaves it empty.
                        if (page == 1) {
                            inviteList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // A null response or a non-zero status changes nothing else. currentPage
                        // stays the same, so the next loadMore asks for the same page again.
                        if (response != null && response.status == 0) {
                            currentPage = page;
                            MyInviteAct.this.inviteData = response;
                            appendInvites(inviteData);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, QuesDetailAct.class);
        // Reads the item from the list's own adapter. Anything that is not an InviteBean fails the
        // check below, and the tap does nothing.
        Object data = parent.getAdapter().getItem(position);

        if (data instanceof InviteBean) {
            intent.putExtra("qid", ((InviteBean) data).q_id);
            // uid is the q_uid of the invitation, not the session user's id.
            intent.putExtra("uid", ((InviteBean) data).q_uid);
            startActivity(intent);
        }
    }

    /**
     * Appends one page and notifies the adapter. A null list leaves the rows as they are.
     */
    public void appendInvites(UserDetailInviteDao data) {
        inviteData = data;
        if (inviteData.list != null) {
            inviteList.addAll(inviteData.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
        // A pull during a running load starts no request. That load's onAfter closes the header.
        if (!loading) {
            loadInvites(1);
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
        // Before the first page has loaded, inviteData is null and the footer shows TheEnd.
        if (!loading && inviteData != null && currentPage < inviteData.total) {
            // For example, currentPage 2 with total 2 shows TheEnd, while total 5 requests page 3.
            loadInvites(currentPage + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }
}
