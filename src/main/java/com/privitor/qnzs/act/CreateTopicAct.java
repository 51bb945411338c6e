/*
 * Lets a signed-in user write a topic title and body and post it. onCreate gives both fields an
 * emoji-dropping filter and live counters. The submit button runs onClick's checks, which call
 * createTopic only when the agreement box is ticked and both texts fit their limits. createTopic
 * posts the text as JSON with signed headers. On status 0 it reports success, broadcasts the
 * creation, opens the new topic's detail page and finishes.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.app.R;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.MyTextWatcher;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class CreateTopicAct extends BaseAct implements View.OnClickListener {
    private Activity activity;
    EditText titleInput;
    EditText contentInput;
    TextView titleNumView;
    TextView contentNumView;
    CheckBox agreeCheckBox;
    /**
     * These limits are shown in the counters and enforced only on submit in onClick. The fields
     * themselves accept longer text, because setFilters below installs just the emoji filter.
     */
    int titleMaxLength = 12;
    int contentMaxLength = 60;
    // 过滤输入中的 emoji 字符
    private final InputFilter[] emojiFilters = new InputFilter[] {new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start,
                int end, Spanned dest, int dstart, int dend)
        {
            // If any character of the inserted text matches, returning an empty string drops the
            // whole insertion, not only the matching character. Returning null keeps the input as
            // typed.
            Pattern emoji = Pattern
                    .compile(
                            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                            Pattern.UNICODE_CASE
                                    | Pattern.CASE_INSENSITIVE);
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find())
            {
                return "";
            }
            return null;
        };
    } };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        activity = this;
        TittleBarView tBar = new TittleBarView(this);
        tBar.setTxtTittleText(getString(R.string.create_topic)).setBtn_BackOnClickListener(null).setBtn_SubmitText(getString(R.string.plush))
                .setBtn_SubmitOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.title);
        contentInput = (EditText) findViewById(R.id.content);
        titleNumView = (TextView) findViewById(R.id.title_num);
        contentNumView = (TextView) findViewById(R.id.content_num);
        // setFilters replaces the field's whole filter array, so this filter is the only one
        // installed on either field.
        titleInput.setFilters(emojiFilters);
        contentInput.setFilters(emojiFilters);
        titleInput.addTextChangedListener(new MyTextWatcher(this, titleNumView, titleMaxLength));
        contentInput.addTextChangedListener(new MyTextWatcher(this, contentNumView, contentMaxLength));
        // The counters are set once here from the starting lengths, for example 0 of 12, because a
        // TextWatcher is only called on later edits.
        titleNumView.setText(getString(R.string.aply_input, titleInput.length(), titleMaxLength));
        contentNumView.setText(getString(R.string.aply_input, contentInput.length(), contentMaxLength));
        agreeCheckBox = (CheckBox) findViewById(R.id.instruction);
        // The agreement starts ticked. Clicking the box both toggles it and opens the terms page
        // through onClick.
        agreeCheckBox.setChecked(true);
        agreeCheckBox.setOnClickListener(this);
    }

    private void openTopicDetail(String topicId) {
        Intent it = new Intent(activity, TopicDetailAct.class);
        it.putExtra("id", topicId);
        startActivity(it);
    }

    public void createTopic() {
        String url = Const.CREATE_TOPIC_URL;
        // The same map is serialised as the JSON body and passed to the header signer, so any
        // field added here reaches both.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", session.getUid());
        params.put("title", titleInput.getText().toString());
        params.put("content", contentInput.getText().toString());
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postString().content(jsonParam).url(url).headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this).build().execute(new ResultCallback<MessageDao>() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
            }

            @Override
            public void onResponse(MessageDao response, int arg1) {
                handleResponse(response, arg1);
            }

            protected void handleResponse(MessageDao response, int id) {
                // Only status 0 counts as success. Any other status shows the failure toast and
                // leaves the screen open with the text intact.
                if (response.status == 0) {
                    ToastUtils.showToastShort(CreateTopicAct.this, "创建成功！");
                    // The result is set before finish so the caller receives RESULT_OK. The local
                    // broadcast lets other open screens react to the new topic.
                    setResult(RESULT_OK);
                    LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent("com.privitor.qnzs.create_topic"));
                    // The detail page is started with the id the server returned, before this
                    // activity finishes.
                    openTopicDetail(response.id);
                    activity.finish();
                } else {
                    ToastUtils.showToastShort(CreateTopicAct.this, "创建失败！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String title = titleInput.getText().toString();
                String content = contentInput.getText().toString();
                // The checks run in this order, and only the first failing one shows a toast. For
                // example, a 13-character title with the box ticked shows the title-length message
                // and nothing is sent.
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(activity, R.string.topic_contract, Toast.LENGTH_LONG).show();
                } else if (title.length() > titleMaxLength) {
                    Toast.makeText(activity, R.string.create_topic_title_length, Toast.LENGTH_SHORT).show();
                } else if (content.length() > contentMaxLength) {
                    Toast.makeText(activity, R.string.create_topic_descp_length, Toast.LENGTH_SHORT).show();
                } else {
                    createTopic();
                }
                break;
            case R.id.instruction:
                // This is reached by clicking the agreement box. It opens the terms in
                // YouthMessageDetailAct with the terms URL, a fixed title and a source marker.
                Intent itShip = new Intent(activity, YouthMessageDetailAct.class);
                itShip.putExtra("url", Const.TOPIC_TERMS_URL);
                itShip.putExtra("title", "青年之声话题条款");
                itShip.putExtra("from", "activity");
                startActivity(itShip);
                break;
        }
    }
}
