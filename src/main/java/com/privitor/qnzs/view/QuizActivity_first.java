/*
 * Runs the first step of asking or editing a question. It fills the title and description from the
 * starting Intent, shows live character counters, and on the submit button packs the entries into
 * a Bundle for QuizActivity_second. It waits for that screen's result and closes itself when the
 * result code is FINISH_ACT, so both steps end together.
 */
package com.privitor.qnzs.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privitor.qnzs.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.util.LogUtil;

public class QuizActivity_first extends BaseAct implements View.OnClickListener {

	public static final String TYPE_EDT_QUES = "TYPE_EDT_QUES";
	public static final String TYPE_EDT_ASK = "TYPE_EDT_ASK";// 我要提问类型
	public static final String TYPE_PUBLISH_QUES = "TYPE_PUBLISH_QUES";// 发布问题
	private CheckBox check_anonymous;
	private Bundle bundle;
	private int anonymous = 0;
	private String tittle_string, descrip_string;
	private EditText ques_title, descrip;
	private TextView text_length_ques_title, text_length_descrip;
	private String type;
	private String tittle;
	private String TAG = "提问1";
	/**
	 * The counters show limits of 42 for the title and 200 for the description; the text itself is
	 * not cut.
	 */
	int tittle_limit = 42;
	int descrip_limit = 200;
	String qid;
	/**
	 * Serves both as the request code for QuizActivity_second and as the result code that closes
	 * this screen.
	 */
	public static final int FINISH_ACT = 1;

	public static QuizActivity_first instans = new QuizActivity_first();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()");
		setContentView(R.layout.activity_quiz);
		setView();

	}

	private void setView() {
		LogUtil.i(TAG, "setView()");
		// tittle_str and content prefill the fields and tittle labels the title bar; type and qid
		// are only kept to pass on.
		Intent intent = getIntent();
		String tittle_str = intent.getStringExtra("tittle_str");
		type = intent.getStringExtra("type");
		tittle = intent.getStringExtra("tittle");
		qid = intent.getStringExtra("qid");
		String content = intent.getStringExtra("content");
		TittleBarView tittleBar = new TittleBarView(this);
		tittleBar
				.setBtn_BackOnClickListener(null)
				.setTxtTittleText(tittle)
				.setBtn_SubmitText(getString(R.string.next_edt_ques))
				.setBtn_SubmitOnClickListener(this);

		check_anonymous = (CheckBox) findViewById(R.id.anony);
		ques_title = (EditText) findViewById(R.id.ques_title);
		descrip = (EditText) findViewById(R.id.descrip);
		text_length_ques_title = (TextView) findViewById(R.id.text_length_ques_title);
		text_length_descrip = (TextView) findViewById(R.id.text_length_descrip);

		ques_title.setText(tittle_str);
		descrip.setText(content);
		// The counters are set once here because the watchers added below fire only on later
		// edits.
		text_length_ques_title.setText(getString(R.string.aply_input,
				ques_title.length(), tittle_limit));
		text_length_descrip.setText(getString(R.string.aply_input,
				descrip.length(), descrip_limit));
		// Editing an existing question hides the anonymous choice, but getData still reads the
		// hidden box.
		if (TYPE_EDT_QUES.equals(type)) {
			check_anonymous.setVisibility(View.GONE);
		}
		ques_title.addTextChangedListener(new MyTextWatcher(this,
				text_length_ques_title, tittle_limit));
		descrip.addTextChangedListener(new MyTextWatcher(this,
				text_length_descrip, descrip_limit));

	}

	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "listener()");
		switch (v.getId()) {
		case R.id.btn_submit:
			getData();
			break;
		default:
			break;
		}

	}

	private void getData() {
		LogUtil.i(TAG, "getData()");
		// anonymous becomes 1 when checked and 2 otherwise, replacing its initial 0 before the
		// Bundle is built.
		if (check_anonymous.isChecked()) {
			anonymous = 1;
		} else {
			anonymous = 2;
		}
		tittle_string = ques_title.getText().toString();
		descrip_string = descrip.getText().toString();
		bundle = new Bundle();
		// The next screen gets the entries under the keys title, descp, anonymous, type and qid.
		bundle.putString("title", tittle_string);
		bundle.putString("descp", descrip_string);
		bundle.putInt("anonymous", anonymous);
		bundle.putString("type", type);
		bundle.putString("qid", qid);

		Intent intent = new Intent(this, QuizActivity_second.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, FINISH_ACT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared, so any result equal to 1 closes this screen. A cancel or
		// any other code leaves it open with the entries kept for another try.
		if (resultCode == FINISH_ACT) {
			finish();
		}
	}
}
