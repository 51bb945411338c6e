/*
 * Tab bar for a ViewPager. setViewPager builds one TextView per adapter page inside the strip's
 * single LinearLayout child, and registers the strip as the pager's page listener. Scroll
 * callbacks store the page and fraction, scroll the strip to follow, and redraw; onDraw then
 * slides the indicator between neighbouring tabs using those two fields. Text colours follow the
 * Style only when apply runs: on rebuild, on page selection, or when a caller invokes it.
 */
package com.privitor.qnzs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitor.qnzs.R;

/**
 * ViewPager上方可横向滑动的标签栏: 每页一个标签(页面标题), 点标签翻到该页, 当前页标签下画指示条.
 * 颜色和尺寸取自布局的psts*属性.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** 标签文字的颜色: 当前页和其他页 */
	public static class Style {
		final int selectedColor, textColor;

		Style(int selectedColor, int textColor) {
			this.selectedColor = selectedColor;
			this.textColor = textColor;
		}
	}

	/** 选中的标签用指示条的颜色, 其余灰色 */
	public final Style defaultStyle;
	/**
	 * setStyle only replaces this field; the new colours show after apply().
	 */
	private Style style;
	private final LinearLayout tabs;
	private final Paint paint = new Paint();
	private final int indicatorColor, underlineColor, indicatorHeight, underlineHeight, tabPadding;
	private final boolean shouldExpand;
	private ViewPager pager;
	/**
	 * Page given by the latest onPageScrolled or onPageSelected call; both apply and onDraw index
	 * the tabs with it.
	 */
	private int position;
	/**
	 * Fraction from 0 to 1 of the way from position to the next page. It is reset to 0 on rebuild,
	 * so the indicator sits on a single tab.
	 */
	private float offset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to the strip's width when the tabs are narrower.
		// setWillNotDraw(false) is needed, or onDraw never runs for this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Default sizes are in dp scaled by density: at density 3, the indicator is 6 px, the
		// underline 3 px and the tab padding 36 px.
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, getResources().getColor(R.color.tittle_blue));
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, getResources().getColor(R.color.divider));
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (2 * dp));
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) dp);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (12 * dp));
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		a.recycle();
		defaultStyle = new Style(indicatorColor, getResources().getColor(R.color.title_expert_gray));
		style = defaultStyle;
	}

	public PagerSlidingTabStrip setStyle(Style style) {
		this.style = style;
		return this;
	}

	/** 按当前样式给标签上色 */
	public void apply() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? style.selectedColor : style.textColor);
		}
	}

	/** 按pager的适配器重建标签; 适配器换了以后再调用一次 */
	public void setViewPager(ViewPager pager) {
		// Registers only when the pager changes, so a second call after an adapter swap adds no
		// second listener.
		if (this.pager != pager) {
			pager.addOnPageChangeListener(this);
		}
		this.pager = pager;
		// Old tabs are dropped; the count and the titles always come from the adapter's current
		// state.
		tabs.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Each click listener needs its own final copy, because the loop variable changes and
			// cannot be captured.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(page);
				}
			});
			// With shouldExpand, each tab gets zero width and weight 1, so all tabs share the row
			// evenly. Otherwise each tab is as wide as its text plus padding.
			tabs.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Starts from the pager's current item, so the colours and the indicator are right before
		// any scroll callback.
		position = pager.getCurrentItem();
		offset = 0;
		apply();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position;
		offset = positionOffset;
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Keeps the moving point of the current tab centred. For a tab at left 400 and width
			// 100 in a 300-wide strip at offset 0.5, this gives 400 + 50 - 100 = 350.
			// HorizontalScrollView clamps the value to its scroll range.
			scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		// Only recolours; the indicator's position comes from onPageScrolled.
		apply();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the whole tab row, which may be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
		View tab = tabs.getChildAt(position);
		if (tab == null) {
			return;
		}
		// 指示条随翻页从当前标签移向下一个标签
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabs.getChildAt(position + 1);
		if (next != null && offset > 0) {
			// Linear interpolation: a tab at 0..100 with the next at 100..250, at offset 0.4,
			// gives left 40 and right 160.
			left += offset * (next.getLeft() - left);
			right += offset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
