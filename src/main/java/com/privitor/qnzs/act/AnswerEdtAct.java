/*
 * Text entry screen whose behaviour is chosen by the integer "type" extra. For type 1 it posts an
 * answer to question qid, with an anonymous flag, and closes only after the server reports
 * success. Types 2 to 5 close at once and return a result code equal to the type. Types 3, 4 and 5
 * also return both fields' text. loadData shows a cancellable progress dialog from onBefore and
 * closes it in onAfter and onError. The dialog field is shared with onDestroy, which closes it
 * there as well.
 */
package com.privitor.qnzs.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;

import java.util.HashMap;

public class AnswerEdtAct extends BaseAct implements View.OnClickListener {
	private static final String TAG = "AnswerEdtAct";

	private String edt_one_hint, edt_two_hint;
	private boolean isLoading;
	private String qid;
	private TextView num_ans, ans_content, ans_date, ans_nick;
	private String tittle = "";
	private EditText edt_ask, edt_two;
	private String anonymous, edt_ask_string = "";
	private RadioButton rab_ask;
	private View line_1px;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edt_answer);
		initialView();
	}

	/**
	 * Defaults to 0 when the extra is missing. Type 5 hides the anonymous option. Every type other
	 * than 1 and 5 also shows the second field, using hints from the extras.
	 */
	int type;

	public void initialView() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		qid = intent.getStringExtra("qid");
		tittle = intent.getStringExtra("tittle");
		new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(tittle).setBtn_SubmitText(getString(R.string.submit_txt)).setBtn_SubmitOnClickListener(this);

		edt_ask = (EditText) findViewById(R.id.edt_ask);
		edt_two = (EditText) findViewById(R.id.edt_two);
		rab_ask = (RadioButton) findViewById(R.id.rab_ask);
		line_1px = findViewById(R.id.line_1px);

		// Type 1 takes neither branch, so the anonymous radio button stays visible and the second
		// field keeps its layout visibility.
		if (type == 5) {
			rab_ask.setVisibility(View.GONE);
		} else if (type != 1) {
			edt_one_hint = intent.getStringExtra("edt_one_hint");
			edt_two_hint = intent.getStringExtra("edt_two_hint");
			line_1px.setVisibility(View.VISIBLE);
			rab_ask.setVisibility(View.GONE);
			edt_two.setVisibility(View.VISIBLE);

			edt_ask.setHint(edt_one_hint);
			edt_two.setHint(edt_two_hint);

		}

	}

	@Override
	public void onClick(View view) {

		// The intent is built for every click, but only types 3, 4 and 5 pass it back.
		Intent intent = new Intent();
		intent.putExtra("edt_one", edt_ask.getText().toString());
		intent.putExtra("edt_two", edt_two.getText().toString());

		switch (view.getId()) {

		case R.id.btn_submit:// 提交按钮
			if (type == 1) {
				submit();
				// Returning here skips finish(); onResponse closes the screen only on success.
				return;// 提交成功后才关闭
			} else if (type == 5) {
				setResult(5, intent);

			} else if (type == 3) {
				setResult(3, intent);
			} else if (type == 4) {
				setResult(4, intent);
			} else if (type == 2) {
				// Type 2 returns its result code with an empty intent, carrying no text.
				setResult(2, new Intent());
			}
			// A type outside 1 to 5 finishes without setResult, so the caller receives the default
			// RESULT_CANCELED.
			finish();
			break;
		}

	}

	public void submit() {
		// The flag is sent as the string "1" when the radio button is checked and "0" otherwise.
		if (rab_ask.isChecked()) {
			anonymous = "1";
		} else {
			anonymous = "0";
		}
		// Empty input shows a toast and sends no request.
		if (!TextUtils.isEmpty(edt_ask.getText().toString())) {
			edt_ask_string = edt_ask.getText().toString();
		} else {
			ToastUtils.showToastShort(this, getString(R.string.ask_edt_null));
			return;
		}
		loadData(qid, anonymous, edt_ask_string);
	}

	/**
	 * Created by showDialogs and closed in onAfter, onError and onDestroy. It stays null until a
	 * request has reached onBefore.
	 */
	AlertDialog dialog;

	/**
	 * Posts the answer to URL_ANSWER. The request also carries the global userID, orgID and
	 * myName.
	 */
	public void loadData(String questionID, String anonymous, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.uID);
		params.put("questionID", questionID);
		params.put("orgID", MyApplication.orgID);
		params.put("anonymous", anonymous);
		params.put("myName", MyApplication.myName);
		params.put("content", content);
		OkHttpClientManager.postAsyn(Const.URL_ANSWER, params, new OkHttpClientManager.ResultCallback<MessageDao>() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				isLoading = true;
				Log.i(TAG, "onStart");
				showDialogs(AnswerEdtAct.this, getString(R.string.option), "正在拼命提交...");
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isLoading = false;
				Log.i(TAG, "onAfter");
				if (dialog != null) {
					dialog.cancel();
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				Log.i(TAG, "onError");
				e.printStackTrace();
				if (dialog != null) {
					dialog.cancel();
				}
			}

			@Override
			public void onResponse(MessageDao response) {
				// Only status 0 closes the screen. On any other response onAfter still closes the
				// dialog, and the typed text stays for another try.
				if (response != null && response.status == 0) {
					ToastUtils.showToastShort(AnswerEdtAct.this, "成功~！");
					finish();
				}
			}
		});
	}

	public void showDialogs(Context context, String title, String info) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(info).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				OkHttpClientManager.cancelTag(this);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Closes the progress dialog and cancels pending requests.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is true only if a submit reached onBefore at least once.
		if (dialog != null) {
			dialog.cancel();
			OkHttpClientManager.cancelTag(this);
		}
	}

}
