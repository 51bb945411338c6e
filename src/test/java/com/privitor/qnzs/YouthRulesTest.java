/*
 * Robolectric tests of the youth-online screens, run after Api.start has been called once for the
 * class and Api.demoUser before every test. Each test builds its activity afresh and waits with
 * Api.waitFor until the asynchronous load shows the row or page count it expects. Only then does
 * it read rows, the footer state, tab titles, toasts or button visibility. The row and tab helpers
 * come from ProgramJobsTest and YouthJobsTest; footer and viewer below read a list's footer and
 * open the picture viewer on two pictures.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.ProgramJobsTest.row;
import static com.privitor.qnzs.ProgramJobsTest.text;
import static com.privitor.qnzs.YouthJobsTest.channel;
import static com.privitor.qnzs.YouthJobsTest.titles;
import static com.privitor.qnzs.YouthJobsTest.youth;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privitor.qnzs.act.MoreNaviAct;
import com.privitor.qnzs.act.YouthOnlineAct;
import com.privitor.qnzs.entity.PhotoBean;
import com.privitor.qnzs.entity.PhotoListBean;
import com.privitor.qnzs.fragment.ChannelFragment;
import com.privitor.qnzs.photowall.ImagePagerActivity;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import me.next.tagview.NaviTagView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the youth-online jobs rest on: channel paging, the organisation's channels, the tag view, the picture viewer's buttons. */
@RunWith(RobolectricTestRunner.class)
public class YouthRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void resetUser() {
		Api.demoUser();
	}

	@Test
	public void aChannelLoadsItsPagesUntilTheLast() throws Exception {
		ViewPager pager = (ViewPager) youth().findViewById(R.id.mViewPager);
		ListView news = channel(pager, 0);
		// The first page fills ten rows, and the footer is then Idle, so the loadMore below is
		// expected to fetch the next page.
		Api.waitFor(() -> rows(news).size() == 10);
		assertEquals(LoadingFooter.State.Idle, footer(news));
		// The channel fragment is taken from the pager's adapter so that loadMore can be called
		// directly instead of by scrolling the list.
		ChannelFragment channel = (ChannelFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		channel.loadMore();
		Api.waitFor(() -> rows(news).size() == 11);
		assertEquals("网络文明倡议发布", text(row(news, 10), R.id.channel_title));
		// The second page adds just one row (10 + 1 = 11), and the footer then shows TheEnd.
		assertEquals(LoadingFooter.State.TheEnd, footer(news));
		channel.loadMore(); // past the last page nothing more is asked for
		Api.waitFor(() -> true);
		assertEquals(11, rows(news).size());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aSingleLineTagViewKeepsOneArrowAndOneMoreAndItsTextSize() throws Exception {
		YouthOnlineAct youth = youth();
		// Clicking "more columns" starts MoreNaviAct. The started intent is caught and the
		// activity is built from it, so the tag view has that activity as its context and NaviItem
		// has an enclosing instance.
		youth.findViewById(R.id.button_more_columns).performClick();
		Api.waitFor(() -> shadowOf(youth).peekNextStartedActivity() != null);
		MoreNaviAct more = Robolectric.buildActivity(MoreNaviAct.class, shadowOf(youth).getNextStartedActivity()).setup().get();
		// The view is built from attributes instead of a layout: one line, the right arrow shown,
		// 14sp text.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tcvSingleLine, "true")
				.addAttribute(R.attr.tcvShowRightImg, "true").addAttribute(R.attr.tcvTextSize, "14sp").build();
		NaviTagView tags = new NaviTagView(more, attrs);
		List<MoreNaviAct.NaviItem> items = new ArrayList<>();
		for (String name : new String[] {"要闻", "图说", "活动", "就业", "志愿", "公益"}) {
			// NaviItem is an inner class of MoreNaviAct, hence more.new. Each item takes the list
			// size before it is added as its id, so the ids run 0 to 5.
			items.add(more.new NaviItem(items.size(), name));
		}
		tags.setTags(items);
		// Three measure passes at an exact 200 px width with an open height check that measuring
		// again adds no further arrow or "more" child.
		for (int pass = 0; pass < 3; pass++) {
			tags.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		assertEquals(items.size() + 2, tags.getChildCount()); // the tags, the arrow and "more"
		assertEquals(28f, ((TextView) tags.getChildAt(0)).getTextSize(), 0.01f); // 14sp at density 2
	}

	@Test
	public void theTabsAreTheOrganisationsChannels() throws Exception {
		MyApplication.orgID = "2665"; // 海淀区 has no channels of its own: 北京市's
		assertEquals("[北京动态, 首都影像]", titles((ViewPager) youth().findViewById(R.id.mViewPager)).toString());
		MyApplication.orgID = null; // no organisation: the national channels
		YouthOnlineAct youth = youth();
		ViewPager pager = (ViewPager) youth.findViewById(R.id.mViewPager);
		assertEquals("[要闻, 图说, 活动, 就业创业]", titles(pager).toString());

		MyApplication.orgID = "2662"; // switching the organisation reloads the tabs and their contents
		LocalBroadcastManager.getInstance(youth).sendBroadcast(new Intent("com.privitor.qnzs.youth_navi_refresh"));
		// The reload is asynchronous, so the test waits for the pager to hold 2 pages before
		// reading the titles.
		Api.waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals("[北京动态, 首都影像]", titles(pager).toString());
		ListView news = channel(pager, 0);
		// The first channel is fetched again for the new organisation: its single row is the 2662
		// news, not the national list.
		Api.waitFor(() -> rows(news).size() == 1);
		assertEquals("北京青年夜校开课", text(row(news, 0), R.id.channel_title));
	}

	@Test
	public void aChannelListThatFailsSaysSo() throws Exception {
		// The address is saved and put back in finally, so a failed wait does not leave later
		// tests calling a port where nothing answers.
		String url = Const.CHANNEL_LIST;
		Const.CHANNEL_LIST = "http://127.0.0.1:1/channel/getList.php"; // nothing answers there
		try {
			Robolectric.buildActivity(YouthOnlineAct.class).setup();
			// The failure shows only as the toast text, so the test waits for that text to become
			// the latest toast.
			Api.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Const.CHANNEL_LIST = url;
		}
	}

	@Test
	public void thePictureViewerOffersDeleteOnlyToTheOwner() throws Exception {
		// The delete button stays invisible when logged out, when the owner is another id (10001),
		// or when the type is 201. The own case, type 0 with 42245, is checked instead through the
		// right text button and a delete that works.
		assertEquals(View.INVISIBLE, viewer(0, "42245").findViewById(R.id.imgbtn_del).getVisibility()); // logged out
		MyApplication.isLogin = true;
		assertEquals(View.INVISIBLE, viewer(0, "10001").findViewById(R.id.imgbtn_del).getVisibility());
		assertEquals(View.INVISIBLE, viewer(201, "42245").findViewById(R.id.imgbtn_del).getVisibility());
		ImagePagerActivity own = viewer(0, "42245");
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_rightbtn).getVisibility());
		// With type 200 the right image button is GONE, taken out of the layout, not just
		// INVISIBLE.
		assertEquals(View.GONE, viewer(200, "42245").findViewById(R.id.imgbtn_right).getVisibility());

		((ViewPager) own.findViewById(R.id.pager)).setCurrentItem(1);
		own.findViewById(R.id.imgbtn_del).performClick(); // hands back the picture shown
		assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
		// The index handed back is the page made current above, 1, not the first picture.
		assertEquals(1, shadowOf(own).getResultIntent().getIntExtra("index", -1));
	}

	/**
	 * The footer is taken as the adapter's last item, built with no view to reuse. The cast fails
	 * if the list ends in anything but a LoadingFooter.
	 */
	private static LoadingFooter.State footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return ((LoadingFooter) adapter.getView(adapter.getCount() - 1, null, list)).getState();
	}

	private static ImagePagerActivity viewer(int type, String owner) {
		// Two pictures give the pager a page 1 for the delete check to move to; their ids 0 and 1
		// follow their order.
		PhotoListBean photos = new PhotoListBean();
		photos.list.add(new PhotoBean(0, Const.BaseURL + "youth/pic/7101-1.png"));
		photos.list.add(new PhotoBean(1, Const.BaseURL + "youth/pic/7101-2.png"));
		// As the checks above show, type and userId decide which buttons appear; image_urls
		// carries the pictures.
		Intent intent = new Intent().putExtra("type", type).putExtra("userId", owner).putExtra("image_urls", photos);
		return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
	}
}
