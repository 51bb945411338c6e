/*
 * Shows a paged list of experts with a total-count header, pull-to-refresh and load-more, and
 * opens an expert's detail page or a search screen. onCreate first restores the list and paging
 * counters from the app-wide ACache, then builds the adapter around that list and requests the
 * next page. Every request goes through loadPage. Its callbacks set and clear the shared loading
 * flag that refresh and load-more consult. Its successful replies update the counters and write
 * them back to the cache for six hours.
 */
package com.privitor.qnzs.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.adapter.ExpertAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.expert.ExpertList;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.XEditText;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

import okhttp3.Call;
import okhttp3.Request;

public class ExpertAct extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, SearchView.OnKeyEvents, PtrHandler {
    private static String logTag = "ExpertAct";
    private View headView;
    private ArrayList<ExpertInfo> expertInfos = new ArrayList<ExpertInfo>();
    private XListView listView;                                              //列表数据
    private ExpertList expertList;                                                       //列表变量
    /**
     * curPage is the last page loaded successfully, or the restored page plus one. pageTotal is
     * the server's page count and bounds loadMore.
     */
    private int curPage = 1;
    private int pageTotal = 0;
    private int expertTotal;
    private Context context;
    private ExpertAdapter adapter;
    private LoadingFooter loadingDialog;
    /**
     * When set, refreshing keeps the full-screen loading view hidden during a pull refresh.
     */
    private boolean refreshing = false;
    private View loadingView;
    private PtrClassicFrameLayout ptrFrame;
    private ACache cache;
    /**
     * True from a request's onBefore until its onAfter. Refresh and load-more are refused while it
     * is set.
     */
    boolean loading;
    private TextView totalView;
    private int cacheSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_expert);
        context = this;
        headView = LayoutInflater.from(this).inflate(R.layout.expert_head_view, null);
        // 6 * 3600 = 21600 seconds, so each cache entry written by this screen expires six hours
        // after its last write.
        cacheSeconds = 6 * 3600;
        cache = MyApplication.getCache();
        loadingDialog = new LoadingFooter(context);
        loadingView = findViewById(R.id.loading_layout);
        totalView = (TextView)headView.findViewById(R.id.total);
        final XEditText searchEdit = (XEditText) new SearchView(this)
                .sestHint("")
                .setBtn_BackImg(R.drawable.back_up_white)
                .setBtn_BackOnClickListener(null)
                .setOnEditorActionListener(ExpertAct.this).edt;
        // Tapping the search field's left icon searches with the current text, through the same
        // handler SearchView is given for its editor action.
        searchEdit.setOnDrawableLeftListener(new XEditText.OnDrawableLeftListener()
        {
            @Override
            public void onDrawableClick(View v)
            {
                ExpertAct.this.getEdtString(searchEdit.getText().toString());
            }
        });
        int barHeight = getResources().getDimensionPixelSize(R.dimen.search_view_height);
        // restoreCache may replace the expertInfos list object, so it must run before the adapter
        // is built around that list. In the other order the adapter would hold an old, empty list
        // while appends went to the new one.
        restoreCache();
        adapter = new ExpertAdapter(this, expertInfos);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);
        // The header holds the total count and shifts list positions by one, so onItemClick reads
        // items through the list's own adapter.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // After a cache restore, curPage is the saved page + 1. For example, saved "2" loads page 3.
        loadPage(curPage);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the content is at its top and no page request is in flight.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if(!loading) {
            refreshing = true;
            // A refresh always restarts from page 1. handleResponse clears the list for page 1
            // before adding the reply.
            loadPage(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback updates views after
        // destruction.
        OkHttpUtils.getInstance().cancelTag(ExpertAct.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(context, ExpertDetailAct.class);
        Object object = parent.getAdapter().getItem(position);
        // The header row yields no ExpertInfo, so tapping it does nothing.
        if (object instanceof ExpertInfo) {
            it.putExtra("userID", ((ExpertInfo)object).getUid());
            startActivity(it);
        }
    }

    public void loadPage(final int pageNO) {
        String url = Const.URL_EXPERT;
        Map<String, String> params = new HashMap<String, String>();
        // The page number is sent as a string inside the JSON body, and the same map goes to the
        // header signer.
        params.put("pageNO", "" + pageNO);
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postString().content(jsonParam).url(url).headers(RequestSigner.getInstance().buildHeaders("",params)).tag(ExpertAct.this).build().execute(new ResultCallback<ExpertList>() {
            @Override
            public void onBefore(Request request, int id) {
                loading = true;
                LogUtil.log(logTag, "onStart");
                // The full-screen loading view shows only for a first load into an empty list.
                // Refreshes and later pages rely on the pull header and list footer instead.
                if (expertInfos.isEmpty() && !refreshing) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter(int id) {
                loading = false;
                LogUtil.log(logTag, "onAfter");
                // This runs after success or error. It ends the pull animation and resets the
                // footer so the next loadMore can run.
                ptrFrame.refreshComplete();
                listView.setFooterViewState(LoadingFooter.State.Idle);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                LogUtil.log(logTag, "onError");
            }

            @Override
            public void onResponse(ExpertList response, int arg1) {
                handleResponse(response, arg1);
            }

            protected void handleResponse(ExpertList response, int id) {
                // Page 1 replaces the list rather than extending it, so the list is cleared before
                // the reply is examined.
                if (pageNO == 1) {
                    expertInfos.clear();
                    adapter.notifyDataSetChanged();
                }
                if (response != null && response.getStatus() == 0) {
                    // The counters and their cached copies change only on status 0, so after an
                    // error loadMore asks for the same page again.
                    curPage = pageNO;
                    pageTotal = response.getPageTotal();
                    expertTotal = response.getExpertTotal();
                    expertList = response;
                    cache.put("expert_curPage", "" + curPage, cacheSeconds);
                    cache.put("expert_pageTotal", "" + pageTotal, cacheSeconds);
                    cache.put("expert_expertTotal", "" + expertTotal, cacheSeconds);
                }
                if (response != null && response.getStatus() == 0
                        && response.getExpertList() != null) {
                    // A null page list skips appending. The counters are still updated, but the
                    // list and header stay as they were.
                    appendExperts(response.getExpertList());
                }
            }

        });
    }

    public void appendExperts(ArrayList<ExpertInfo> page) {
        // An empty page returns before the cache write and header update, so neither changes.
        if(page.isEmpty() || page.size() == 0) {
            return;
        }
        expertInfos.addAll(page);
        // The whole accumulated list is cached, not just this page, so restoreCache can show
        // everything loaded so far.
        cache.put("expertInfo", expertInfos, cacheSeconds);
        adapter.notifyDataSetChanged();
        totalView.setText(getString(R.string.txt_expert_total, expertTotal));
    }
    
    private void restoreCache() {
        // The cache is restored only when both the list and the page number are present. The page
        // total and expert total are read alongside them because handleResponse writes all three
        // together.
        if(cache.getAsObject("expertInfo") != null 
                && cache.getAsString("expert_curPage") != null) {
            expertInfos = (ArrayList<ExpertInfo>)cache.getAsObject("expertInfo");
            curPage = Integer.parseInt(cache.getAsString("expert_curPage")) + 1;
            pageTotal = Integer.parseInt(cache.getAsString("expert_pageTotal"));
            expertTotal = Integer.parseInt(cache.getAsString("expert_expertTotal"));
            LogUtil.log(logTag, "当前页：" + curPage);
        }
    }

    @Override
    public void loadMore() {
        // With curPage 2 and pageTotal 5, page 3 is requested. With curPage 5, the footer shows
        // the end. While a request runs, the footer is left alone.
        if(!loading & (curPage < pageTotal)) {
            loadPage(curPage + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            if(!loading) {
                listView.setFooterViewState(LoadingFooter.State.TheEnd);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog aborts this screen's tagged requests.
        OkHttpUtils.getInstance().cancelTag(ExpertAct.this);
    }

    @Override
    public void getEdtString(String keyword) {
        // Both search triggers land here. The keyword is handed to ExpertSearchAct unchanged, even
        // when it is empty.
        Intent it = new Intent(context, ExpertSearchAct.class);
        it.putExtra("searchKey", keyword);
        startActivity(it);
    }
}
