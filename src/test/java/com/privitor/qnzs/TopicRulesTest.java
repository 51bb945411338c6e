/*
 * Covers the refusals behind the topic jobs, against the same server Api.start brings up. Before
 * each test the user fields are set directly and isLogin is turned on; one test then replaces uID
 * with a user the server does not know. Creating a topic is checked through the private submit
 * helper, which clears earlier toasts before each tap, so its result belongs to that tap only. The
 * share dialog is opened through TopicJobsTest.shareDialog.
 */
package com.privitor.qnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privitor.qnzs.act.CreateTopicAct;
import com.privitor.qnzs.act.MyCreateTopicAct;
import com.privitor.qnzs.act.MyTopicAct;
import com.privitor.qnzs.act.TopicDetailAct;
import com.privitor.qnzs.act.TopicSearchAct;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The rules the topic jobs rest on: what creating a topic refuses, an empty search, and refused lists. */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void resetUser() {
		// These fields are set directly rather than through Api.demoUser, and
		// myTopicListsTheServerRefusesSayTheRequestFailed overrides uID afterwards.
		MyApplication.uID = "42245";
		MyApplication.orgID = "2661";
		MyApplication.isLogin = true;
	}

	@Test
	public void createTopicRefusesWithoutAgreementTooLongTextsAndAnEmptyTitle() throws Exception {
		CreateTopicAct create = Robolectric.buildActivity(CreateTopicAct.class).setup().get();
		CheckBox agree = (CheckBox) create.findViewById(R.id.instruction);
		agree.performClick(); // unticked (and the terms shown)
		// With the agreement box unticked, submit stops at once with the contract toast.
		assertEquals(create.getString(R.string.topic_contract), submit(create, "好标题", "好内容"));
		agree.performClick();
		// A 13-character title is refused by the app before any request is made.
		assertEquals(create.getString(R.string.create_topic_title_length), submit(create, "一二三四五六七八九十一二三", "好内容"));
		// new String(new char[61]) gives 61 NUL characters, and replace turns them into 61 copies
		// of 字, one past the allowed content length.
		assertEquals(create.getString(R.string.create_topic_descp_length), submit(create, "好标题", new String(new char[61]).replace('\0', '字')));
		// the app lets an empty title through; the server refuses it
		submit(create, "", "没有标题的话题");
		// The refusal comes back from the server, so the test waits for its toast rather than
		// reading it at once.
		Api.waitFor(() -> "创建失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed create leaves the screen open.
		assertFalse(create.isFinishing());
		shadowOf(create).getNextStartedActivity(); // the terms page, shown at each tap of the box
		shadowOf(create).getNextStartedActivity();
		// Only the two terms pages were started; a failed create starts no detail screen.
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void aSearchWithNoTopicShowsTheTip() throws Exception {
		TopicSearchAct search = Robolectric.buildActivity(TopicSearchAct.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicSearchAct.class).putExtra("searchKey", "没有这样的话题")).setup().get();
		// An empty result shows the tips view as well as a toast.
		Api.waitFor(() -> search.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
		assertEquals("没有相关话题...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreAndReportBeforeTheFirstPageDoNothing() throws Exception {
		// The title and type extras are given directly, the same ones the my-topics screen passes
		// for the created group.
		MyCreateTopicAct ofKind = Robolectric.buildActivity(MyCreateTopicAct.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCreateTopicAct.class).putExtra("title", "我创建的话题").putExtra("type", "1")).setup().get();
		ofKind.loadMore(); // the first page is asked for 100 ms after the screen opens
		TopicDetailAct detail = Robolectric.buildActivity(TopicDetailAct.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicDetailAct.class).putExtra("id", "3002")).setup().get();
		// Reporting before the first page has arrived starts nothing, because no idling has run
		// the delayed request yet.
		TopicJobsTest.shareDialog(detail).findViewById(R.id.report).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void myTopicListsTheServerRefusesSayTheRequestFailed() throws Exception {
		// The server does not know this user, so both list requests are refused.
		MyApplication.uID = "no-such-user";
		MyTopicAct mine = Robolectric.buildActivity(MyTopicAct.class).setup().get();
		mine.onRefreshBegin((PtrFrameLayout) mine.findViewById(R.id.ptr_frame));
		Api.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));

		// Clearing toasts here keeps the next wait from matching the first screen's toast.
		ShadowToast.reset();
		MyCreateTopicAct ofKind = Robolectric.buildActivity(MyCreateTopicAct.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCreateTopicAct.class).putExtra("title", "我创建的话题").putExtra("type", "1")).setup().get();
		ofKind.onRefreshBegin((PtrFrameLayout) ofKind.findViewById(R.id.ptr_frame));
		Api.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		// Subtracting the footer row leaves zero: a refused request adds no topics.
		assertEquals(0, ((android.widget.ListView) ofKind.findViewById(R.id.listview)).getAdapter().getCount() - 1);
	}

	/** Fills in the topic, taps 发布 and returns the toast it shows at once (null if none). */
	private static String submit(CreateTopicAct create, String title, String content) {
		// With earlier toasts cleared, a null result means the tap raised no toast.
		ShadowToast.reset();
		((EditText) create.findViewById(R.id.title)).setText(title);
		((EditText) create.findViewById(R.id.content)).setText(content);
		create.findViewById(R.id.btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
