/*
 * Footer for XListView, inflated from loading_footer, holding a progress bar and a text. Its State
 * decides what is shown, and XListView reads that same State to decide whether it may ask for more
 * rows.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privitor.qnzs.R;

/**
 * 列表底部的加载View(XListView的footer)
 * Loading shows the progress bar and a text, TheEnd only the end text, Idle nothing.
 */
public class LoadingFooter extends FrameLayout {

	public enum State {
		Idle, Loading, TheEnd
	}

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Read by XListView, which only calls loadMore while this is Idle.
	 */
	private State state;

	public LoadingFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.loading_footer, this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textView = (TextView) findViewById(R.id.textView);
		// Starts as Idle, with both children hidden, before any list has asked for more.
		setState(State.Idle);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		// A null state throws here, because a switch on an enum calls ordinal() on it.
		switch (state) {
		case Loading:
			progressBar.setVisibility(VISIBLE);
			textView.setVisibility(VISIBLE);
			textView.setText("正在加载...");
			break;
		case TheEnd:
			progressBar.setVisibility(GONE);
			textView.setVisibility(VISIBLE);
			textView.setText("已经到底了");
			break;
		default:
			progressBar.setVisibility(GONE);
			textView.setVisibility(GONE);
			break;
		}
	}
}
