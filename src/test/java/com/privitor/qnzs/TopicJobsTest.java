/*
 * Drives the topic screens under Robolectric against the HTTP server that Api.start brings up.
 * Each test checks what a screen shows, which screen it starts with which extras, and which toast
 * it raises. Activities are built with Robolectric.buildActivity(...).setup(), and answers that
 * arrive from the server are awaited through Api.waitFor conditions. Tests that need a signed-in
 * user set MyApplication.isLogin themselves, often after first checking that the signed-out tap
 * leads to LoginActivity. The static helpers at the end are shared with TopicRulesTest; post and
 * get talk to the server directly, to seed data or to read a page body.
 */
package com.privitor.qnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privitor.qnzs.act.AboutAct;
import com.privitor.qnzs.act.CreateTopicAct;
import com.privitor.qnzs.act.MyCreateTopicAct;
import com.privitor.qnzs.act.MyTopicAct;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.ReportEdtAct;
import com.privitor.qnzs.act.TopicDetailAct;
import com.privitor.qnzs.act.TopicSearchAct;
import com.privitor.qnzs.act.YouthMessageDetailAct;
import com.privitor.qnzs.adapter.PostAdapter2;
import com.privitor.qnzs.entity.topic.MyCreateTopicBean;
import com.privitor.qnzs.entity.topic.MyTopicBean;
import com.privitor.qnzs.entity.topic.TopicBeanUpper;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The topic screens' jobs: detail, collect, report, posts, ask, share, search, create, my topics, about and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	/**
	 * Runs before every test, so each one begins with the user Api.demoUser sets up.
	 */
	@Before
	public void resetUser() {
		Api.demoUser();
	}

	@Test
	public void topicDetailShowsTheTopicAndPagesItsPosts() throws Exception {
		// detail returns only once the title is filled, so the first page of posts has already
		// been asked for.
		TopicDetailAct detail = detail("3001");
		assertEquals("青春成长问答", text(detail, R.id.topic_title));
		assertEquals("李老师", text(detail, R.id.topic_name));
		assertEquals("11讨论", text(detail, R.id.topic_talk));
		PostAdapter2 posts = posts(detail);
		// The adapter counts its footer as an item: 10 posts from the first page plus 1 footer
		// row.
		assertEquals(10 + 1, posts.getItemCount());
		assertEquals(detail.getString(R.string.loading_data), posts.getFooterText());
		// a fling to the bottom of the list asks for the next page
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mRecycler);
		// A scroll far larger than the list moves it to its end, which is what triggers the
		// next-page request.
		list.smoothScrollBy(0, 100000);
		// Idling the main looper inside the condition lets scroll and load callbacks run; the wait
		// ends when the second page adds one post, making 11 + 1 with the footer.
		Api.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return posts.getItemCount() == 11 + 1;
		});
	}

	@Test
	public void collectAndUncollectTheTopicAskForLoginFirst() throws Exception {
		TopicDetailAct detail = detail("3001");
		// While signed out, the collect button opens LoginActivity instead of calling the server.
		detail.findViewById(R.id.btn_collect).performClick();
		assertStarted(detail, com.privitor.qnzs.account.LoginActivity.class);

		MyApplication.isLogin = true;
		// The server keeps the collect state between runs, so the label may start either way;
		// other is the opposite label.
		String before = text(detail, R.id.btn_collect), other = before.equals("收藏") ? "已收藏" : "收藏";
		detail.findViewById(R.id.btn_collect).performClick();
		Api.waitFor(() -> text(detail, R.id.btn_collect).equals(other));
		// The toast depends on the direction of the change: collecting gives one text,
		// uncollecting the other.
		assertEquals(other.equals("已收藏") ? "收藏成功" : "已取消收藏", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_collect).performClick();
		// The second tap restores the starting state, so the topic ends as it began.
		Api.waitFor(() -> text(detail, R.id.btn_collect).equals(before));
		// the server keeps it: a fresh look at the topic shows the same state
		assertEquals(before, text(detail("3001"), R.id.btn_collect));
	}

	@Test
	public void reportTheTopicButNotOnesOwn() throws Exception {
		MyApplication.isLogin = true;
		// Topic 3003 belongs to the demo user (it appears in that user's created list below), so
		// reporting it is refused with a toast.
		TopicDetailAct own = detail("3003");
		shareDialog(own).findViewById(R.id.report).performClick();
		assertEquals("不能举报自己的问题", ShadowToast.getTextOfLatestToast());

		TopicDetailAct other = detail("3002");
		shareDialog(other).findViewById(R.id.report).performClick();
		// The report screen is started for a result, so it shows up in the for-result queue rather
		// than the plain started queue.
		Intent started = shadowOf(other).getNextStartedActivityForResult().intent;
		assertEquals(ReportEdtAct.class.getName(), started.getComponent().getClassName());
		assertEquals("3002", started.getStringExtra("questionID"));
		// Building ReportEdtAct from the captured intent gives it the questionID extra.
		ReportEdtAct report = Robolectric.buildActivity(ReportEdtAct.class, started).setup().get();
		((EditText) report.findViewById(R.id.edt_report)).setText("广告内容");
		report.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after the server accepts the report.
		Api.waitFor(report::isFinishing);
		assertEquals(report.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openAPostAndAskIntoTheTopic() throws Exception {
		TopicDetailAct detail = detail("3001");
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mRecycler);
		// Idling lays out the RecyclerView, so a view holder exists for position 0.
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent question = assertStarted(detail, QuesDetailAct.class);
		assertEquals("1012", question.getStringExtra("qid"));
		assertEquals("10004", question.getStringExtra("uid")); // the question's owner, not the viewer

		// Asking into the topic also requires sign-in; the first tap while signed out only opens
		// LoginActivity.
		detail.findViewById(R.id.btn_OK).performClick();
		assertStarted(detail, com.privitor.qnzs.account.LoginActivity.class);
		MyApplication.isLogin = true;
		detail.findViewById(R.id.btn_OK).performClick();
		Intent ask = assertStarted(detail, QuizActivity_first.class);
		assertEquals("3001", ask.getStringExtra("tid"));
		assertEquals("青春成长问答", ask.getStringExtra("tittle"));
		assertEquals("TopicDetail", ask.getStringExtra("from"));
	}

	@Test
	public void shareThroughTheShareDialogReportsWhatTheDeviceLacks() throws Exception {
		TopicDetailAct detail = detail("3001");
		// While signed out, the more button opens LoginActivity rather than the share dialog.
		detail.findViewById(R.id.img_rgt_more).performClick();
		assertStarted(detail, com.privitor.qnzs.account.LoginActivity.class);
		MyApplication.isLogin = true;
		int[] items = {R.id.share_wechat, R.id.share_qq, R.id.share_weibo};
		String[] outcomes = {"分享失败，请先安装微信", "分享失败：没有安装QQ", "分享失败，请先安装微博"};
		// The dialog is reopened on each pass because a share tap dismisses it; the test device
		// has none of the three apps, so each tap ends in its failure toast.
		for (int i = 0; i < items.length; i++) {
			Dialog dialog = shareDialog(detail);
			dialog.findViewById(items[i]).performClick();
			assertEquals(outcomes[i], ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void searchTopicsPageByPage() throws Exception {
		// Taking nanoTime modulo 100000 (e.g. S48213) keeps this run's titles from matching
		// earlier runs, so the search finds exactly the 11 topics seeded below.
		String key = "S" + System.nanoTime() % 100000;
		for (int i = 1; i <= 11; i++) {
			// Topics are created straight through the server as user 10004, so the search has two
			// pages to show: 10 rows, then 1.
			post(Const.CREATE_TOPIC_URL, "userID=10004&title=" + URLEncoder.encode(key + "话题" + i, "UTF-8") + "&content=" + URLEncoder.encode("分页用的话题", "UTF-8"));
		}
		TopicSearchAct search = Robolectric.buildActivity(TopicSearchAct.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicSearchAct.class).putExtra("searchKey", key)).setup().get();
		XListView list = (XListView) search.findViewById(R.id.lsv_ques_search);
		Api.waitFor(() -> topics(list).size() == 10);
		assertEquals(key, text(search, R.id.txt_tittle));
		// The first loadMore brings the 11th topic; the second finds nothing more, which sets the
		// footer to TheEnd.
		search.loadMore();
		Api.waitFor(() -> topics(list).size() == 11);
		search.loadMore();
		assertEquals(LoadingFooter.State.TheEnd, footer(list).getState());

		// performItemClick needs a row view, taken here from the adapter for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent opened = assertStarted(search, TopicDetailAct.class);
		// The detail screen receives the Tid of the row that was clicked.
		assertEquals(topics(list).get(0).Tid, opened.getStringExtra("id"));
	}

	@Test
	public void createATopicThatThenOpens() throws Exception {
		MyApplication.isLogin = true;
		CreateTopicAct create = Robolectric.buildActivity(CreateTopicAct.class).setup().get();
		// The title is made unique per run, so the check below can only match the topic just
		// created.
		String title = "新话题" + System.nanoTime() % 100000;
		((EditText) create.findViewById(R.id.title)).setText(title);
		((EditText) create.findViewById(R.id.content)).setText("大家来聊聊");
		create.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(create::isFinishing);
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
		// The activity sets RESULT_OK before finishing, and also starts the detail screen of the
		// new topic.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		Intent opened = assertStarted(create, TopicDetailAct.class);
		// The id extra comes from the create reply, so opening it proves the server stored the
		// topic.
		TopicDetailAct detail = detail(opened.getStringExtra("id"));
		assertEquals(title, text(detail, R.id.topic_title));
		assertEquals("demoUser", text(detail, R.id.topic_name));
	}

	@Test
	public void myTopicsGroupsAndTheTopicsOfAGroup() throws Exception {
		MyApplication.isLogin = true;
		MyTopicAct mine = Robolectric.buildActivity(MyTopicAct.class).setup().get();
		mine.onRefreshBegin((PtrFrameLayout) mine.findViewById(R.id.ptr_frame)); // what its autoRefresh leads to
		ListView groups = (ListView) mine.findViewById(R.id.listview);
		// More than 3 rows means the group list has arrived; rows 0 and 2 are read below.
		Api.waitFor(() -> groups.getAdapter().getCount() > 3);
		MyTopicBean created = (MyTopicBean) groups.getAdapter().getItem(0);
		assertEquals("我创建的话题", created.title);
		assertTrue(titles(created).contains("考研经验交流"));
		// Group 2 holds the topics the user has asked into, not ones they created.
		assertTrue(titles((MyTopicBean) groups.getAdapter().getItem(2)).contains("青春成长问答")); // asked into it
		// Tapping a group's header opens MyCreateTopicAct for that group's kind, with type "1" for
		// the created-topics group.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.layout_type).performClick();
		Intent kind = assertStarted(mine, MyCreateTopicAct.class);
		assertEquals("1", kind.getStringExtra("type"));
		// The submit button on the my-topics screen starts CreateTopicAct for a result.
		mine.findViewById(R.id.btn_submit).performClick();
		assertEquals(CreateTopicAct.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());

		MyCreateTopicAct ofKind = Robolectric.buildActivity(MyCreateTopicAct.class, kind).setup().get();
		ofKind.onRefreshBegin((PtrFrameLayout) ofKind.findViewById(R.id.ptr_frame));
		XListView list = (XListView) ofKind.findViewById(R.id.listview);
		// The list's count includes its footer row, so a count above 1 means at least one topic
		// has arrived.
		Api.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("我创建的话题", text(ofKind, R.id.txt_tittle));
		List<String> ids = new ArrayList<>();
		// The loop stops one short of the count to leave out the footer row.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) ids.add(((MyCreateTopicBean) list.getAdapter().getItem(i)).t_id);
		assertTrue(ids.contains("3003"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(ids.get(0), assertStarted(ofKind, TopicDetailAct.class).getStringExtra("id"));
	}

	@Test
	public void aboutAndTopicTermsPagesLoad() throws Exception {
		// With only a title extra, AboutAct loads Const.URL_ABOUT.
		AboutAct about = Robolectric.buildActivity(AboutAct.class, new Intent().putExtra("title", "关于我们")).setup().get();
		String aboutUrl = shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl();
		assertEquals(Const.URL_ABOUT, aboutUrl);
		// Fetching the page body checks that the server actually serves the URL the WebView was
		// given.
		assertTrue(get(aboutUrl).contains("关于我们"));

		CreateTopicAct create = Robolectric.buildActivity(CreateTopicAct.class).setup().get();
		// The instruction box opens the terms page in YouthMessageDetailAct; its url extra is then
		// passed to AboutAct, which loads it instead of the about page.
		create.findViewById(R.id.instruction).performClick();
		String termsUrl = assertStarted(create, YouthMessageDetailAct.class).getStringExtra("url");
		AboutAct terms = Robolectric.buildActivity(AboutAct.class, new Intent().putExtra("url", termsUrl)).setup().get();
		assertEquals(termsUrl, shadowOf((WebView) terms.findViewById(R.id.web_about)).getLastLoadedUrl());
		assertTrue(get(termsUrl).contains("话题条款"));
	}

	// ---- helpers, also used by TopicRulesTest ----

	/** TopicDetailAct on the topic, once its first page has come (it asks 100 ms after it opens). */
	static TopicDetailAct detail(String id) throws Exception {
		TopicDetailAct detail = Robolectric.buildActivity(TopicDetailAct.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicDetailAct.class).putExtra("id", id)).setup().get();
		// Advancing the paused main looper by 100 ms runs the delayed first request; the wait then
		// holds until the title is filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Api.waitFor(() -> text(detail, R.id.topic_title).length() > 0);
		return detail;
	}

	static PostAdapter2 posts(TopicDetailAct detail) {
		return (PostAdapter2) ((RecyclerView) detail.findViewById(R.id.mRecycler)).getAdapter();
	}

	/** Opens the share dialog from the "more" button. */
	static Dialog shareDialog(TopicDetailAct detail) {
		detail.findViewById(R.id.img_rgt_more).performClick();
		// The dialog opened by the click is the latest one Robolectric recorded; it must already
		// be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static Intent assertStarted(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so consecutive calls see
		// consecutive starts; a missing start fails assertNotNull.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static List<TopicBeanUpper> topics(ListView list) {
		List<TopicBeanUpper> rows = new ArrayList<>();
		// Footer views are subtracted so only data rows are cast: with 10 topics and 1 footer the
		// count is 11 and the loop reads 10.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) rows.add((TopicBeanUpper) list.getAdapter().getItem(i));
		return rows;
	}

	static LoadingFooter footer(ListView list) {
		// The footer is the adapter's last position.
		return (LoadingFooter) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static List<String> titles(MyTopicBean group) {
		List<String> titles = new ArrayList<>();
		for (com.privitor.qnzs.entity.topic.Model topic : group.lists) titles.add(topic.t_title);
		return titles;
	}

	/** Posts a form to the server's stand-in (to set up data) and returns its reply. */
	static String post(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the form as a request body, i.e. a POST.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The reply is read only after the body stream is closed by the try block.
		return read(http);
	}

	static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection http) throws Exception {
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, http.getResponseCode());
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole stream a single token; an empty body makes next()
			// throw.
			return in.useDelimiter("\\A").next();
		}
	}
}
