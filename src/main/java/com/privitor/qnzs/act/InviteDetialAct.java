/*
 * Shows a paged, searchable list of experts for one question and lets the user invite one of them.
 * loadExperts posts a signed JSON search, and its callback fills expertList, which
 * ExpertInviteAdapter displays. Pull-to-refresh and the search box restart at page 1, while
 * scrolling to the list footer asks for pageNo + 1. The isLoading flag is set in each request's
 * onBefore and cleared in its onAfter, is shared by searches and invitations, and blocks new
 * refreshes or page loads while any request runs. Tapping an expert posts an invitation, and a
 * successful reply returns RESULT_OK and closes the screen.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.ExpertInviteAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.expert.ExpertList;
import com.privitor.qnzs.entity.tag.TagList;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.XListView;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.SearchView;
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
 * 
 * 邀请专家回答，搜索列表界面.
 * 
 */
public class InviteDetialAct extends BaseAct implements DialogInterface.OnCancelListener,
        View.OnClickListener,XListView.OnLoadMoreListener,SearchView.OnKeyEvents,
		PtrHandler {
    
    private static String TAG = InviteDetialAct.class.getSimpleName();
    AlertDialog loadingDialog;
    
    private View tipsView;
    private XListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private ExpertInviteAdapter expertAdapter;// 热门专家列表数据适配器
    private ArrayList<ExpertInfo> expertList = new ArrayList<ExpertInfo>();
    private int pageNo = 1; // 热门专家当前页数
    private int pageTotal = 0; // 热门专家总页数
    private int expertTotal;// 热门专家总数量
    private ExpertList expertSearchResult;// 热门专家数据源
    
    private String searchKey = "";
    private String questionId = "";
    private View headView;
    private View loadingLayout;
    private SearchView titleBar;
    /**
     * True from a request's onBefore to its onAfter, for both searches and invitations;
     * checkCanDoRefresh, onRefreshBegin and loadMore read it to avoid overlapping requests.
     */
    private boolean isLoading;
    
    /**
     * The adapter is expected to put the expert id on the clicked view as a String tag; clicks on
     * views whose tag is missing or of another type do nothing.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() instanceof String){
                String  guest_id = (String) v.getTag();//专家id
                inviteExpert(guest_id);
            }
        }
    };
    /**
     * 查询专家信息
     * 
     * @param page 页码
     * @param keyWord 搜索关键字
     */
    public void loadExperts(final int page, final String keyWord) {
        // The page number is sent as a string, so page 3 goes out as "3".
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("pageNO", page+"");
        map.put("searchKey", keyWord);
        Gson jsonEncoder = new Gson();
        // The headers are signed over the same map that forms the body, so any new request field
        // must go into map before buildHeaders() runs.
        OkHttpUtils
                .postString()
                .content(jsonEncoder.toJson(map)).url(Const.URL_EXPERT_SEARCH)
                .headers(RequestSigner.getInstance().buildHeaders("", map)).tag(this)
                .build().execute(new ResultCallback<ExpertList>(){
                    
                    @Override
                    public void onBefore(Request request,int id){
                        // Raising the flag here, before the network call, keeps a second pull or
                        // footer scroll from starting a parallel load of the same page.
                        isLoading = true;
                        LogUtil.log(TAG, "onStart");
                        showLoadingDialog(InviteDetialAct.this);
                        tipsView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAfter(int id){
                        isLoading = false;
                        LogUtil.log(TAG, "onAfter");
                        // A fresh dialog is made on each load, so only the one held in
                        // loadingDialog at this point is closed.
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                            loadingDialog.dismiss();
                        }
                        // The empty-result tip is hidden in onBefore and shown again only when
                        // nothing is listed after the request ends, whether it succeeded or
                        // failed.
                        if(expertList.size()==0){
                            tipsView.setVisibility(View.VISIBLE);
                        }
                        // Every finished request, successful or not, stops the pull-to-refresh
                        // animation and resets the footer, so the list never stays in a loading
                        // state.
                        refreshLayout.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                        loadingLayout.setVisibility(View.GONE);  
                    }
                
                    @Override
                    public void onError(Call call,Exception e,int id){
                        LogUtil.log(TAG, "onError");
                    }

                    @Override
                    public void onResponse(ExpertList response, int id){
                        handleResult(response,id);
                    }
                    public void handleResult(ExpertList response, int id){
                        expertSearchResult = response;
                       
                        // A page-1 load is a new search or a refresh, so old rows are dropped
                        // before the new ones are added; later pages are appended.
                        if(page == 1){
                            expertList.clear();
                            expertAdapter.notifyDataSetChanged();
                        }
                        // Paging state moves only on status 0, so a failed load of page 3 leaves
                        // pageNo at 2 and the next loadMore asks for page 3 again.
                        if(response != null && response.getStatus()==0){
                            pageNo = page;
                            pageTotal = response.getPageTotal();
                            expertTotal = response.getExpertTotal();
                          
                        }
                        // searchKey changes only when a page with a list arrives, so later page
                        // loads keep using the keyword that produced the rows on screen.
                        if (response != null && response.getStatus() == 0&&response.getExpertList()!=null) {
                            searchKey = keyWord;
                            addExperts(response.getExpertList());
                        }
                    }
                
                });
    }
    
    /**
     * 显示提示对话框
     * 
     * @param currentAct
     */
    public void showLoadingDialog(Activity currentAct) {
        
        loadingDialog = new AlertDialog.Builder(currentAct)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("提示")
                .setMessage("正在查询，请稍等...")
                .create();
        // The dialog cannot be closed by the user; only onAfter closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh always reloads page 1 with the current keyword, but only when no other request
        // is running.
        if (!isLoading) {
            loadExperts(1,searchKey);
        }
    
    }
    /**
     * 将热门专家数据添加到数据源并刷新
     * 
     * @param experts
     */
    public void addExperts(ArrayList<ExpertInfo> experts) {
    
        // A null or empty page leaves the list and the adapter untouched.
        if (experts != null && !experts.isEmpty()) {
            expertList.addAll(experts);
            expertAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the list is scrolled to its top and no request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)&& !isLoading ;
    }
    
    @Override
    public void getEdtString(String key) {
        // Each search submission restarts from page 1, replacing the current results.
        searchKey = key;
        loadExperts(1,key);
    }
    
    /**
     * 邀请专家解答
     * @param uid 专家id
     */
    public void inviteExpert(String uid){
        // fromUID is the logged-in user, inviteUID the tapped expert and questionID comes from the
        // qid extra read in onCreate.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("fromUID", session.getUid());
        map.put("inviteUID", uid);
        map.put("questionID", questionId);
        Gson jsonEncoder = new Gson();
        OkHttpUtils
                .postString()
                .content(jsonEncoder.toJson(map)).url(Const.URL_INVITE)
                .headers(RequestSigner.getInstance().buildHeaders("", map)).tag(this)
                .build().execute(new ResultCallback<TagList>(){
                    @Override
                    public void onBefore(Request request,int id){
                        // Setting the shared flag also blocks refreshes and page loads while an
                        // invitation is in flight.
                        isLoading = true;
                        LogUtil.log(TAG, "onStart");
                    }

                    @Override
                    public void onAfter(int id){
                        isLoading = false;
                        LogUtil.log(TAG, "onAfter");
                    }
                
                    @Override
                    public void onError(Call call,Exception e,int id){
                        ToastUtils.showToastShort(InviteDetialAct.this, getString(R.string.invite_faile));
                    }

                    @Override
                    public void onResponse(TagList response, int id){
                        handleResult(response, id);
                    }
                    public void handleResult(TagList response, int id){
                       // Status 0 means the invitation was accepted; any other status, or a null
                       // body, shows the invite_alredy message and keeps the screen open.
                       if(response!=null&&response.getStatus()==0){
                           ToastUtils.showToastShort(InviteDetialAct.this, getString(R.string.invite_success));
                           // The calling screen gets RESULT_OK only after a successful invitation.
                           setResult(Activity.RESULT_OK);
                           finish();
                       }else {
                           ToastUtils.showToastShort(InviteDetialAct.this, getString(R.string.invite_alredy));
                       }
                    }
                });
    }
    
    @Override
    public void loadMore() {
        // For example, with pageNo 2 and pageTotal 5 this requests page 3; once pageNo reaches 5,
        // the footer shows the end state instead.
        boolean canLoadMore = (!isLoading && pageNo < pageTotal);
        if (canLoadMore) {
            loadExperts(pageNo + 1,searchKey);
            // The footer shows loading right after the request starts, and onAfter sets it back to
            // idle.
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else { 
            // While a request runs, the footer is left alone so the end state never replaces the
            // loading state.
            if (!isLoading) {
                listView.setFooterViewState(LoadingFooter.State.TheEnd);
            }
        }
    }
    
    public void initViews(){
        headView = View.inflate(this, R.layout.tag_expert_headview, null);
        headView.setVisibility(View.GONE);
        loadingLayout = findViewById(R.id.loading_layout);
        tipsView = findViewById(R.id.tips);
        // The search bar starts with the keyword passed in and reports submitted text through
        // getEdtString.
        titleBar = new SearchView(this).setEdtText(searchKey)
                .setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up_white) 
                .setOnEditorActionListener(this);
        // The adapter shares expertList with this activity, so every change to the list must be
        // followed by notifyDataSetChanged.
        expertAdapter = new ExpertInviteAdapter(this, expertList, tagClickListener);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);
        listView.setAdapter(expertAdapter);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels every request tagged with this activity, searches and invitations alike.
        OkHttpUtils.getInstance().cancelTag(this);

    }

    @Override
    public void onClick(View v) {
       
    }
    
    // 生命周期相关函数：
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_serach);
        Intent intent = getIntent();
        // The launching Intent must carry extras; qid is the question experts are invited to, and
        // searchKey is an optional starting keyword.
        questionId = intent.getExtras().getString("qid");
        searchKey = intent.getExtras().getString("searchKey");
        initViews();
        // A null or empty keyword becomes "" for the first search.
        loadExperts(1, TextUtils.isEmpty(searchKey) ? "" : searchKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling tagged requests keeps their callbacks from touching the views of a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
  
}
