/*
 * Lists the topics the user created for one type, with the type and the screen title passed as
 * intent string extras, and supports pull-to-refresh and load-more. onCreate calls initViews,
 * which reads the extras, builds the title bar and binds the inner TopicAdapter to the topics
 * list, then schedules autoRefresh so onRefreshBegin loads page 1. loadPage sends the user id,
 * page number and type as JSON with signed headers; a status 0 reply clears the list when it is
 * the first page, records pageNo and appends the results. loading, toggled by onBefore and
 * onAfter, blocks overlapping loads. A result for request code 1 that is OK and carries data
 * reloads page 1, and tapping a row opens that topic's detail screen.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.topic.MyCreateTopicBean;
import com.privitor.qnzs.entity.topic.MyTopicCreateBeanDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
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

public class MyCreateTopicAct extends BaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {
    private XListView listView;
    private PtrClassicFrameLayout ptrFrame;LayoutInflater inflater;
    String title; String type;
    LayoutInflater itemInflater;
    TopicAdapter adapter;
    MyTopicCreateBeanDao topicPage; private boolean loading;
    public final String typeValueOne = "1";
    public final String typeValueTwo = "2";
    public final String typeValueThree = "3";
    Activity activity = this;
    /**
     * Shared by reference with TopicAdapter, so appendPage and clear change the rows once
     * notifyDataSetChanged runs.
     */
    ArrayList<MyCreateTopicBean> topics = new ArrayList<>();
    public final int firstPage = 1;
    /**
     * Stays 0 until the first status 0 reply sets it to the loaded page number.
     */
    private int pageNo;
    /**
     * index is the 1-based page; type comes from the intent extra and is sent with every page
     * request.
     */
    public void loadPage(final int index) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userID", session.getUid());
        map.put("pageNO", index + "");
        map.put("type", type);
        OkHttpUtils
                .postString()
                .content(new Gson().toJson(map))
                .url(Const.createdTopicUrl)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MyTopicCreateBeanDao>() {
                    // Called from onResponse; a non-zero status only shows a short toast and
                    // leaves the list, pageNo and topicPage untouched.
                    public void onSuccess(MyTopicCreateBeanDao page, int id) {
                        if (page.status != 0) {
                            ToastUtils.showToastShort(MyCreateTopicAct.this, "请求失败");
                        } else {
                            // Clearing happens only after a status 0 reply for the first page, so
                            // a failed refresh keeps the rows already shown.
                            if(index == firstPage){
                                topics.clear();
                                adapter.notifyDataSetChanged();
                            }
                            pageNo = index;
                            // pageNo has already moved to index, but when result is null topicPage
                            // keeps the earlier reply, so loadMore compares the new pageNo with
                            // the old total.
                            if (page != null && page.result != null) {
                                appendPage(page);
                            }
                        }
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        // Set before the request goes out, so onRefreshBegin, checkCanDoRefresh
                        // and loadMore see it while the request runs.
                        loading = true;
                    }
                    @Override
                    public void onAfter(int id) {
                        // Runs after the response or error handling, ending the pull animation and
                        // the Loading footer either way.
                        loading = false;
                        ptrFrame.refreshComplete();
                        listView.setFooterViewState(LoadingFooter.State.Idle);
                    }
                    // Errors are not shown to the user; onAfter still resets loading and the
                    // footer.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(MyTopicCreateBeanDao response, int id) {
                        onSuccess(response, id);
                    }
                });
    }
    /**
     * Assumes result is non-null, which onSuccess checks before calling.
     */
    public void appendPage(MyTopicCreateBeanDao  page) {
        this.topicPage = page;
        topics.addAll(page.result);
        adapter.notifyDataSetChanged();
    }
    @Override public void onRefreshBegin(PtrFrameLayout frame) {
        if (!loading) {
            loadPage(firstPage);
        }
    }
    @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }
    /**
     * With pageNo 1 and total 4 this loads page 2; once pageNo reaches total, or before any reply,
     * the footer shows TheEnd.
     */
    @Override public void loadMore() {
        if (!loading && topicPage != null && pageNo < topicPage.total) {
            loadPage(pageNo + 1);
            listView.setFooterViewState(LoadingFooter.State.Loading);
        } else {
            listView.setFooterViewState(LoadingFooter.State.TheEnd);
        }
    }
    /**
     * Must run after setContentView because it looks up the views, and before autoRefresh because
     * loadPage's callbacks use ptrFrame, listView and adapter.
     */
    public void initViews() {
        Intent intent = this.getIntent();
        inflater = this.getLayoutInflater();
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        itemInflater = this.getLayoutInflater();
        TittleBarView titleBar = new TittleBarView(this);
        titleBar.setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up_white)
                .setTxtTittleText(title).setTittleBarBgColor(getResources().getColor(R.color.tittle_blue)).setTxtTittleColor(getResources().getColor(R.color.white));
        ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(this);
            adapter = new TopicAdapter(topics);
        listView = (XListView)findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);
    }
    /**
     * Reloads the first page for request code 1 with RESULT_OK and non-null data; it calls
     * loadPage directly, so the loading check in onRefreshBegin does not apply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null && requestCode == 1 && resultCode == RESULT_OK){
            loadPage(firstPage);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreate_topic);
        initViews();
        // Posting with a 100 ms delay runs autoRefresh after onCreate returns; it leads to
        // onRefreshBegin and page 1.
        if (!loading) {
            ptrFrame.postDelayed(new Runnable() {
                @Override public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 100);
        }
    }
    /**
     * The tapped row's t_id is passed as the "id" extra to TopicDetailAct.
     */
    @Override   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent( this,TopicDetailAct.class);
        intent.putExtra("id",((MyCreateTopicBean) parent.getAdapter().getItem(position)).t_id);
        startActivity(intent);
    }

    /**
     * Reads the activity's topics list directly; the holder field is reused across getView calls
     * and always points at the row being bound.
     */
    class TopicAdapter extends BaseAdapter {
        ArrayList<MyCreateTopicBean> items;
        TopicViewHolder holder;
        public TopicAdapter(ArrayList<MyCreateTopicBean> items) {
            this.items = items;
        }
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
            return 0l;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated once and its holder stored with setTag; recycled rows get
            // their holder back from getTag, which skips the findViewById lookups.
            if (convertView == null) {
                holder = new TopicViewHolder();
                convertView = itemInflater.inflate(R.layout.lsv_item_topic, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.descText = (TextView) convertView.findViewById(R.id.descp);
                holder.agreeText = (TextView) convertView.findViewById(R.id.agreeNum);
                holder.commentText = (TextView) convertView.findViewById(R.id.comentNum);
                holder.readText = (TextView) convertView.findViewById(R.id.readNum);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            MyCreateTopicBean data = items.get(position);
            // Null fields are shown as empty text so a recycled row never keeps the previous
            // item's values.
            holder.titleText.setText(data.t_title == null ? "" : data.t_title);
            holder.descText.setText(data.t_content == null ? "" : data.t_content);
            holder.agreeText.setText(data.t_praiseTotal == null ? "" : data.t_praiseTotal);
            holder.commentText.setText(data.t_discussTotal == null ? "" : data.t_discussTotal);
            holder.readText.setText(data.t_hitTotal == null ? "" : data.t_hitTotal);
            return convertView;
        }
        class TopicViewHolder {
            TextView titleText, descText, agreeText, commentText, readText;
        }
    }
}
