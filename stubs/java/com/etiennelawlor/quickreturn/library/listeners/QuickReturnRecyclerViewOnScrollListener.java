/*
 * Stand-in for com.etiennelawlor.quickreturn.library.listeners.QuickReturnRecyclerViewOnScrollListener
 * of the QuickReturn library (com.github.lawloretienne:quickreturn), which is not served by Maven
 * Central. Written from the app's callers: while the RecyclerView scrolls down, the footer slides
 * down by up to minFooterTranslation; scrolling up brings it back. A snappable listener moves it
 * fully in or out when scrolling stops.
 */
package com.etiennelawlor.quickreturn.library.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

/**
 * This stub moves only a footer, so a HEADER or BOTH listener leaves any header in place, unlike
 * the QuickReturn library, whose RecyclerView builder also takes a header view and its minimum
 * translation.
 */
public class QuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private final QuickReturnViewType mQuickReturnViewType;
    private final View mFooter;
    private final int mMinFooterTranslation;
    private final boolean mIsSnappable;

    private float mFooterTranslation;

    private QuickReturnRecyclerViewOnScrollListener(Builder builder) {
        mQuickReturnViewType = builder.mQuickReturnViewType;
        mFooter = builder.mFooter;
        mMinFooterTranslation = builder.mMinFooterTranslation;
        mIsSnappable = builder.mIsSnappable;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !mIsSnappable || !movesFooter()) {
            return;
        }
        mFooterTranslation = mFooterTranslation > mMinFooterTranslation / 2f ? mMinFooterTranslation : 0;
        mFooter.animate().translationY(mFooterTranslation);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0 || !movesFooter()) {
            return;
        }
        mFooterTranslation = Math.min(mMinFooterTranslation, Math.max(0, mFooterTranslation + dy));
        mFooter.setTranslationY(mFooterTranslation);
    }

    private boolean movesFooter() {
        return mFooter != null && mQuickReturnViewType != QuickReturnViewType.HEADER;
    }

    public static class Builder {
        private final QuickReturnViewType mQuickReturnViewType;
        private View mFooter;
        private int mMinFooterTranslation;
        private boolean mIsSnappable;

        public Builder(QuickReturnViewType quickReturnViewType) {
            mQuickReturnViewType = quickReturnViewType;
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

        public QuickReturnRecyclerViewOnScrollListener build() {
            return new QuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
