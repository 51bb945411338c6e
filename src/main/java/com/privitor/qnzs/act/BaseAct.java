/*
 * Base activity that fetches the logged-in Session from the application context during onCreate,
 * so session stays null until a subclass's call to super.onCreate returns; logTag is the runtime
 * subclass's simple name.
 */
package com.privitor.qnzs.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privitor.qnzs.Session;

/**
 * Activity基类
 * The screens in act/ and view/ extend it; it gives them the support fragment manager.
 */
public class BaseAct extends AppCompatActivity {
	/** 日志的tag */
	protected String logTag = getClass().getSimpleName();
	/** 当前登录的用户 */
	protected Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = Session.get(getApplicationContext());
	}
}
