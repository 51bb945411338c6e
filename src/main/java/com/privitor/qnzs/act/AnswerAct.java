/*
 * Shows one answer, passed in as an AnswerBean extra, and lets the answer's author delete it.
 * initialView reads the bean and the title and fills the avatar, nickname, date, agree count and
 * content. A click on the delete button checks ownership, then showDialog asks for confirmation.
 * Its positive button calls postDel with the answer id. On a server status of 0, postDel shows a
 * toast, sets result code 1 and finishes the activity.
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
import android.widget.Button;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.AnswerBean;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.DateUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleImageView;
import com.privitor.qnzs.view.TittleBarView;

import java.util.HashMap;

public class AnswerAct extends BaseAct implements View.OnClickListener {
	private static final String TAG = "AnswerAct";

	private TextView ans_nick, ans_date, num_ans, ans_content;
	private Button ans_btn_del;
	private CircleImageView head_expert;
	/**
	 * Set once in initialView from the "answerBean" extra; the delete flow later reads a_uid and
	 * a_id from it.
	 */
	private AnswerBean bean;
	private String answerID;
	private String tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		initialView();
	}

	public void initialView() {
		Intent intent = getIntent();
		bean = (AnswerBean) intent.getSerializableExtra("answerBean");
		tittle = intent.getExtras().getString("tittle");

		new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(tittle);
		ans_nick = (TextView) this.findViewById(R.id.ans_nick);
		ans_date = (TextView) this.findViewById(R.id.ans_date);
		num_ans = (TextView) this.findViewById(R.id.num_ans);
		ans_content = (TextView) this.findViewById(R.id.ans_content);
		ans_btn_del = (Button) this.findViewById(R.id.ans_btn_del);
		ans_btn_del.setOnClickListener(this);

		head_expert = (CircleImageView) findViewById(R.id.head_expert);
		// The request is tagged with this activity. ic_launcher is shown while the avatar loads
		// and if loading fails.
		Picasso.with(this).load(bean.avatar).tag(this).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(head_expert);

		if (!TextUtils.isEmpty(bean.nickname)) {
			ans_nick.setText(bean.nickname);
		}
		// a_added is parsed as a long before formatting, so a non-numeric value throws
		// NumberFormatException here. Each empty field keeps the layout's default text.
		if (!TextUtils.isEmpty(bean.a_added)) {
			ans_date.setText(DateUtil.format_select(Long.parseLong(bean.a_added)));
		}
		if (!TextUtils.isEmpty(bean.a_agree)) {
			num_ans.setText(bean.a_agree);
		}
		if (!TextUtils.isEmpty(bean.a_content)) {
			ans_content.setText(bean.a_content);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ans_btn_del:
			// Only the author may delete: the global uID must equal the answer's a_uid. Anyone
			// else gets a toast and no dialog.
			if (MyApplication.uID.equals(bean.a_uid)) {
				showDialog(this, getString(R.string.option), getString(R.string.ques_del_confirm));
			} else {
				ToastUtils.showToastShort(this, getString(R.string.ask_del_notself));
			}
			break;
		}
	}

	/**
	 * Posts userID and answerID asynchronously to the delete URL. The parameter shadows the
	 * answerID field, which this method never reads.
	 */
	public void postDel(String answerID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.uID);
		params.put("answerID", answerID);
		OkHttpClientManager.postAsyn(Const.URL_ANSWER_DELETE, params, new OkHttpClientManager.ResultCallback<MessageDao>() {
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
				// Only status 0 counts as success. A null response or any other status is dropped
				// silently, and the screen stays open.
				if (response != null && response.status == 0) {
					ToastUtils.showToastShort(AnswerAct.this, getString(R.string.toast_success));
					// Result code 1 tells the starting activity that the answer was deleted.
					AnswerAct.this.setResult(1);
					finish();
				}
			}
		});
	}

	public void showDialog(Context context, String title, String info) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Sends the id of the answer shown on this screen, not the answerID field.
				postDel(bean.a_id);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		// A touch outside the dialog does not close it, so the user has to pick a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
