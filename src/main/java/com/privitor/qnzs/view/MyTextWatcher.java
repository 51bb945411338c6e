/*
 * Keeps a counter label showing the current text length against a limit, refreshed after every
 * edit through the aply_input string.
 */
package com.privitor.qnzs.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.privitor.qnzs.R;

/**
 * 显示输入框能够输入字数
 * 
 */
public class MyTextWatcher implements TextWatcher {
	TextView tv;
	int limit;
	Activity act;

	public MyTextWatcher(Activity act, TextView tv, int limit) {
		this.tv = tv;
		this.limit = limit;
		this.act=act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The limit is only shown; text longer than it is still accepted.
		tv.setText(act.getString(R.string.aply_input, s.length(), limit));
	}
}
