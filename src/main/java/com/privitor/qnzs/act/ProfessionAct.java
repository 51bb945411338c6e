/*
 * Lists professional fields from the server and returns the user's pick to the calling screen. The
 * server sends a map from each field name to its sub-entries, and each map entry becomes one
 * ProfesstionBean. onCreate sets the title from the intent's "tittle" extra, binds the adapter to
 * list and loads the data once. The adapter is given handler, and a message whose obj is a String
 * ends this screen with result code 2, carrying that String under "professtion_two".
 */
package com.privitor.qnzs.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.R;
import com.privitor.qnzs.adapter.ProfesstionAdapter;
import com.privitor.qnzs.entity.ProfesstionBean;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.view.TittleBarView;
import com.privitor.qnzs.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 专业领域
 */
public class ProfessionAct extends BaseAct implements View.OnClickListener {

	private static String TAG = ProfessionAct.class.getSimpleName();
	private ArrayList<ProfesstionBean> list = new ArrayList<ProfesstionBean>();
	private XListView mListview;
	private ProfesstionAdapter professtionAdapter;
	private String tittle;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity;
	 * messages whose obj is not a String are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String) {
				String value = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("professtion_two", value);
				setResult(2, intent);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession);
		initialView();
		loadData();
	}

	public void initialView() {
		Intent intent = getIntent();
		// The intent must carry extras, or getExtras() returns null and this line throws.
		tittle = intent.getExtras().getString("tittle");
		new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(tittle);
		professtionAdapter = new ProfesstionAdapter(this, list, handler);
		mListview = (XListView) findViewById(R.id.mListview);
		mListview.setAdapter(professtionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * <加载数据>
	 */
	public void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request sends no parameters; the whole field map comes back in one response.
		OkHttpClientManager.postAsyn(Const.URL_BUSINESS, params, new OkHttpClientManager.ResultCallback<Map<String, ArrayList<String>>>() {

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
			public void onResponse(Map<String, ArrayList<String>> response) {
				Log.i(TAG, "onResponse");
				if (response != null) {
					ProfesstionBean bean;
					ArrayList<ProfesstionBean> beans = new ArrayList<ProfesstionBean>();
					Set<Map.Entry<String, ArrayList<String>>> entries = response.entrySet();
					Iterator<Map.Entry<String, ArrayList<String>>> iterator = entries.iterator();
					// Beans keep the map's iteration order, so the list order is whatever order
					// the parsed map yields.
					while (iterator.hasNext()) {
						bean = new ProfesstionBean();
						Map.Entry<String, ArrayList<String>> entry = iterator.next();
						bean.name = entry.getKey();
						bean.listString = entry.getValue();
						beans.add(bean);
					}
					addData(beans);
				}
			}
		});
	}

	/**
	 * <刷新数据>
	 * 
	 * @param response
	 */
	public void addData(ArrayList<ProfesstionBean> response) {
		// Each call appends to the list; loadData runs once per onCreate, so the list is filled
		// once.
		if (list != null) {
			list.addAll(response);
			professtionAdapter.notifyDataSetChanged();
		}
	}
}
