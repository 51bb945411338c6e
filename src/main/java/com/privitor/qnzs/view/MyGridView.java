/*
 * GridView that measures tall enough to show every cell, for use inside another scrolling view.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在列表中的GridView,高度展开显示全部格子
 */
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the largest size a MeasureSpec's 30-bit size field holds.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
