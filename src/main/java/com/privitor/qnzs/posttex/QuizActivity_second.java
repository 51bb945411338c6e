/*
 * Runs the second step of asking a question: the user picks one topic, then the question is sent.
 * onCreate builds the views and starts loading recommended topics, then reads the title,
 * description, anonymity flag, pictures, type and any preset tags from the intent. A topic can
 * come from four places: the recommended tag cloud, the list of interesting topics, a search that
 * opens SelectTopicAct, or the preset tags. Each choice replaces selectedTags with that single
 * tag, and tapping a selected tag removes it. On submit, the type chooses between publishQuestion
 * and askExpert. Every request sends its parameters as a body, carries headers signed from the
 * same parameters and is tagged with this activity.
 */
package com.privitor.qnzs.posttex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.qnzs.MyApplication;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.SelectTopicAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.dao.TagDao;
import com.privitor.qnzs.entity.RecommendTopicBean;
import com.privitor.qnzs.entity.topic.TopicBeanUpper;
import com.privitor.qnzs.entity.topic.TopicSearch;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ProgressUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.SearchView;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

import okhttp3.Call;
import okhttp3.Request;

public class QuizActivity_second extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnKeyEvents, PtrHandler, TagCloudView.OnTagClickListener {
    /**
     * These fields are filled from the intent extras in loadIntentData and are read when the
     * submit button is pressed.
     */
    private int anonymousFlag;
    private String topicId, title, description, type, questionId, inviteUid;
    /**
     * Holds the picture string to send. At submit, an empty string means no "images" parameter is
     * sent.
     */
    private String pictures = "";

    private TagCloudView selectedTagCloud;
    private TagCloudView recommendTagCloud;


    /**
     * Recommended tags in the same order as the second tag cloud, so a tap position in that cloud
     * indexes this list.
     */
    private ArrayList<TagDao> recommendTags = new ArrayList<>();
    private String logTag = "< 提问2 >";
    private XListView selectedListView;
    private QuizActivity_second.TopicAdapter topicAdapter;
    /**
     * The chosen topic or topics. Every selection path clears the list first, so only the first
     * entry's tagID is read at submit.
     */
    private ArrayList<TagDao> selectedTags = new ArrayList<>();
    ProgressDialog progressDialog;

    /**
     * pageNo is optional, and the key "pageNO" is added only when it is given. On status 0 the
     * returned topics go to SelectTopicAct under request code 5, and onActivityResult handles the
     * pick. Other statuses and errors do nothing visible.
     */
    private void searchTopics(String searchKey, String pageNo) {
        LogUtil.log(logTag, "searchTopics()");
        Map<String, String> params = new HashMap<>();
        params.put("searchKey", searchKey);
        if (pageNo != null) {
            params.put("pageNO", pageNo);
        }
        // The same params map is used both as the JSON body and as input to the signed headers, so
        // any key added after this point would be sent without being signed.
        String content = new Gson().toJson(params);
        Map<String, String> headers = RequestSigner.getInstance().buildHeaders("", params);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .url(Const.TOPIC_SEARCH)
                .content(content)
                .headers(headers);
        postStringBuilder.tag(this).build()
                .execute(new ResultCallback<TopicSearch>() {
                    @Override
                    public void onResponse(TopicSearch response, int id) {
                        if (response.getStatus() == 0) {
                            ArrayList<TopicBeanUpper> list = response.getResult();
                            Intent intent = new Intent(activity, SelectTopicAct.class);
                            intent.putExtra("list", list);
                            startActivityForResult(intent, 5);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }


                });


    }
    /**
     * True while the recommended topics are loading. It stops pull-to-refresh from starting a
     * second load.
     */
    private boolean isLoading = false;
    /**
     * Set in onCreate and used as the Context inside the network callbacks.
     */
    private Activity activity;
    /**
     * Stays null unless the intent carries "q_tags".
     */
    private String[] tagNames = null;
    private String tagsRaw;

    /**
     * tid and images are sent only when they are non-null; the user and organisation ids come from
     * the session and the application. The callback runs in this order: onBefore shows a progress
     * dialog the user cannot dismiss, onResponse handles the result, and onAfter closes the
     * dialog.
     */
    private void publishQuestion(String title, String description, String anonymousFlag, String tid, String images) {
        Map<String, String> params = new HashMap<>();
        if (tid != null) {
            params.put("tid", tid);
        }
        if (images != null) {
            params.put("images", images);
        }
        params.put("title", title);
        params.put("description", description);
        params.put("userID", Session.get(MyApplication.getMyApplication()).getUid());
        params.put("orgID", MyApplication.getOrgID());
        params.put("anonymous", anonymousFlag);

        String content = new Gson().toJson(params);
        Map<String, String> headers = RequestSigner.getInstance().buildHeaders("", params);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .content(content)
                .url(Const.QUESTION_POST).headers(headers);
        postStringBuilder.tag(this).build().execute(new ResultCallback<MessageDao>() {
            // Set only on a successful response, so onAfter knows whether to finish the activity.
            private boolean succeeded = false;

            @Override
            public void onResponse(MessageDao response, int id) {
                // On status 0 the server's message is shown if there is one, otherwise a default
                // success text. The result is set to RESULT_OK and a refresh broadcast is sent.
                // The question detail screen then opens with the id the server returned, before
                // onAfter finishes this activity.
                if (response.status == 0) {
                    if (response.result != null) {
                        ToastUtils.showToastShort(activity, response.result);
                    } else {
                        ToastUtils.showToastShort(activity, getString(R.string.toast_success));
                    }
                    setResult(RESULT_OK);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.privitor.qnzs.newsub_refresh"));
                    succeeded = true;
                    String questionId = response.id;

                    openQuestionDetail(questionId);
                } else {
                    ToastUtils.showToastShort(activity, "发帖失败, " + response.result);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                LogUtil.log(logTag, "onStart");
                progressDialog = ProgressUtil.createDialog(QuizActivity_second.this, "正在拼命发帖中....");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                LogUtil.log(logTag, "onAfter");
                // The dialog is closed even when the request failed. Only a successful post marks
                // the app as needing a refresh, sends the "post_quiz" broadcast and closes this
                // screen.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (succeeded) {
                    MyApplication.setNeedRefresh(true);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.privitor.qnzs.post_quiz"));
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log(logTag, "onError");
            }
        });

    }

    /**
     * Sends the question with the invited user id and the topic id, using the same endpoint as
     * publishQuestion. Unlike publishQuestion, tid and inviteUID are always put into the map.
     */
    private void askExpert(String topicId, String title, String description, String anonymousFlag, String inviteUid) {
        Map<String, String> params = new HashMap<>();
        params.put("orgID", MyApplication.getOrgID());
        params.put("title", title);
        params.put("description", description);
        params.put("userID", Session.get(this).getUid());
        params.put("inviteUID", inviteUid);
        params.put("tid", topicId);
        params.put("anonymous", anonymousFlag);

        String content = new Gson().toJson(params);
        Map<String, String> headers = RequestSigner.getInstance().buildHeaders("", params);

        PostStringBuilder postStringBuilder = OkHttpUtils.postString()
                .content(content)
                .url(Const.QUESTION_POST).headers(headers);
        postStringBuilder.tag(this).build().execute(new ResultCallback<MessageDao>() {
            @Override
            public void onResponse(MessageDao response, int id) {
                if (response.status == 0) {
                    if (response.result != null) {
                        ToastUtils.showToastShort(activity, response.result);
                    } else {
                        ToastUtils.showToastShort(QuizActivity_second.this, getString(R.string.toast_success));
                    }
                    // On success it sets result code 1 rather than RESULT_OK, which is -1, so a
                    // caller tells the two outcomes apart by that code. No progress dialog is
                    // shown for this request.
                    setResult(1);
                    MyApplication.setNeedRefresh(true);
                    finish();
                } else {
                    ToastUtils.showToastShort(QuizActivity_second.this, response.result);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                LogUtil.log(logTag, "onStart");
            }

            @Override
            public void onAfter(int id) {
                LogUtil.log(logTag, "onAfter");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.log(logTag, "onError");
            }
        });

    }

    /**
     * Opens the detail screen for the new question and passes the logged-in user's uid with the
     * question id.
     */
    private void openQuestionDetail(String qid) {
        Intent intent = new Intent(activity, QuesDetailAct.class);
        intent.putExtra("qid", qid);
        intent.putExtra("uid", Session.get(activity).getUid());
        startActivity(intent);
    }

    /**
     * The views are bound here, and selectedTagCloud must exist before loadIntentData fills it
     * from the preset tags.
     */
    private void initView() {
        LogUtil.log(logTag, "setView()");

        new TittleBarView(this)
                .setBtn_BackOnClickListener(null)
                .setTxtTittleText(getString(R.string.tag_txt))
                .setBtn_SubmitText(getString(R.string.publish_edt_ques))
                .setBtn_SubmitOnClickListener(this);

        new SearchView(this).sestHint("搜索话题").setOnEditorActionListener(this);

        selectedTagCloud = (TagCloudView) findViewById(R.id.tagCloud1);

        selectedTagCloud.setOnTagClickListener(tagRemoveListener);



                pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        pullRefreshLayout.setPtrHandler(this);

        selectedListView = (XListView) findViewById(R.id.selected);
        selectedListView.setOnItemClickListener(this);
        // The adapter holds interestingTopics itself rather than a copy, so refilling that list
        // and calling notifyDataSetChanged updates the list view.
        topicAdapter = new QuizActivity_second.TopicAdapter(interestingTopics);
        selectedListView.setAdapter(topicAdapter);

        loadRecommendTopics();
    }

    private String searchKeyword;
    private ArrayList<RecommendTopicBean.InterestingBean> interestingTopics = new ArrayList<>();
    private ArrayList<RecommendTopicBean.CommonpBean> commonTopics = new ArrayList<>();
    /**
     * Lists the interesting topics by title. The item's tag stores its TextView directly, and the
     * viewHolder field only carries that view within a single getView call.
     */
    class TopicAdapter extends BaseAdapter {
        private ArrayList<RecommendTopicBean.InterestingBean> topics;

        public TopicAdapter(ArrayList<RecommendTopicBean.InterestingBean> topics) {
            this.topics = topics;
        }

        public int getCount() {
            return topics.size();
        }

        public Object getItem(int position) {
            return topics.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String title = topics.get(position).getT_title();
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_single, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder.titleView);
            } else {
                viewHolder.titleView = (TextView) convertView.getTag();
            }
            viewHolder.titleView.setText(title);
            return convertView;
        }

        class ViewHolder {
            TextView titleView;

        }

        ViewHolder viewHolder;
    }

    /**
     * Reads the values passed from the first step of asking. "q_tags" is split on "|", and empty
     * parts are skipped. For example, "a||b" yields two tags, "a" and "b". Tags built here carry
     * only a name, with no tagID.
     */
    private void loadIntentData() {
        LogUtil.log(logTag, "getData()");
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        description = bundle.getString("descp");
        anonymousFlag = bundle.getInt("anonymous");

        pictures = bundle.getString("pics");
        type = bundle.getString("type");
        questionId = bundle.getString("qid");
        inviteUid = bundle.getString("inviteUID");

        tagsRaw = bundle.getString("q_tags");

        if (tagsRaw != null) {

            tagNames = splitTags(tagsRaw);
        }
        if (tagNames != null) {
            for (String tagN : tagNames) {
                if (!TextUtils.isEmpty(tagN)) {
                    TagDao tagDao = new TagDao();
                    tagDao.tagName = tagN;
                    selectedTags.add(tagDao);
                }
            }
            selectedTagCloud.setTagsForAddTag(selectedTags);
        }

        LogUtil.log(logTag, "getData() end");
    }

    private void loadRecommendTopics() {
        // No parameters are sent, but the headers are still signed over the empty map.
        LogUtil.log(logTag, "loadRecommend()");
        Map<String, String> params = new HashMap<>();


        Map<String, String> headers = RequestSigner.getInstance().buildHeaders("", params);

        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .url(Const.TOPIC_RECOMMEND)
                .headers(headers);

        postFormBuilder.tag(this).build().execute(new ResultCallback<RecommendTopicBean>() {
            @Override
            public void onResponse(RecommendTopicBean response, int id) {

                if (response.getStatus() == 0) {
                    List<RecommendTopicBean.InterestingBean> interestings = response.getInteresting();
                    List<RecommendTopicBean.CommonpBean> commons = response.getCommonp();
                    // Each list is replaced only when the response has entries, so an empty answer
                    // leaves the topics that were shown before.
                    if (!interestings.isEmpty()) {
                        interestingTopics.clear();
                        interestingTopics.addAll(interestings);
                        topicAdapter.notifyDataSetChanged();
                    }
                    if (!commons.isEmpty()) {
                        commonTopics.clear();
                        commonTopics.addAll(commons);

                        recommendTags.clear();
                        // Each common topic becomes a TagDao holding its id and title. The second
                        // tag cloud is bound and given this activity as its tap listener each time
                        // the data loads.
                        for (RecommendTopicBean.CommonpBean common : commons) {
                            TagDao tagDao = new TagDao(common.getT_id(), common.getT_title());
                            recommendTags.add(tagDao);
                        }
                        recommendTagCloud = (TagCloudView) findViewById(R.id.tagCloud2);

                        recommendTagCloud.setTagsForAddTag(recommendTags);
                        recommendTagCloud.setOnTagClickListener(QuizActivity_second.this);

                        recommendTagCloud.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }

                }

            }

            @Override
            public void onBefore(Request request, int id) {
                isLoading = true;
            }

            // onAfter clears the loading flag, ends the pull-to-refresh animation and resets the
            // list footer.
            @Override
            public void onAfter(int id) {
                isLoading = false;
                pullRefreshLayout.refreshComplete();
                selectedListView.setFooterViewState(LoadingFooter.State.Idle);

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });

    }

    /**
     * A tap on a recommended tag makes it the only selection and redraws the selected cloud.
     */
    @Override
    public void onTagClick(int position) {
        selectedTags.clear();
        selectedTags.add(recommendTags.get(position));
        selectedTagCloud.setTagsForAddTag(selectedTags);
    }

    /**
     * Called from the search box with its text, and starts a search for the first page.
     */
    @Override
    public void getEdtString(String keyword) {
        searchKeyword = keyword;
        searchTopics(keyword, null);
    }

    /**
     * A tap on a selected tag removes that tag by its position and redraws the cloud.
     */
    TagCloudView.OnTagClickListener tagRemoveListener = new TagCloudView.OnTagClickListener() {
        @Override
        public void onTagClick(int position) {
            selectedTags.remove(position);
            selectedTagCloud.setTagsForAddTag(selectedTags);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_selected_topic);
        activity = this;
        // initView must run before loadIntentData, because loadIntentData writes into
        // selectedTagCloud.
        initView();
        loadIntentData();
    }

    /**
     * The bar is escaped because split takes a regular expression, in which a bare "|" would split
     * between every character.
     */
    public String[] splitTags(String oldTag) {
        return oldTag.split("\\|");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the SelectTopicAct screen started by searchTopics. A tag with an empty
                // name leaves the selection unchanged but is still logged.
                case 5:
                    TagDao tag = (TagDao) data.getExtras().get("topicBean");
                    if (!"".equals(tag.tagName)) {
                        selectedTags.clear();
                        selectedTags.add(tag);
                        selectedTagCloud.setTagsForAddTag(selectedTags);
                    }
                    LogUtil.log("tagSelected", tag.tagName);
                    break;
                default:
                    break;
            }
        }
    }

    private PtrClassicFrameLayout pullRefreshLayout;

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Starts a reload only when none is running, and checkCanDoRefresh also blocks the pull
        // while loading.
        if (!isLoading) {

            loadRecommendTopics();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && !isLoading;
    }

    @Override
    public void onClick(View v) {

        String currentPosts;

        switch (v.getId()) {
            case R.id.btn_submit:
                // An empty picture string becomes null, so publishQuestion leaves out the "images"
                // key.
                if (this.pictures.equals("")) {
                    currentPosts = null;
                } else {
                    currentPosts = this.pictures;

                }
                String currentTopic = null;

                // With no topic selected currentTopic stays null, and publishQuestion then leaves
                // out "tid".
                if (!selectedTags.isEmpty()) {
                    currentTopic = selectedTags.get(0).tagID;

                    LogUtil.log(logTag, ">>>>>>>>>>>>>>>>> " + currentTopic + " <<<<<<<<<<<<<<<<<");
                    LogUtil.log(logTag, ">>>>>>>>>>>>>>>  "+currentPosts+" <<<<<<<<<<<<<<<<");
                }

                // The request depends on "type": an expert question is sent to the expert, any
                // other type but an edit (also none, as from the discover tab) is published.
                if ("TYPE_EDT_QUES".equals(this.type)) {

                } else if (!"TYPE_ASK_TO_EXPERT_QUES".equals(this.type)) {
                    // The int flag is turned into text by concatenation, so 1 is sent as "1".
                    publishQuestion(this.title, this.description, this.anonymousFlag + "", currentTopic, currentPosts);
                } else if ("TYPE_ASK_TO_EXPERT_QUES".equals(this.type)) {
                    askExpert(currentTopic, this.title, this.description, this.anonymousFlag + "", this.inviteUid);
                }


                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an interesting topic makes it the single selection. Its id and title are copied
        // into a new TagDao, so the tagID is available at submit.
        RecommendTopicBean.InterestingBean topic = (RecommendTopicBean.InterestingBean) parent.getAdapter().getItem(position);
        TagDao tagDao = new TagDao(topic.getT_id(), topic.getT_title());
        selectedTagCloud.setTagsForAddTag(new ArrayList<TagDao>());
        selectedTags.clear();
        selectedTags.add(tagDao);
        selectedTagCloud.setTagsForAddTag(selectedTags);
    }

    ArrayList<TagDao> candidateTags = new ArrayList<>();
    ArrayList<TagDao> pendingTags = new ArrayList<>();
}
