/*
 * Shows a paged list of either the user's collected items or past items, chosen by the "type"
 * intent extra, with pull-to-refresh and load-more. onCreate wires the pull frame and list, then
 * schedules autoRefresh, which reaches onRefreshBegin and loads page 1; reaching the list end
 * calls loadMore for the next page. loadPage posts the page number and user id as JSON with signed
 * headers, and a status 0 reply records pageNo and page and appends the items through appendPage.
 * The loading flag, set in onBefore and cleared in onAfter, keeps refresh and load-more from
 * overlapping, and onAfter also ends the refresh animation and resets the footer.
 */
package com.privitor.qnzs.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.CollectListAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.topic.CollectBean;
import com.privitor.qnzs.entity.topic.MyCollectBeanDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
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

public class MyCollectAct extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener
        , AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler{
    private PtrClassicFrameLayout ptrFrame;private XListView listView;
    /**
     * pageNo is the last page whose reply had status 0; it starts at 1 and loadMore asks for
     * pageNo + 1.
     */
    private CollectListAdapter adapter;private int pageNo =1;private boolean loading;
    /**
     * Last successful reply; loadMore reads its total, and while it is null load-more only shows
     * the end footer.
     */
    private MyCollectBeanDao page;
    /**
     * The adapter is built on this same list, so adding or clearing here followed by
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<CollectBean> collects = new ArrayList<>();
    int type; String title; String url;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        type = this.getIntent().getIntExtra("type",0);
        // Type 1 selects the collect list; any other value, including the default 0 when the extra
        // is absent, selects the past list.
        if(type ==1){
            title = this.getString(R.string.mycollect);
           url = Const.collectUrl;
        }else{
            url = Const.pastUrl;
            title = this.getString(R.string.mypast);
        }
        TittleBarView bar =  new TittleBarView(this);
        bar.setTxtTittleText(title).setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up_white)
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white));
        ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(this);
        listView =(XListView)findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);
        adapter = new CollectListAdapter(this,collects);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // loading is still false here because no request has run; autoRefresh leads to
        // onRefreshBegin and page 1, and posting it 100 ms later runs it after onCreate has
        // returned.
        if (!loading) {
            ptrFrame.postDelayed(new Runnable() {
                @Override public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 100);
        }
    }
    /**
     * i is the 1-based page to fetch; the same map is serialized into the body and passed to
     * buildHeaders.
     */
    public void loadPage(final int i) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("pageNO",""+i);
        map.put("userID", session.getUid());
        OkHttpUtils
                .postString()
                .content(new Gson().toJson(map))
                .url(url)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MyCollectBeanDao>() {
                    @Override public void onResponse(MyCollectBeanDao object, int id) {
                        // On page 1 the list is emptied before the status check, so a refresh that
                        // returns a non-zero status leaves the list empty while pageNo and page
                        // keep their old values.
                        if(i==1){
                            collects.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Only a status 0 reply moves pageNo: with pageNo 2, loadMore requests 3
                        // and success sets pageNo to 3.
                        if (object.status == 0) {
                            pageNo = i;
                            page = object;
                            appendPage(page);
                        }
                    }
                    @Override
                    public void onAfter(int id) {
                        // Clearing loading here re-enables refresh and load-more, and the footer
                        // goes back to Idle after loadMore had set it to Loading.
                        loading = false;
                        LogUtil.log(logTag, "onAfter");
                        ptrFrame.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }
                    @Override public void onBefore(Request request, int id) {
                       // loading is the guard that onRefreshBegin, checkCanDoRefresh and
                       // loadMore read before starting another page load.
                       loading = true;
                        LogUtil.log(logTag,"onStart");
                    }
                    // Errors only log, leaving the list and pageNo as they were, so the next
                    // loadMore asks for the same page again.
                    @Override public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }
                });
    }

    /**
     * When lists is null nothing is added, but page is still stored, so its total still decides
     * whether loadMore continues.
     */
    public void appendPage(MyCollectBeanDao page) {
        this.page = page;
        if (page.lists!= null) {
            collects.addAll(page.lists);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * If a load is already running, its own onAfter calls refreshComplete, which ends this pull as
     * well.
     */
    @Override public void onRefreshBegin(PtrFrameLayout frame) {
        if (!loading) {
            loadPage(1);
        }
    }

    /**
     * A pull is allowed only when the list can be pulled down and no load is running.
     */
    @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    @Override public void loadMore() {
        // total is compared with a page number, so it counts pages: with pageNo 3 and total 3 the
        // footer shows TheEnd, as it does before any response has set page.
        if ( !loading && page != null && pageNo<page.total) {
            loadPage(pageNo + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }

    @Override public void onCancel(DialogInterface dialog) {

    }
    @Override public void onClick(View v) {

    }
    /**
     * Status "-1" marks an entry that cannot be opened and its errorMsg is shown instead; type "1"
     * opens QuesDetailAct with qid and uid, and any other type opens TopicDetailAct with only the
     * id.
     */
    @Override    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectBean collectBean = ((CollectBean) parent.getAdapter().getItem(position));
        if("-1".equals(collectBean.status)){
            ToastUtils.showToastLong(this,collectBean.errorMsg);
        }else{
            if(collectBean.type.equals("1")){
                Intent inttent = new Intent(this,QuesDetailAct.class);
                inttent.putExtra("qid",collectBean.resourceID);
                inttent.putExtra("uid", collectBean.userID);
                startActivity(inttent);
            }else{
                Intent inttent = new Intent(this,TopicDetailAct.class);
                inttent.putExtra("id",collectBean.resourceID);
                startActivity(inttent);
            }
        }
    }
}
