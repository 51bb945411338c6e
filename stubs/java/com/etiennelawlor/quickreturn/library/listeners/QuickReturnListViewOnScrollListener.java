/*
 * Stand-in for com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener
 * of the QuickReturn library (com.github.lawloretienne:quickreturn), which is not served by Maven
 * Central. Written from the app's callers: while the list scrolls down, the footer slides down by
 * up to minFooterTranslation and the header up by up to -minHeaderTranslation; scrolling up brings
 * them back. A snappable listener moves them fully in or out when scrolling stops.
 */
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final QuickReturnViewType mQuickReturnViewType;
    private final View mHeader;
    private final int mMinHeaderTranslation;
    private final View mFooter;
    private final int mMinFooterTranslation;
    private final boolean mIsSnappable;

    private float mHeaderTranslation;
    private float mFooterTranslation;
    private int mPrevFirstVisibleItem = -1;
    private int mPrevTop;
    private int mPrevHeight;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        mQuickReturnViewType = builder.mQuickReturnViewType;
        mHeader = builder.mHeader;
        mMinHeaderTranslation = builder.mMinHeaderTranslation;
        mFooter = builder.mFooter;
        mMinFooterTranslation = builder.mMinFooterTranslation;
        mIsSnappable = builder.mIsSnappable;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || !mIsSnappable) {
            return;
        }
        if (movesHeader()) {
            mHeaderTranslation = mHeaderTranslation < mMinHeaderTranslation / 2f ? mMinHeaderTranslation : 0;
            mHeader.animate().translationY(mHeaderTranslation);
        }
        if (movesFooter()) {
            mFooterTranslation = mFooterTranslation > mMinFooterTranslation / 2f ? mMinFooterTranslation : 0;
            mFooter.animate().translationY(mFooterTranslation);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        int dy = 0;
        if (mPrevFirstVisibleItem == firstVisibleItem) {
            dy = mPrevTop - top;
        } else if (mPrevFirstVisibleItem >= 0 && firstVisibleItem > mPrevFirstVisibleItem) {
            // the previous first row has left the top
            dy = mPrevTop + mPrevHeight - top;
        } else if (mPrevFirstVisibleItem >= 0) {
            // a new row has come in at the top
            dy = mPrevTop - (top + first.getHeight());
        }
        mPrevFirstVisibleItem = firstVisibleItem;
        mPrevTop = top;
        mPrevHeight = first.getHeight();
        if (dy == 0) {
            return;
        }

        if (movesHeader()) {
            mHeaderTranslation = Math.max(mMinHeaderTranslation, Math.min(0, mHeaderTranslation - dy));
            mHeader.setTranslationY(mHeaderTranslation);
        }
        if (movesFooter()) {
            mFooterTranslation = Math.min(mMinFooterTranslation, Math.max(0, mFooterTranslation + dy));
            mFooter.setTranslationY(mFooterTranslation);
        }
    }

    private boolean movesHeader() {
        return mHeader != null && mQuickReturnViewType != QuickReturnViewType.FOOTER;
    }

    private boolean movesFooter() {
        return mFooter != null && mQuickReturnViewType != QuickReturnViewType.HEADER;
    }

    public static class Builder {
        private final QuickReturnViewType mQuickReturnViewType;
        private View mHeader;
        private int mMinHeaderTranslation;
        private View mFooter;
        private int mMinFooterTranslation;
        private boolean mIsSnappable;

        public Builder(QuickReturnViewType quickReturnViewType) {
            mQuickReturnViewType = quickReturnViewType;
        }

        public Builder header(View header) {
            mHeader = header;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            mMinHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public Builder footer(View footer) {
            mFooter = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            mMinFooterTranslation = minFooterTranslation;
            return this;
        }

        public Builder isSnappable(boolean isSnappable) {
            mIsSnappable = isSnappable;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}
