/*
 * ListView that owns its LoadingFooter and installs its own scroll listener in every constructor.
 * The caller drives the footer through setFooterViewState. Because loadMore fires on each
 * qualifying scroll event while the footer is Idle, the caller has to switch it to Loading when
 * work starts, and back to Idle, or to TheEnd, when the work is done.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 上拉加载更多的ListView
 * A LoadingFooter sits at the end of the list. When the user scrolls to the last row, loadMore()
 * is called, unless the list has no rows or the footer shows Loading or TheEnd. A scroll listener
 * set by a caller is called as well, so the end is still detected after it is replaced.
 */
public class XListView extends ListView {

	public interface OnLoadMoreListener {
		void loadMore();
	}

	private LoadingFooter footer;
	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	/**
	 * Last reported scroll state. While it is SCROLL_STATE_IDLE, which is also its initial 0,
	 * onScroll never starts loading, so layout passes without a user scroll do not trigger it.
	 */
	private int scrollState;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = new LoadingFooter(context);
		// Not selectable. Being added in init means getFooterViewsCount always includes it in the
		// row arithmetic below.
		addFooterView(footer, null, false);
		// Calls super directly, because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// 用户滑到最后一行时加载更多
				int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
				// Example: 1 header, 20 rows and the footer give total 22, rows 20 and lastRow 21.
				// First 15 with 6 visible gives 21, meaning the last data row, index 20, is on
				// screen, so loading starts.
				int lastRow = totalItemCount - getFooterViewsCount();
				if (scrollState != SCROLL_STATE_IDLE && rows > 0 && firstVisibleItem + visibleItemCount >= lastRow
						&& footer.getState() == LoadingFooter.State.Idle && onLoadMoreListener != null) {
					onLoadMoreListener.loadMore();
				}
			}
		});
	}

	/**
	 * The caller's listener is kept and called from the list's own one.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Null just stops forwarding; the loading check keeps working.
		onScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setFooterViewState(LoadingFooter.State state) {
		footer.setState(state);
	}
}
