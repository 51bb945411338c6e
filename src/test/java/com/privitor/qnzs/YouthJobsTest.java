/*
 * Drives the youth online screens under Robolectric against the server Api.start brings up,
 * reusing the row, rows, click and text helpers from ProgramJobsTest. youth() builds the screen
 * and waits until its tab pager has pages; channel() then selects a page and waits for that tab's
 * fragment view to hold its list. A test follows a tap by taking the intent it started and
 * building the next activity from it, such as MoreNaviAct, MorePictureAct, ImagePagerActivity or
 * YouthMessageDetailAct, and then checks what that screen shows. The album, viewer and message
 * tests reach their screens through tab 0 (news) or tab 1 (picture albums).
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.ProgramJobsTest.click;
import static com.privitor.qnzs.ProgramJobsTest.row;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.ProgramJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalin.NineGridlayout;
import com.privitor.app.SoundAct;
import com.privitor.qnzs.act.MoreNaviAct;
import com.privitor.qnzs.act.MorePictureAct;
import com.privitor.qnzs.act.YouthMessageDetailAct;
import com.privitor.qnzs.act.YouthOnlineAct;
import com.privitor.qnzs.photowall.ImagePagerActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.next.tagview.NaviTagView;

/** Youth online: the channel tabs, a picture album, full-screen pictures, a message page, and SoundAct. */
@RunWith(RobolectricTestRunner.class)
public class YouthJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void resetUser() {
		Api.demoUser();
	}

	@Test
	public void youthOnlineShowsTheChannelsAndMoreChannelsSelectsATab() throws Exception {
		YouthOnlineAct youth = youth();
		ViewPager pager = (ViewPager) youth.findViewById(R.id.mViewPager);
		// The tab titles come from the server, in the order the pager shows them.
		assertEquals("[要闻, 图说, 活动, 就业创业]", titles(pager).toString());
		ListView news = channel(pager, 0);
		// The first channel's first page holds 10 rows.
		Api.waitFor(() -> rows(news).size() == 10);
		assertEquals("全国青年志愿服务月启动", text(row(news, 0), R.id.channel_title));

		youth.findViewById(R.id.button_more_columns).performClick();
		// The more-columns screen may start after a delay, so the test peeks until an intent is
		// queued before taking it.
		Api.waitFor(() -> shadowOf(youth).peekNextStartedActivity() != null);
		MoreNaviAct more = Robolectric.buildActivity(MoreNaviAct.class, shadowOf(youth).getNextStartedActivity()).setup().get();
		NaviTagView tags = (NaviTagView) more.findViewById(R.id.tagCloud);
		assertEquals("活动", ((TextView) tags.getChildAt(2)).getText().toString());
		tags.getChildAt(2).performClick(); // channel id 42 is the third tab
		Api.waitFor(() -> true);
		assertTrue(more.isFinishing());
		// Choosing a tag on MoreNaviAct closes it and switches the youth pager to that tab, index
		// 2.
		assertEquals(2, pager.getCurrentItem());
		ListView events = channel(pager, 2);
		Api.waitFor(() -> rows(events).size() == 2);
		assertEquals("周末徒步活动报名", text(row(events, 0), R.id.channel_title));
	}

	@Test
	public void albumShowsItsPicturesLikesOnceAndShares() throws Exception {
		YouthOnlineAct youth = youth();
		ListView albums = channel((ViewPager) youth.findViewById(R.id.mViewPager), 1);
		// The picture channel is tab 1, and its first page has 2 albums.
		Api.waitFor(() -> rows(albums).size() == 2);
		click(albums, 0);
		MorePictureAct album = Robolectric.buildActivity(MorePictureAct.class, shadowOf(youth).getNextStartedActivity()).setup().get();
		View screen = album.getWindow().getDecorView();
		ViewPager pictures = (ViewPager) album.findViewById(R.id.viewPager);
		// The album screen pages through all 4 pictures of the first album.
		assertEquals(4, pictures.getAdapter().getCount());
		// The counter starts at 1 and the total reads /4, so the line joins as "1 /4".
		assertEquals("图书馆前的樱花 1 /4", text(screen, R.id.title) + " " + text(screen, R.id.num) + " " + text(screen, R.id.sum));
		// Page index 2 shows a picture number of 3 because the counter is one-based.
		pictures.setCurrentItem(2);
		assertEquals("社团招新 3 社团招新现场人头攒动。", text(screen, R.id.title) + " " + text(screen, R.id.num) + " " + text(screen, R.id.pic_descp));

		album.findViewById(R.id.like_btn).performClick();
		Api.waitFor(() -> "9个点赞".equals(ShadowToast.getTextOfLatestToast()));
		// The toast count is recorded so the second like can be shown to add nothing.
		int toasts = ShadowToast.shownToastCount();
		album.findViewById(R.id.like_btn).performClick(); // the server refuses a second like: no new count
		// The wait ends once OkHttp has no running calls, meaning the refused like's reply has
		// already been handled.
		Api.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		Api.waitFor(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());

		album.findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_qq).performClick();
		// The test device has no QQ, so sharing fails with a toast and the dialog closes.
		assertEquals("分享失败：没有安装QQ", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
	}

	@Test
	public void nineGridOpensThePicturesFullScreen() throws Exception {
		YouthOnlineAct youth = youth();
		ListView albums = channel((ViewPager) youth.findViewById(R.id.mViewPager), 1);
		Api.waitFor(() -> rows(albums).size() == 2);
		// The first album's grid holds one thumbnail per picture, 4 in all.
		NineGridlayout grid = (NineGridlayout) row(albums, 0).findViewById(R.id.channel_grid);
		assertEquals(4, grid.getChildCount());
		// Tapping the third thumbnail opens the viewer at index 2, shown as "3/4".
		grid.getChildAt(2).performClick();
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(youth).getNextStartedActivity()).setup().get();
		View screen = viewer.getWindow().getDecorView();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/4", text(screen, R.id.tv_title_current) + text(screen, R.id.tv_title_totle));
		// The delete button stays hidden when the viewer is opened from the grid.
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.imgbtn_del).getVisibility());
		// instantiateItem returns the page's fragment; the wait holds until its ImageView has a
		// drawable, i.e. the picture has loaded.
		Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
		Api.waitFor(() -> shown.getView() != null && ((ImageView) shown.getView()).getDrawable() != null);

		// The left button finishes the viewer without setting a result, leaving RESULT_CANCELED.
		viewer.findViewById(R.id.imgbtn_left).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}

	@Test
	public void messagePageLoadsItsUrl() throws Exception {
		YouthOnlineAct youth = youth();
		ListView news = channel((ViewPager) youth.findViewById(R.id.mViewPager), 0);
		Api.waitFor(() -> rows(news).size() == 10);
		// The second news row opens YouthMessageDetailAct with the page address in its url extra.
		click(news, 1);
		Intent opened = shadowOf(youth).getNextStartedActivity();
		YouthMessageDetailAct page = Robolectric.buildActivity(YouthMessageDetailAct.class, opened).setup().get();
		String url = opened.getStringExtra("url");
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
		assertEquals("高校毕业生就业服务行动", text(page.getWindow().getDecorView(), R.id.naviBar));
		// Reading the URL directly checks that the server serves the text the WebView was pointed
		// at.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("招聘会、实习岗位和就业指导陆续推出。"));
		}
	}

	@Test
	public void soundActOpensItsLayout() {
		SoundAct sound = Robolectric.buildActivity(SoundAct.class).setup().get();
		assertTrue(sound.findViewById(R.id.sound).isShown());
	}

	// ---- helpers, also used by YouthRulesTest ----

	/** YouthOnlineAct with its channel tabs loaded. */
	static YouthOnlineAct youth() throws Exception {
		// The tabs come from the server, so the helper waits until the pager's adapter exists and
		// has pages.
		YouthOnlineAct youth = Robolectric.buildActivity(YouthOnlineAct.class).setup().get();
		ViewPager pager = (ViewPager) youth.findViewById(R.id.mViewPager);
		Api.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		return youth;
	}

	static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/** The list of the channel on page i of the tabs (ChannelFragment). */
	static ListView channel(ViewPager pager, int i) throws Exception {
		// Selecting the page first makes the pager bring up that tab's fragment; the wait then
		// holds until its view exists and the list can be found in it.
		pager.setCurrentItem(i);
		Fragment tab = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
		Api.waitFor(() -> tab.getView() != null);
		ListView list = (ListView) tab.getView().findViewById(R.id.listview);
		assertNotNull(list);
		return list;
	}
}
