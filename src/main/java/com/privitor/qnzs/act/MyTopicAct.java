/*
 * Shows the signed-in user's topic groups in a pull-to-refresh list, and each row holds its own
 * grid of up to six topics. Every pull, the first load and a successful return from the create
 * screen go through onRefreshBegin to loadTopics. That method posts the user ID and, on a good
 * status, clears the list and appends the returned groups. The loading flag is set in onBefore and
 * cleared in onAfter, and it blocks a second pull while a request is in flight. The outer adapter
 * holds the same list object that the activity fills, so notifyDataSetChanged is all it takes to
 * redraw it.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.entity.topic.Model;
import com.privitor.qnzs.entity.topic.MyTopicBean;
import com.privitor.qnzs.entity.topic.MyTopicBeanDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.MyGridView;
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

import okhttp3.Call;
import okhttp3.Request;

public class MyTopicAct extends BaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.OnLoadMoreListener, PtrHandler {
    Activity activity = this;
    LayoutInflater inflater;
    /**
     * True between onBefore and onAfter of a request; checkCanDoRefresh and onRefreshBegin both
     * read it so that only one load runs at a time.
     */
    boolean loading = false;

    String title;
    private XListView listView;
    private PtrClassicFrameLayout ptrLayout;
    MyTopicAdapter adapter;
    /**
     * This is the same object the adapter reads, so it must be changed in place with clear and
     * addAll and never reassigned, or the list would stop updating.
     */
    ArrayList<MyTopicBean> topics = new ArrayList<>();

    MyTopicBeanDao topicDao;

    /**
     * Page number that means a full reload; loadTopics compares against it to decide whether to
     * clear the list before adding rows.
     */
    public final int startPage = 1;

    /**
     * The page argument only decides whether the list is cleared; it is not sent, and the request
     * body carries only the user ID.
     */
    public void loadTopics(final int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        String userID = session.getUid();
        paramsMap.put("userID", userID);
        // The same map becomes the JSON body and is handed to RequestSigner for the headers, so a
        // new field should be added through this one map to reach both.
        String content = new Gson().toJson(paramsMap);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().content(content);
        // Tagging the request with this activity lets it be cancelled by tag.
        postStringBuilder.url(Const.myTopicUrl).headers(RequestSigner.getInstance().buildHeaders("", paramsMap)).tag(this).build().execute(new ResultCallback<MyTopicBeanDao>() {
            @Override
            public void onResponse(MyTopicBeanDao response, int id) {
                // Any status other than "0" is treated as a failure: a short toast appears and the
                // list keeps its old rows.
                if (!response.status.equals("0")) {
                    ToastUtils.showToastShort(MyTopicAct.this, "请求失败");
                } else {
                    // A start-page load replaces the list; the rows are cleared and the adapter is
                    // told at once, so an empty result leaves an empty list instead of the old
                    // rows.
                    if (page == startPage) {
                        topics.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (null != response && null != response.result) {
                        showTopics(response);
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                // Resets the flag, the pull header and the footer after the request, so
                // checkCanDoRefresh allows the next pull again.
                loading = false;
                ptrLayout.refreshComplete();
                listView.setFooterViewState(LoadingFooter.State.Idle);
            }

            @Override
            public void onBefore(Request request, int id) {
                loading = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });

    }

    /**
     * Appends the result after whatever the list already holds; only loadTopics clears it first,
     * and only on a start-page load.
     */
    public void showTopics(MyTopicBeanDao response) {
        topicDao = response;
        topics.addAll(response.result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A second guard besides checkCanDoRefresh, so an autoRefresh during a running load starts
        // no second request.
        if (!loading) {
            loadTopics(startPage);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // A pull is allowed only when the library's default check passes (content at its top) and
        // no load is running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
                && !loading;
    }

    @Override
    public void loadMore() {
    }

    /**
     * Must run after setContentView, because every view here is found by ID in the activity
     * layout; the title bar's submit button is routed to onClick, which opens the create screen.
     */
    public void initViews() {
        Intent intent = this.getIntent();
        inflater = getLayoutInflater();
        title = intent.getStringExtra("tittle");
        TittleBarView tb = new TittleBarView(this);
        tb.setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up_white)
                .setTxtTittleText(getString(R.string.my_topic))
                .setTittleBarBgColor(getResources().getColor(R.color.tittle_blue))
                .setTxtTittleColor(getResources().getColor(R.color.white))
                .setBtn_SubmitText(getString(R.string.create_topic))
                .setBtn_SubmitTextColor(getResources().getColor(R.color.white)).setBtn_SubmitOnClickListener(this);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

        // Making this activity the pull handler is what ties both pulls and autoRefresh to
        // loadTopics.
        ptrLayout.setPtrHandler(this);
        adapter = new MyTopicAdapter(topics);
        listView = (XListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one onClick uses for the create screen; only a RESULT_OK
        // return reloads, so backing out of creation leaves the list unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ptrLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_submit:
                Intent intent = new Intent(this, CreateTopicAct.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        initViews();
        if (!loading) {
            // The first load is posted 100 ms later on the pull layout and started through
            // autoRefresh, so it shows the refresh header and takes the same path as a user pull.
            ptrLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Row adapter over the activity's own topic list; the holder field only points at the holder
     * of the row being bound now and is reset on every getView.
     */
    class MyTopicAdapter extends BaseAdapter {
        ArrayList<MyTopicBean> topicList;
        TopicViewHolder holder;

        public MyTopicAdapter(ArrayList<MyTopicBean> list) {
            this.topicList = list;
        }

        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row looks up its views once and keeps them in its tag, and a recycled row
            // takes them back from that tag, so the tag must always be a TopicViewHolder.
            if (null == convertView) {
                holder = new TopicViewHolder();
                convertView = inflater.inflate(
                        R.layout.activity_my_topic_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.txt_tittlename);
                holder.numView = (TextView) convertView
                        .findViewById(R.id.topic_num);
                holder.gridView = (MyGridView) convertView
                        .findViewById(R.id.grid);
                holder.typeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.layout_type);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            final MyTopicBean bean = (MyTopicBean) getItem(position);

            String titleStr = bean.title;
            holder.titleView.setText(titleStr == null ? "" : titleStr);
            String numStr = bean.total;
            holder.numView.setText(numStr == null ? "" : numStr);

            // A new grid adapter is built on every bind, because a recycled row may still carry
            // another group's grid; it copies bean.lists.
            holder.gridAdapter = new TopicModelAdapter(bean.lists);
            holder.gridView.setAdapter(holder.gridAdapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The grid position indexes bean.lists directly, because the grid adapter
                    // copied that list in order and shows only its first six; a tap on cell 2
                    // opens bean.lists.get(2).
                    Model model = bean.lists.get(position);
                    Intent intent = new Intent(MyTopicAct.this,
                            TopicDetailAct.class);
                    intent.putExtra("title", model.t_title);
                    intent.putExtra("id", model.t_id);
                    startActivity(intent);
                }
            });
            holder.gridAdapter.notifyDataSetChanged();

            // The listener is replaced on each bind, so a tap always opens MyCreateTopicAct with
            // the title and type of the bean now shown in this row.
            holder.typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyTopicAct.this,
                            MyCreateTopicAct.class);
                    intent.putExtra("title", bean.title);
                    intent.putExtra("type", bean.type);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class TopicViewHolder {
            TextView titleView, numView;
            MyGridView gridView;
            TopicModelAdapter gridAdapter;
            RelativeLayout typeLayout;
        }

        /**
         * Grid adapter for one group's topics; it copies the list it is given, so later changes to
         * the bean's list do not reach the grid.
         */
        class TopicModelAdapter extends BaseAdapter {

            ArrayList<Model> models = new ArrayList<>();
            ModelViewHolder holder;

            public TopicModelAdapter(ArrayList<Model> list) {
                models.addAll(list);
            }

            @Override
            public int getCount() {
                // the grid shows at most six topics
                return (models.size() <= 6 ? models.size() : 6);
            }

            @Override
            public Object getItem(int position) {
                return models.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Model model = models.get(position);
                if (null == convertView) {
                    holder = new ModelViewHolder();
                    convertView = inflater.inflate(
                            R.layout.activity_my_topic_list_item, null);
                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.txt_grid_item);

                    // Titles wider than nine ems are cut off at the end with an ellipsis.
                    holder.titleView.setMaxEms(9);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    convertView.setTag(holder);
                } else {
                    holder = (ModelViewHolder) convertView.getTag();
                }
                holder.titleView
                        .setText(model.t_title == null ? "" : model.t_title);
                return convertView;
            }

            class ModelViewHolder {
                TextView titleView;
            }
        }
    }
}
