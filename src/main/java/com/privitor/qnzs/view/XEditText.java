/*
 * EditText that reports a tap on its left compound drawable to a listener, instead of treating it
 * as text input.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 可以点击左侧图标的输入框(搜索栏里的搜索图标)
 */
public class XEditText extends EditText {

	public interface OnDrawableLeftListener {
		void onDrawableClick(View v);
	}

	private OnDrawableLeftListener onDrawableLeftListener;

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableLeftListener(OnDrawableLeftListener listener) {
		onDrawableLeftListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 0 is the left drawable. Only x is tested: with padding 10 and a 24 px icon, any
		// release with x up to 34 counts, whatever its y.
		Drawable left = getCompoundDrawables()[0];
		// 抬起的位置落在左侧图标上时算点击了图标
		if (event.getAction() == MotionEvent.ACTION_UP && left != null && onDrawableLeftListener != null
				&& event.getX() <= getPaddingLeft() + left.getBounds().width()) {
			onDrawableLeftListener.onDrawableClick(this);
			// Consuming the release keeps the field's own touch handling from running for it.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
