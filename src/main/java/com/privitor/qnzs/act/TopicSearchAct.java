/*
 * Runs a paged topic search for the keyword passed in as the "searchKey" extra and shows the hits
 * in a list with pull-to-refresh and load-more. Every fetch goes through search, whose callbacks
 * fill the shared topics list, record page and total, and clear isLoading in onAfter.
 * Pull-to-refresh restarts at page 1, load-more asks for page + 1 while page is below total, and a
 * tap opens TopicDetailAct for the chosen topic. Pending requests carry the activity as their tag,
 * so they can be cancelled when a dialog is cancelled or the activity is destroyed.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.TopicListAdapter;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.topic.TopicBeanUpper;
import com.privitor.qnzs.entity.topic.TopicSearch;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class TopicSearchAct extends BaseAct implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {
    private static String TAG = "TopicSearchAct";
    private XListView listView;
    private TopicListAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * List handed to TopicListAdapter; search results are added here and the adapter is then told
     * to redraw.
     */
    private ArrayList<TopicBeanUpper> topics = new ArrayList<TopicBeanUpper>();
    /**
     * Last page number that loaded with status 0; it starts at 1, so the first load-more asks for
     * page 2.
     */
    private int page = 1;
    /**
     * Server's total, compared with page as a last-page number in loadMore.
     */
    private int total;
    private String searchKey;
    private String searchName = "QuesSearch";
    private boolean isLoading;
    private View loadingLayout;
    private View tipsView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        IntentFilter filter = new IntentFilter();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The extras must hold "searchKey"; it is both the query and the title text.
        searchKey = getIntent().getExtras().getString("searchKey");
        // Views and adapter must exist before search runs, because its callbacks touch adapter,
        // refreshLayout, listView and the loading views.
        initViews();
        search(1, searchKey);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    /**
     * 搜索话题
     *
     * @param pageNO 页码
     * @param searchName 搜索关键字
     */
    public void search(final int pageNO, String searchName) {
        // The parameter is the keyword itself and shadows the searchName field. The same params
        // map is serialized as the JSON body and passed to RequestSigner for the headers, so a key
        // added to it reaches both.
        Map<String, String> params = new HashMap<>();
        params.put("pageNO", "" + pageNO);
        params.put("searchKey", searchName);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString();
        String requestBody = new Gson().toJson(params);
        PostStringBuilder requestBuilder = postStringBuilder.content(requestBody).url(Const.TOPIC_SEARCH);
        Map<String, String> header = RequestSigner.getInstance().buildHeaders("", params);
        // Tagging with this lets cancelTag in onCancel and onDestroy drop the call.
        requestBuilder.headers(header).tag(this).build().execute(new ResultCallback<TopicSearch>() {
            @Override
            public void onResponse(TopicSearch response, int id) {
                // A page-1 reply empties the list even when status is not 0, so a failed refresh
                // leaves no rows and onAfter then shows the tips view.
                if (pageNO == 1) {
                    topics.clear();
                    adapter.notifyDataSetChanged();
                }
                if (response.getStatus() == 0) {
                    // page and total change only on status 0, so after a failed next-page request
                    // loadMore asks for the same page again.
                    page = pageNO;
                    total = response.getTotal();
                    ArrayList<TopicBeanUpper> result = response.getResult();
                    if (result != null)
                        appendTopics(result);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Cleared here rather than in onResponse, so the next refresh or load-more is
                // allowed whatever the reply was.
                isLoading = false;
                LogUtil.log(TAG, "onAfter");
                refreshLayout.refreshComplete();
                listView.setFooterViewState(LoadingFooter.State.Idle);
                // The list is empty after a page-1 reply with no hits: a toast appears and the
                // spinner is swapped for the tips view. Otherwise the whole loading layout is
                // hidden.
                if (topics.size() == 0) {
                    Toast.makeText(TopicSearchAct.this, "没有相关话题...", Toast.LENGTH_LONG).show();
                    loadingView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                } else
                    loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Set before the request goes out. checkCanDoRefresh, onRefreshBegin and
                // loadMore read it, so only one search runs at a time.
                isLoading = true;
                LogUtil.log(TAG, "onStart");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only logs; the list, footer and flags are left to onAfter.
                LogUtil.log(TAG, "onError");
            }
        });

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Guards against a second request while one runs. A refresh restarts from page 1, and
        // search clears the list when the reply arrives.
        if (!isLoading)
            search(1, searchKey);
    }

    public void appendTopics(ArrayList<TopicBeanUpper> topics) {
        // Empty batches skip the redraw. The parameter shadows the field, so this.topics is the
        // displayed list.
        if (!topics.isEmpty()) {
            this.topics.addAll(topics);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list can be pulled down at its top edge and no search is
        // in flight.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
    }

    @Override
    public void loadMore() {
        // Example: with total 3 and page 2, this asks for page 3; with page 3 the footer shows
        // TheEnd. While a search runs the footer also shows TheEnd, and onAfter resets it to Idle.
        boolean hasMore = page < total;
        if (hasMore & !isLoading) {
            search(page + 1, searchKey);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
    }

    public void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        tipsView = loadingLayout.findViewById(R.id.tips);
        loadingView = loadingLayout.findViewById(R.id.loading_view);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_ques);
        refreshLayout.setPtrHandler(this);

        listView = (XListView) findViewById(R.id.lsv_ques_search);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        adapter = new TopicListAdapter(this, topics);
        listView.setAdapter(adapter);
        // The title bar shows the search keyword in white with the white back arrow.
        new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleColor(getResources().getColor(R.color.white)).setBtn_BackImg(R.drawable.back_up_white).setTxtTittleText(searchKey);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when a dialog using this listener is cancelled; it drops every request tagged
        // with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, TopicDetailAct.class);
        // Any item that is not a TopicBeanUpper is ignored; a topic opens its detail page with its
        // Tid and Title.
        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof TopicBeanUpper) {
            TopicBeanUpper topicBeanUpper = (TopicBeanUpper) item;
            intent.putExtra("id", topicBeanUpper.Tid);
            intent.putExtra("title", topicBeanUpper.Title);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps late replies from touching the views after destroy. The receiver
        // registered in onCreate is removed in the same pass.
        OkHttpUtils.getInstance().cancelTag(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
