/*
 * Profile editing screen for the user in MyApplication.uID. On create it fetches that user's
 * details and fills each text view whose value is non-empty. Tapping the description, profession,
 * work or education row opens an editor activity for a result, using the matching TYPE_ constant
 * as the request code, and onActivityResult writes the returned extras back into the same views.
 * The submit button reads the six views as they stand and posts them to the update endpoint, so
 * the views are the only place edited values are kept between loading, editing and submitting.
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.R;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.dao.UserDao;
import com.privitor.qnzs.entity.login.User;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.CircleImageView;
import com.privitor.qnzs.view.TittleBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class InfoEdtAct extends BaseAct implements View.OnClickListener, Observer {
	private static final String TAG = "InfoEdtAct";
	private String tittle;
	private CircleImageView head_expert;// 头像
	private TextView info_edt_nick, info_edt_content;// 昵称，简介
	private TextView txt_profession, txt_profession_one, txt_profession_two,
			txt_work_one, txt_work_two, txt_edu_one, txt_edu_two, txt_work,
			txt_edu;
	private RelativeLayout layout_profession, layout_work, layout_edu;
	/**
	 * Values 2 to 5 serve both as the "type" extra telling the editor which form to show and as
	 * the request code that onActivityResult switches on.
	 */
	public static final int TYPE_ANSWER = 1;
	public static final int TYPE_EDT_INFO_PROFESSTION = 2;
	public static final int TYPE_EDT_INFO_WODK = 3;
	public static final int TYPE_EDT_INFO_EDU = 4;
	public static final int TYPE_EDT_INFO_DESCRIPTION = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_edt);
		initialView();
		loadData();
	}

	public void initialView() {
		// The submit button is bound to this activity; its presses arrive in onClick as
		// R.id.btn_submit.
		new TittleBarView(this).setBtn_BackOnClickListener(null)
				.setTxtTittleText(tittle)
				.setBtn_SubmitText(getString(R.string.submit_txt))
				.setBtn_SubmitOnClickListener(this);
		info_edt_nick = (TextView) findViewById(R.id.info_edt_nick);
		info_edt_content = (TextView) findViewById(R.id.info_edt_content);
		info_edt_content.setOnClickListener(this);
		txt_profession = (TextView) findViewById(R.id.txt_profession);
		txt_profession_two = (TextView) findViewById(R.id.txt_profession_two);
		txt_work_one = (TextView) findViewById(R.id.txt_work_one);
		txt_work_two = (TextView) findViewById(R.id.txt_work_two);
		txt_edu_one = (TextView) findViewById(R.id.txt_edu_one);
		txt_edu_two = (TextView) findViewById(R.id.txt_edu_two);
		txt_work = (TextView) findViewById(R.id.txt_work);
		txt_edu = (TextView) findViewById(R.id.txt_edu);
		head_expert = (CircleImageView) findViewById(R.id.head_info_edt);
		layout_profession = (RelativeLayout) findViewById(R.id.layout_profession);
		layout_work = (RelativeLayout) findViewById(R.id.layout_work);
		layout_edu = (RelativeLayout) findViewById(R.id.layout_edu);
		layout_profession.setOnClickListener(this);
		layout_work.setOnClickListener(this);
		layout_edu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_edt_content:
			// Description, work and education all use AnswerEdtAct, told apart by the type extra;
			// work and education also pass hints for its two input fields.
			Intent descriptionIntent = new Intent(InfoEdtAct.this, AnswerEdtAct.class);
			descriptionIntent.putExtra("tittle", getString(R.string.edt_self_info_change));
			descriptionIntent.putExtra("type", TYPE_EDT_INFO_DESCRIPTION);
			startActivityForResult(descriptionIntent, TYPE_EDT_INFO_DESCRIPTION);
			break;
		case R.id.layout_profession:
			// No type extra is passed here; the chosen value comes back under the
			// "professtion_two" key.
			Intent professionIntent = new Intent(InfoEdtAct.this, ProfessionAct.class);
			professionIntent.putExtra("tittle", getString(R.string.edt_self_info_change));
			startActivityForResult(professionIntent, TYPE_EDT_INFO_PROFESSTION);
			break;
		case R.id.layout_work:
			Intent workIntent = new Intent(InfoEdtAct.this, AnswerEdtAct.class);
			workIntent.putExtra("tittle", getString(R.string.edt_self_info_change));
			workIntent.putExtra("type", TYPE_EDT_INFO_WODK);
			workIntent.putExtra("edt_one_hint",
					getString(R.string.edt_hint_company));
			workIntent.putExtra("edt_two_hint", getString(R.string.edt_hint_job));
			startActivityForResult(workIntent, TYPE_EDT_INFO_WODK);
			break;
		case R.id.layout_edu:
			Intent eduIntent = new Intent(InfoEdtAct.this, AnswerEdtAct.class);
			eduIntent.putExtra("tittle", getString(R.string.edt_self_info_change));
			eduIntent.putExtra("type", TYPE_EDT_INFO_EDU);
			eduIntent.putExtra("edt_one_hint", getString(R.string.edt_hint_edu));
			eduIntent.putExtra("edt_two_hint",
					getString(R.string.edt_hint_profession));
			startActivityForResult(eduIntent, TYPE_EDT_INFO_EDU);
			break;
		case R.id.btn_submit:
			// Argument order follows post's signature, so the work views map to employment then
			// position and the education views to education then major, the same pairing addData
			// uses when filling them.
			post(getEdtString(info_edt_content),
					getEdtString(txt_profession_two),
					getEdtString(txt_work_one), getEdtString(txt_work_two),
					getEdtString(txt_edu_one), getEdtString(txt_edu_two));
			break;
		default:
			break;
		}

	}

	public void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// MyApplication.uID must already hold the signed-in user's id when this screen opens.
		params.put("userID", MyApplication.uID);
		OkHttpClientManager.postAsyn(Const.URL_USER_INFO, params,
				new OkHttpClientManager.ResultCallback<UserDao>() {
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
					public void onResponse(UserDao response) {
						// Status 0 is success; any other status, or a missing user, leaves the
						// views as the layout defined them.
						if (response != null && response.status == 0) {
							if (response.user != null) {
								addData(response.user);
							}
						}
					}
				});
	}

	public void addData(User user) {
		// An empty avatar is passed as null so Picasso shows the placeholder without a request;
		// the activity is the request tag.
		Picasso.with(this).load(TextUtils.isEmpty(user.getAvatar()) ? null : user.getAvatar()).tag(this)
				.error(R.drawable.ic_launcher)
				.placeholder(R.drawable.ic_launcher).into(head_expert);
		// Each view is only overwritten when the server value is non-empty, so blank fields keep
		// the layout's default text, which submit would then send.
		if (!TextUtils.isEmpty(user.getAlias())) {
			info_edt_nick.setText(user.getAlias());
		}
		if (!TextUtils.isEmpty(user.getDescription())) {
			info_edt_content.setText(user.getDescription());
		}
		if (!TextUtils.isEmpty(user.getBusiness())) {
			txt_profession_two.setText(user.getBusiness());
		}
		if (!TextUtils.isEmpty(user.getPosition())) {
			txt_work_two.setText(user.getPosition());
		}
		if (!TextUtils.isEmpty(user.getMajor())) {
			txt_edu_two.setText(user.getMajor());
		}
		if (!TextUtils.isEmpty(user.getEducation())) {
			txt_edu_one.setText(user.getEducation());
		}

		if (!TextUtils.isEmpty(user.getEmployment())) {
			txt_work_one.setText(user.getEmployment());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the editor finishes without a result intent, so the views keep their
		// current text.
		if (data != null) {
			if (requestCode == TYPE_EDT_INFO_WODK) {
				// For the two-field editors, "edt_one" holds the first field (company or school)
				// and "edt_two" the second (job or major).
				txt_work_one.setText(data.getExtras().getString("edt_one"));
				txt_work_two.setText(data.getExtras().getString("edt_two"));
			} else if (requestCode == TYPE_EDT_INFO_EDU) {
				txt_edu_one.setText(data.getExtras().getString("edt_one"));
				txt_edu_two.setText(data.getExtras().getString("edt_two"));
			} else if (requestCode == TYPE_EDT_INFO_PROFESSTION) {
				txt_profession_two.setText(data.getExtras().getString(
						"professtion_two"));
			} else if (requestCode == TYPE_EDT_INFO_DESCRIPTION) {
				info_edt_content.setText(data.getExtras().getString("edt_one"));
			}
		}
	}

	/**
	 * Sends all six fields together with userID, so every field is overwritten with what the views
	 * show; success only shows a toast and errors are only logged.
	 */
	public void post(String description, String business, String employment,
			String position, String education, String major) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.uID);
		params.put("description", description);
		params.put("business", business);
		params.put("employment", employment);
		params.put("position", position);
		params.put("education", education);
		params.put("major", major);
		OkHttpClientManager.postAsyn(Const.URL_USER_UPDATE, params,
				new OkHttpClientManager.ResultCallback<MessageDao>() {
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
						if (response != null && response.status == 0) {
							ToastUtils.showToastShort(InfoEdtAct.this, "成功");
						}
					}
				});
	}

	/**
	 * Returns the displayed text as a String, which is what gets posted for each field.
	 */
	public String getEdtString(TextView tv) {
		return tv.getText().toString();
	}

	@Override
	public void update(Observable observable, Object data) {
	}
}
