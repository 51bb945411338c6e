/*
 * Lists questions that match a search key taken from the intent. loadData posts the key and a page
 * number, and the response callback records the page count and appends results to quesList, which
 * SearchAdapter shows. Pull-to-refresh reloads page 1, and scrolling to the end loads curPage + 1
 * until pageTotal is reached; isLoading blocks both while a request is in flight. Tapping a result
 * opens QuesDetailAct with that question's id.
 */
package com.privitor.qnzs.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.SearchAdapter;
import com.privitor.qnzs.entity.search_ques.Ques;
import com.privitor.qnzs.entity.search_ques.SearchQues;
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

public class QuesSearchAct extends BaseAct implements View.OnClickListener, PtrHandler, XListView.OnLoadMoreListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

    private static String TAG = "QuesSearchAct";
    private View headView;
    private XListView mListview;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private SearchAdapter ques;
    private SearchQues question;
    /**
     * Backing list shared with mAdapter. It is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SearchQues> quesList = new ArrayList<>();
    private boolean isLoading;
    /**
     * Last page loaded with status 0. Together with pageTotal, it decides whether load-more asks
     * for another page.
     */
    private int curPage = 1;
    private String searchKey;
    /**
     * Page count from the last successful reply. It is 0 until then, so load-more shows TheEnd
     * before the first reply arrives.
     */
    private int pageTotal;
    private TextView ques_total;
    private View loading_view;
    private SearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_search);

        initialView();

        Intent intent = getIntent();
        // The intent must carry extras. The same key is reused for refresh and load-more.
        searchKey = intent.getExtras().getString("searchKey");
        loadData(1, searchKey);
    }

    public void initialView() {
        loading_view = findViewById(R.id.loading_view);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_ques);
        mPtrFrameLayout.setPtrHandler(this);
        mListview = (XListView) findViewById(R.id.lsv_ques_search);
        mListview.setOnLoadMoreListener(this);
        mListview.setOnItemClickListener(this);
        mAdapter = new SearchAdapter(this, quesList);
        mListview.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpClientManager.cancelTag(this);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {

        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                header) & !isLoading;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (!isLoading) {
            loadData(1, searchKey);
        }
    }

    public void loadData(int page, String searchKey) {
        String url = Const.URL_QUESTION_SEARCH;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNO", page + "");
        params.put("searchKey", searchKey);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<Ques>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                isLoading = true;
                Log.i(TAG, "onStart");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                isLoading = false;
                Log.i(TAG, "onAfter");
                mPtrFrameLayout.refreshComplete();
                // Runs after both success and failure, so the pull header and the footer always
                // reset and isLoading is cleared.
                mListview.setFooterViewState(LoadingFooter.State.Idle);
            }

            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Ques response) {
                // Page 1 replaces the results. The list is cleared before the status check, so a
                // failed first page leaves the list empty.
                if (page == 1) {
                    quesList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (response != null && response.getStatus() == 0) {
                    // The counters update on status 0 even when getQuestions() is null. For
                    // example, total 4 after page 2 lets pages 3 and 4 load.
                    curPage = page;
                    pageTotal = response.getTotal();
                }
                if (response != null && response.getStatus() == 0 && response.getQuestions() != null) {
                    addData(response.getQuestions());
                }

            }

        });
    }

    public void addData(ArrayList<SearchQues> list) {
        // An empty page adds nothing and skips the redraw.
        if (list.size() != 0) {
            quesList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMore() {
        // With pageTotal 4, pages 2 to 4 can load. At curPage 4, or while a request runs, the
        // footer shows TheEnd.
        boolean canAction = !isLoading & curPage < pageTotal;
        if (canAction) {
            loadData(curPage + 1, searchKey);
            mListview.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            mListview.setFooterViewState(LoadingFooter.State.TheEnd);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests filed under this activity's tag when the screen goes away.
        OkHttpClientManager.cancelTag(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, QuesDetailAct.class);
        // The item comes from the parent's adapter so that positions stay aligned if the list
        // wraps its adapter with header or footer views. The instanceof check skips any row that
        // is not a SearchQues.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof SearchQues) {
            intent.putExtra("qid", ((SearchQues) obj).getQ_id());
            startActivity(intent);
        }

    }
}
