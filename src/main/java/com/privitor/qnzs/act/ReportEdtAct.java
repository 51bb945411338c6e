/*
 * Lets the user write a reason for reporting a question or an answer, then posts it. The type,
 * questionID and answerID come from the intent. The title bar's submit button calls submit, which
 * rejects empty text and otherwise passes the text to loadData. A status-0 reply shows a success
 * toast and closes the screen, while other replies and errors are only logged.
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;

import java.util.HashMap;

/**
 * 举报的输入界面
 */
public class ReportEdtAct extends BaseAct implements View.OnClickListener {
    private static final String TAG = "ReportEdtAct";
    private EditText edt_report;
    private String edt_string;
    private String questionID;
    private String answerID;
    /**
     * 举报类型,1:问题，2：回答
     */
    public static final int REPORT_TYPE_QUS = 1;
    public static final int REPORT_TYPE_ASK = 2;
    /**
     * Report type from the "type" extra. It is 0 when the extra is missing, and it is sent as a
     * string in the request.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initialView();
    }

    public void initialView() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // getStringExtra gives null for a missing extra. QuesDetailAct sends an empty answerID
        // when it reports a question.
        questionID = intent.getStringExtra("questionID");
        answerID = intent.getStringExtra("answerID");
        new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(getString(R.string.report_tittle))
                .setBtn_SubmitText(getString(R.string.submit_txt)).setBtn_SubmitOnClickListener(this);
        edt_report = (EditText) findViewById(R.id.edt_report);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }

    }

    public void submit() {
        // Only emptiness is checked, so text made only of spaces is still submitted.
        if (!TextUtils.isEmpty(edt_report.getText().toString())) {
            edt_string = edt_report.getText().toString();
            loadData(questionID, answerID, edt_string);
        } else {
            ToastUtils.showToastShort(this, getString(R.string.ask_edt_null));
            return;
        }
    }

    public void loadData(String questionID, String answerID, String content) {
        // The endpoint is BaseURL followed by postReport.
        String url = Const.BaseURL + Const.postReport;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("myUserID", MyApplication.uID);
        // myName is always sent empty; the reporter is identified by MyApplication.uID.
        params.put("myName", "");
        params.put("type", type + "");
        params.put("questionID", questionID);
        params.put("answerID", answerID);
        params.put("reason", content);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<MessageDao>() {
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
                // Only status 0 closes the screen. Any other status leaves the typed text in place
                // for another try.
                if (response != null && response.status == 0) {
                    ToastUtils.showToastShort(ReportEdtAct.this, getString(R.string.toast_success));
                    finish();
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests filed under this activity's tag when the screen is destroyed.
        OkHttpClientManager.cancelTag(this);
    }
}
