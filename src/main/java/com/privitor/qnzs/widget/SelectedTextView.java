/*
 * TextView whose fake-bold flag follows its selected state.
 */
package com.privitor.qnzs.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * 标签栏里的标签文字: 选中时加粗 (颜色随选中状态由ColorStateList变化)
 */
public class SelectedTextView extends TextView {

	public SelectedTextView(Context context) {
		super(context);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The paint flag is not view state, so invalidate is needed for the redraw.
		getPaint().setFakeBoldText(selected);
		invalidate();
	}
}
