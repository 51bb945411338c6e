/*
 * Shows one topic above a paged list of its posts and lets the user refresh, load more by
 * scrolling, collect or uncollect the topic, share it, report it, or start a question under it.
 * onCreate registers a local broadcast receiver and calls initViews, which wires the header views,
 * the list adapter and two scroll listeners, then starts the first page-1 load after 100 ms.
 * loadPage sends a signed JSON request; on success it fills the header through showTopic (page 1
 * only) and replaces or appends posts. The loading flag and currentPage are shared by the network
 * callbacks, the scroll listener and the pull-to-refresh checks. collectStatus is seeded from the
 * loaded topic and flipped after each successful collect call.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnRecyclerViewOnScrollListener;
import com.privitor.app.R;
import com.privitor.qnzs.adapter.PostAdapter2;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.account.LoginActivity;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.topic.MyTopicDetialDao;
import com.privitor.qnzs.entity.topic.PostBean;
import com.privitor.qnzs.entity.topic.TopicBean;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ShareHelper;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.net.RequestSigner;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

//帖子详情
public class TopicDetailAct extends BaseAct
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        PostAdapter2.OnPostClickListener, ShareHelper.ShareListener,
        SwipeRefreshLayout.OnRefreshListener, PtrHandler, DialogInterface.OnCancelListener {

    /**
     * Static, so other classes can read it; set true whenever the more button or menu item is
     * tapped, even before the login check, and reset to false only in onDestroy.
     */
    public static boolean moreClicked = false;
    /**
     * Static flag recomputed by setupToolbar on each successful page-1 load: true only when a
     * logged-in user's uid equals the topic's t_uid.
     */
    public static boolean isOwner = false;
    /**
     * Sent as the "type" parameter of every collect and cancel-collect request made by
     * sendCollect.
     */
    public static String collectType = "2"; // topic collect type
    public static String otherCollectType = "1";
    /**
     * List handed to the adapter in initViews; the broadcast receiver removes items from it and
     * then notifies the adapter, and a successful page-1 load clears it.
     */
    private final ArrayList<PostBean> posts = new ArrayList<>();
    String topicId;
    String topicTitle;
    boolean fromMyNew;
    ImageButton backButton;
    ImageButton moreButton;
    /**
     * Drives paging: records the last visible position and the scroll direction while scrolling,
     * then loads the next page when scrolling stops at the bottom after a downward move.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Minimum vertical movement in pixels per scroll event; with threshold 4, a dy of 3 or -3
        // leaves scrollingDown unchanged, while 5 sets it true and -5 sets it false.
        public int threshold = 4;
        private Boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    // All five checks must hold: the last scroll went down, the final adapter item
                    // is visible, the footer is shown, its text is not the end-of-data text, and
                    // no request is in flight.
                    if (scrollingDown
                            && lastVisiblePosition + 1 == totalItemCount
                            && adapter.isFooterShown()
                            && !adapter.getFooterText().equals(getString(R.string.load_data_adequate))
                            && !loading) {
                        loadNextPage();
                        // Cleared so a later idle event with no new downward scroll does not
                        // request yet another page.
                        scrollingDown = false;
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Cached here because onScrollStateChanged reads it when the scroll settles.
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            // enable pull to refresh only when the list is at the top
            int topRowVerticalPosition = (recyclerView == null
                    || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
            // A first child whose top is at or below the list's top edge, or an empty list, counts
            // as being at the top; any negative top disables the swipe refresh.
            refreshLayout.setEnabled(topRowVerticalPosition >= 0);

            boolean show_threshold = Math.abs(dy) > threshold;
            if (show_threshold) {
                if (dy > 0) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }
        }
    };
    /**
     * Null until the first successful page-1 response reaches showTopic; sharing and reporting
     * both check it before use.
     */
    private TopicBean topic;
    private int lastVisiblePosition;
    private int footerHeight;
    /**
     * Starts null, so the first offset event always matches one branch of the offset listener and
     * sets a state.
     */
    private TopicDetailAct.CollapseState collapseState;
    private Session account;
    /**
     * True from onBefore to onAfter of both page loads and collect requests, so a collect call in
     * flight also blocks paging and pull-to-refresh.
     */
    private boolean loading;
    private PostAdapter2 adapter;
    /**
     * Page number of the last successful response; loadNextPage asks for this plus one, and a
     * failed request leaves it unchanged.
     */
    private int currentPage;
    private View headView;
    private TextView titleView;
    private TextView nameView;
    private TextView contentView;
    private TextView praiseView;
    private TextView discussView;
    private TextView readView;
    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView collectView;
    private MyTopicDetialDao detail;
    /**
     * "0" means not collected; every other value, including null, is treated as collected by
     * showTopic, sendCollect and onClick.
     */
    private String collectStatus;
    private ShareHelper shareHelper;
    private Button okButton;
    /**
     * 收到删除或刷新广播后重新加载
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the delete action removes a post: the first post whose q_id equals the
            // "questionID" extra is removed and the loop stops there, so the list is not iterated
            // further after the change.
            if (intent != null && intent.getAction().equals("com.privitor.qnzs.newsub_refresh_delete")) {
                String qid = intent.getStringExtra("questionID");
                for (PostBean postBean : posts) {
                    if (qid.equals(postBean.q_id)) {
                        posts.remove(postBean);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // Runs for all three registered actions, so every broadcast ends in a full reload from
            // page 1.
            onRefresh();
        }
    };

    private void loadNextPage() {
        loadPage(currentPage + 1);
    }

    /**
     * Builds userID, id and pageNO, sends them as a JSON body, and signs the headers from the same
     * map; the request is tagged with this activity.
     */
    public void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("userID", account.getUid());
        params.put("id", topicId);
        params.put("pageNO", "" + page);
        OkHttpUtils.postString()
                .content(new Gson().toJson(params))
                .url(Const.TOPIC_DETAIL)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<MyTopicDetialDao>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Set before the request goes out so the scroll listener and
                        // pull-to-refresh checks do not start a second load.
                        loading = true;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // The failure text is not the end-of-data text, so scrolling to the bottom
                        // again can retry the next page.
                        adapter.setFooterVisibility(View.VISIBLE);
                        adapter.setFooterText(getString(R.string.load_data_fail));
                    }

                    @Override
                    public void onAfter(int id) {
                        loading = false;
                    }

                    @Override
                    public void onResponse(MyTopicDetialDao response, int id) {
                        if (null != refreshLayout) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A nonzero status is ignored apart from stopping the spinner, so the
                        // posts, currentPage and footer stay as they were.
                        if (response.status == 0) {
                            if (page == 1) {
                                posts.clear();
                            }
                            currentPage = page;
                            // Kept in detail because showTopic, the report action and the post
                            // button read the topic from detail.topic.get(0).
                            detail = response;
                            if (page == 1) {
                                if (detail.topic != null && !detail.topic.isEmpty()) {
                                    // Header, toolbar and collect state are refreshed only from
                                    // page-1 responses; later pages only append posts.
                                    showTopic(detail.topic.get(0));
                                }
                                if (detail.list != null) {
                                    adapter.setPosts(detail.list);
                                }
                            } else {
                                if (detail.list != null) {
                                    adapter.addPosts(detail.list);
                                }
                            }

                            // With total 5, pages 1 to 4 leave the loading text, and page 5 shows
                            // the end-of-data text, which the scroll listener treats as the signal
                            // to stop. With total 2 or less, the last page shows an empty footer
                            // text instead.
                            if (page >= detail.total) {

                                adapter.setFooterVisibility(View.VISIBLE);
                                if (detail.total > 2) {
                                    adapter.setFooterText(getString(R.string.load_data_adequate));
                                } else {
                                    adapter.setFooterText("");
                                }
                            } else {
                                adapter.setFooterVisibility(View.VISIBLE);
                                adapter.setFooterText(getString(R.string.loading_data));
                            }
                        }
                    }
                });
    }

    @Override
    public void onPostClick(View view, PostBean post) {
        Intent intent = new Intent(this, QuesDetailAct.class);
        intent.putExtra("qid", post.q_id);
        intent.putExtra("uid", post.q_uid);
        startActivity(intent);
    }


    /**
     * Called only with detail.topic.get(0), so the collect status read from detail belongs to the
     * same topic. Enabling the post and collect buttons here ensures that topic, detail and
     * collectStatus are set before their click handlers can run.
     */
    public void showTopic(TopicBean topic) {
        this.topic = topic;
        setupToolbar(topic);
        collectStatus = detail.topic.get(0).isCollect; // for collect logic
        if ("0".equals(collectStatus)) {
            collectView.setText(getString(R.string.collect));
        } else {
            collectView.setText(getString(R.string.already_collect));
        }
        titleView.setText(topic.t_title == null ? "" : topic.t_title);
        nameView.setText(topic.nickname == null ? "" : topic.nickname);
        contentView.setText(topic.t_content == null ? "" : topic.t_content);
        // A null count shows blank; otherwise the count is followed by its Chinese suffix for
        // praises, discussions or reads.
        praiseView.setText(topic.t_praiseTotal == null ? "" : (topic.t_praiseTotal + "赞"));
        discussView.setText(topic.t_discussTotal == null ? "" : (topic.t_discussTotal + "讨论"));
        readView.setText(topic.t_hitTotal == null ? "" : (topic.t_hitTotal + "阅读"));
        okButton.setEnabled(true);
        collectView.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    //下拉刷新
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (!loading) {
            loadPage(1);
        }
    }

    //检测是否可以下拉刷新
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The pull is allowed only when the content cannot scroll further up and no request is
        // running.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !loading;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Runs on each successful page-1 load: it recomputes isOwner, installs the toolbar as the
     * action bar with a back arrow that finishes the activity, and makes the toolbar show the
     * title only when the app bar is fully collapsed.
     */
    public void setupToolbar(final TopicBean topic) {
        // isLogin is checked first, so the uid comparison only runs for a logged-in session.
        if (account.isLogin() && account.getUid().equals(topic.t_uid)) {
            isOwner = true;
        } else {
            isOwner = false;
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.translucent_background));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.translucent_background));
        toolbar.setNavigationIcon(R.drawable.back_up_white);

        // A single space keeps the collapsing layout's title empty at first; the real title is set
        // only when the bar collapses.
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.translucent_background));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.translucent_background));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                           @Override
                           public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                               // An offset of 0 means fully expanded, and an absolute offset at or
                               // beyond the total scroll range means fully collapsed; anything
                               // else is intermediate. The state check ensures the views are
                               // touched only when the state changes.
                               if (verticalOffset == 0) {
                                   if (collapseState != CollapseState.EXPANDED) {
                                       collapseState = CollapseState.EXPANDED;
                                       collapsingToolbar.setTitle("");
                                       toolbar.setVisibility(View.GONE);
                                   }
                               } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                                   if (collapseState != CollapseState.COLLAPSED) {
                                       collapseState = CollapseState.COLLAPSED;
                                       // Only in the collapsed state does the toolbar become
                                       // visible with the topic title; the other two states hide
                                       // it.
                                       collapsingToolbar.setTitle(topic.t_title);
                                           toolbar.setVisibility(View.VISIBLE);
                                   }
                               } else {
                                   if (collapseState != CollapseState.INTERNEDIATE) {
                                       collapseState = CollapseState.INTERNEDIATE;
                                       if (collapseState == CollapseState.COLLAPSED) {
                                       }
                                       toolbar.setVisibility(View.GONE);
                                   }
                               }
                           }
                       }
        );
    }

    /**
     * The url decides whether this is a collect or cancel call, and onClick picks it from
     * collectStatus. On status 0 the local status and label flip and the server's result text is
     * shown. A failed request is only logged and leaves the status unchanged.
     */
    public void sendCollect(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("userID", account.getUid());
        params.put("resourceID", topicId);
        params.put("type", collectType);
        OkHttpUtils.postString()
                .content(new Gson().toJson(params))
                .url(url)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {

                    @Override
                    public void onBefore(Request request, int id) {
                        // Sharing the loading flag means paging and pull-to-refresh wait while a
                        // collect request is running.
                        loading = true;
                        LogUtil.log(logTag, "onStart");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(logTag, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onAfter(int id) {
                        loading = false;
                        LogUtil.log(logTag, "onAfter");
                    }

                    @Override
                    public void onResponse(MessageDao response, int id) {
                        if (response.status == 0) {
                            if ("0".equals(collectStatus)) {
                                collectStatus = "1";
                                collectView.setText(getString(R.string.already_collect)
                                );
                            } else {
                                collectStatus = "0";
                                collectView.setText(getString(R.string.collect));
                            }
                            ToastUtils.showToastShort(TopicDetailAct.this, response.result);
                        }
                    }
                });
    }

    @Override
    public void onShareSelected(int menuId) {
        if (topic == null) {
            ToastUtils.showToastLong(getApplicationContext(), "分享数据失败！");
            return;
        }
        //分享链接
        final String url = topic.share.shareLink;
        final String title = topic.share.shareTitle;
        final String content = topic.share.shareContent;
        String imageUrl = topic.share.shareIcon;
        shareHelper.setShareContent(title, content, url);
        switch (menuId) {
            case 0:
                Glide.with(this)
                        .load(imageUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                // Runs asynchronously after Glide finishes loading, so the share
                                // dialog has already been dismissed by the time the image is
                                // shared.
                                shareHelper.shareImage(title, url, resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                ToastUtils.showToastShort(activity, "失败");
                            }
                        });
                break;
            case 1:
                shareHelper.shareWebPage(true, title, url, imageUrl);
                break;
            case 2:
                shareHelper.shareWebPage(false, title, url, imageUrl);
                break;
            case 3:
                // Concatenating with "" always gives a non-null String; a null title becomes the
                // text "null".
                shareHelper.shareFeedWithIcon("" + title, "" + title, url, imageUrl);
                break;
            case 4:
                shareHelper.shareLinkWithIcon("" + title, "" + title, url, imageUrl);
                break;
            default:
                break;
        }
        shareHelper.dismiss();
    }

    @Override
    public void onMoreSelected(int menuId) {
        switch (menuId) {
            case R.id.report:
                // Nothing happens before a topic is shown. Users cannot report their own topic, and
                // the report screen is opened with type 4 and request code 2.
                if (topic == null) break;
                // The uid comes from Session.get(this) and is compared with the author of the
                // topic held in detail, the same topic shown in the header.
                if (Session.get(this).getUid().equals(detail.topic.get(0).t_uid)) {
                    ToastUtils.showToastShort(this, getString(R.string.ques_report_self));
                } else {
                    Intent intent = new Intent(this, ReportEdtAct.class);
                    intent.putExtra("questionID", detail.topic.get(0).t_id);
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, 2);
                    if (shareHelper != null) {
                        shareHelper.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the id, title and from_mynew extras, then asks listeners to refresh notifications when
     * it is opened from the "my new" path. The post and collect buttons start disabled until
     * showTopic has data.
     */
    public void initViews() {
        topicId = getIntent().getStringExtra("id");
        topicTitle = getIntent().getStringExtra("title");
        fromMyNew = getIntent().getBooleanExtra("from_mynew", false);
        if (fromMyNew) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.privitor.qnzs.refresh_notify"));
        }
        headView = findViewById(R.id.topic_detail_head);
        backButton = (ImageButton) headView.findViewById(R.id.btn_back);
        moreButton = (ImageButton) headView.findViewById(R.id.img_rgt_more);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        titleView = (TextView) headView.findViewById(R.id.topic_title);
        nameView = (TextView) headView.findViewById(R.id.topic_name);
        contentView = (TextView) headView.findViewById(R.id.topic_content);
        praiseView = (TextView) headView.findViewById(R.id.topic_prise);
        discussView = (TextView) headView.findViewById(R.id.topic_talk);
        readView = (TextView) headView.findViewById(R.id.topic_read);
        collectView = (TextView) headView.findViewById(R.id.btn_collect);
        collectView.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_OK);
        okButton.setOnClickListener(this);
        okButton.setEnabled(false);
        collectView.setEnabled(false);
        okButton.setVisibility(View.VISIBLE);
        adapter = new PostAdapter2(this, posts);
        adapter.setOnPostClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecycler);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip re-measuring.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        //初始化显示为刷新状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted to a main-thread Handler, so it runs after onCreate returns and the views
                // exist; it shows the spinner and then loads page 1.
                refreshLayout.setRefreshing(true);
                onRefresh();
            }

        }, 100);

        // Two scroll listeners run together: this one handles paging and enabling refresh, and the
        // quick-return one below moves the post button.
        recyclerView.addOnScrollListener(scrollListener);
        // Add the quick return on scroll
        footerHeight = getResources().getDimensionPixelSize(R.dimen.footer_height);
        QuickReturnRecyclerViewOnScrollListener quickReturnAttacher = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
                .footer(okButton)
                .minFooterTranslation(footerHeight)
                .isSnappable(true)
                .build();
        recyclerView.addOnScrollListener(quickReturnAttacher);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_OK:
                // Only logged-in users reach the question form; it gets the topic title and id,
                // which are set because the button is enabled only in showTopic.
                if (Session.get(this).isLogin()) {

                    Intent intent = new Intent(this, QuizActivity_first.class);
                    intent.putExtra("type", "TYPE_PUBLISH_QUES");
                    intent.putExtra("tittle", topic.t_title);
                    intent.putExtra("from", "TopicDetail");
                    intent.putExtra("tid", detail.topic.get(0).t_id);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_rgt_more:
                moreClicked = true;
                // The share sheet is shown only to logged-in users; others are sent to the login
                // screen instead.
                if (Session.get(this).isLogin()) {
                    shareHelper.show();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.btn_collect:
                if (Session.get(this).isLogin()) {
                    // collectStatus is set because collectView is enabled only after showTopic;
                    // "0" sends a collect request, any other value a cancel request.
                    if ("0".equals(collectStatus)) {
                        sendCollect(Const.COLLECT);
                    } else {
                        sendCollect(Const.CANCEL_COLLECT);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic_recycle);

        shareHelper = new ShareHelper(this, savedInstanceState);
        account = Session.get(getApplicationContext());
        activity = this;
        //动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.delpost");
        filter.addAction("com.privitor.qnzs.topic_detail_refresh");
        filter.addAction("com.privitor.qnzs.newsub_refresh_delete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        moreClicked = false;
        // Unregisters with the same activity reference used to register, and moreClicked is reset
        // so the static flag does not outlive this screen.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver); // 解除注册
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar "more" item behaves like the header's more button: it sets moreClicked
        // and shows the share sheet only after login.
        switch (item.getItemId()) {
            case R.id.more:
                moreClicked = true;
                if (Session.get(this).isLogin()) {
                    shareHelper.show();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tracks the app bar position so the offset listener updates the toolbar only on transitions
     * between these three states.
     */
    private enum CollapseState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }
}
