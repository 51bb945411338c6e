package com.privitor.qnzs.act;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类
 * The screens in act/ and view/ extend it; it gives them the support fragment manager.
 */
public class BaseAct extends AppCompatActivity {
	/** 日志的tag */
	protected String logTag = getClass().getSimpleName();
}
