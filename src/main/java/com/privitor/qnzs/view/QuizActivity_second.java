/*
 * Second step of asking or editing a question, where the user picks tags and publishes. It reads
 * the question fields from the launching extras, then builds a title bar whose submit button
 * routes to onClick. It fetches the server's tag list into the lower tag cloud. Taps on that cloud
 * add up to three tags to Tagset, which is mirrored in the upper cloud. On submit the chosen tags
 * are joined with '|' and sent either as a modification of an existing question or as a new
 * question through PostQuestionBiz.
 */
package com.privitor.qnzs.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.biz.impl.PostQuestionBiz;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.tag.TagList;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import me.next.tagview.TagCloudView;

/**
 * 提问->标签选择->发布
 */
public class QuizActivity_second extends BaseAct implements TagCloudView.OnTagClickListener, View.OnClickListener {
    /**
     * Names shown in the lower cloud, in the same order as passed to setTags, so onTagClick can
     * index it by position. Replaced wholesale only on a status-0 response; otherwise it stays the
     * initial empty list.
     */
    private ArrayList<String> tag = new ArrayList<>();
    private TagCloudView tagCloudView1;
    private TagCloudView tagCloudView2;
    
    private String title;
    private String description;
    private int anonymous;
    /**
     * Iterator shared by onClick and onTagClick; each loop takes a fresh one, so it is only
     * meaningful inside that loop.
     */
    private Iterator<String> it;
    /**
     * Rebuilt on every submit tap; null until the first one.
     */
    private String tagSelected;
    private String type;
    private String qid;
    private String TAG = "< 提问2 >";
    /**
     * Selected tags, capped at three by onTagClick. Being a HashSet, a repeated tap adds nothing,
     * and iteration order need not match tap order, so the upper cloud and the joined string may
     * list tags in any order.
     */
    private HashSet<String> Tagset = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_gettag);
        // Fills the question fields from the extras before the submit listener is attached in
        // setView.
        getData();
        setView();
    }

    private void setView() {
        LogUtil.i(TAG, "setView()");
        // A null back listener makes the back button finish this activity; submit taps arrive in
        // onClick below.
        new TittleBarView(this)
                .setBtn_BackOnClickListener(null)
                .setTxtTagText(getString(R.string.tag_txt))
                .setBtn_SubmitText(getString(R.string.publish_edt_ques))
                .setBtn_SubmitOnClickListener(this);
        tagCloudView1 = (TagCloudView) findViewById(R.id.tagCloud1);
        loadTag();
    }

    private void loadTag() {
        LogUtil.i(TAG, "loadTag()");
        OkHttpClientManager.getAsyn(Const.URL_Tag, new OkHttpClientManager.ResultCallback<TagList>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(TagList response) {
                // Only status 0 counts as success; any other status leaves tag untouched, so
                // onAfter shows whatever tag already holds.
                if (response.getStatus() == 0) {
                    tag = response.getList();
                }
            }

            @Override
            public void onAfter() {
                LogUtil.i(TAG, "tagText= " + tag);
                // The lower cloud is bound only here, after the request, so tag taps cannot arrive
                // before tag is set.
                tagCloudView2 = (TagCloudView) findViewById(R.id.tagCloud2);
                tagCloudView2.setTags(tag);
                tagCloudView2.setOnTagClickListener(QuizActivity_second.this);
                tagCloudView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(QuizActivity_second.this.getApplicationContext(), "TagView onClick", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    private void getData() {
        LogUtil.i(TAG, "getData()");
        // Bundle.getString returns null for a missing key, such as qid when publishing; getInt
        // returns 0 when anonymous is absent.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        description = bundle.getString("descp");
        anonymous = bundle.getInt("anonymous");
        type = bundle.getString("type");
        qid = bundle.getString("qid");
        LogUtil.i(TAG, "getData() end");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Example: selection {a, b} gives "|a|b|" (in set order); an empty selection gives
                // just "|".
                tagSelected = "|";
                it = Tagset.iterator();
                while (it.hasNext()) {
                    tagSelected = tagSelected + it.next() + "|";
                    LogUtil.i(TAG, "tagSelected" + tagSelected);
                }

                // type comes from the launching extras. Any value other than TYPE_EDT_QUES,
                // including none (the discover tab's ask button sends none), publishes.
                if (QuizActivity_first.TYPE_EDT_QUES.equals(type)) {
                    //修改问题二
                    post(qid, title, description, tagSelected);
                } else {
                    //提出问题二
                    postQuiz();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改问题
     */

    public void post(String questionID, String title, String description, String tags) {
        // Form parameters for the modify request; null values such as a missing qid are put in as
        // they are.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("questionID", questionID);
        params.put("title", title);
        params.put("description", description);
        params.put("tags", tags);

        OkHttpClientManager.postAsyn(Const.URL_QUESTION_MODIFY, params, new OkHttpClientManager.ResultCallback<MessageDao>() {


            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Log.i(TAG, "onStart");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.i(TAG, "onAfter");
            }

            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError");
                e.printStackTrace();

            }

            @Override
            public void onResponse(MessageDao response) {
                // Only status 0 is handled; other statuses and onError just log, and the screen
                // stays open.
                if (response.status == 0) {
                    ToastUtils.showToastShort(QuizActivity_second.this, getString(R.string.toast_success));
                    // Result code 1 lets the launching activity see that the edit went through
                    // before this screen closes.
                    setResult(1);
                    finish();
                }

            }

        });
    }

    /**
     * 发表问题
     */
    private void postQuiz() {
        LogUtil.i(TAG, "postQuiz");
        // Publishes with the user and organisation ids held in MyApplication and the anonymous
        // flag from the extras; unlike post, this method does not finish the activity itself.
        new PostQuestionBiz().question(QuizActivity_second.this, MyApplication.uID, MyApplication.orgID, title, description, tagSelected, anonymous);

    }

    @Override
    public void onTagClick(int position) {
        // The cap is checked before adding, so with two tags chosen a third is still accepted; the
        // next tap then shows the dialog. A repeated tap below the cap adds nothing but redraws
        // the upper cloud.
        if (Tagset.size() < 3) {
            ArrayList<String> list = new ArrayList<String>();
            Tagset.add(tag.get(position));
            it = Tagset.iterator();
            while (it.hasNext()) {//遍历出来的Tagset集合给list
                list.add(it.next());
            }
            LogUtil.i(TAG, "添加标签:" + list.toString());
            tagCloudView1.setTags(list);
            // 上方标签的位置不对应 tag 列表, 所以上方标签云不接点击
            tagCloudView1.setOnTagClickListener(null);
        } else {

            Tools.showDialog(QuizActivity_second.this, "温馨提示", "最多添加三个标签");
        }

    }
}
