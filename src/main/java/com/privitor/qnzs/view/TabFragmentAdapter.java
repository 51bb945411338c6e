/*
 * Base for the Fragment adapters behind the tab strip; subclasses supply the pages and titles.
 */
package com.privitor.qnzs.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 标签栏(PagerSlidingTabStrip)下ViewPager的Fragment适配器; 子类给出页面和标题
 */
public abstract class TabFragmentAdapter extends FragmentStatePagerAdapter {

	public TabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
