/*
 * Drives the question screens (discover feed, search, detail, answer, report, invite) in
 * Robolectric against the server that Api.start launches once per class. Each test first seeds
 * questions and answers directly through Api.post, then taps through real activities and checks
 * what they show, which screens they start and what the server holds afterwards. Screens talk to
 * the server off the main thread, so every step that waits on a reply goes through Api.waitFor or
 * whenChanged. Titles and keys carry System.nanoTime so rows left by earlier tests never match.
 * The viewer is user 42245; 10001 to 10004 act as other users.
 */
package com.privitor.qnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.privitor.qnzs.act.AnswerAct;
import com.privitor.qnzs.act.AnswerEdtAct;
import com.privitor.qnzs.act.InviteAct;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.QuesSearchAct;
import com.privitor.qnzs.act.ReportEdtAct;
import com.privitor.qnzs.entity.AnswerBean;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.index.Index_ques;
import com.privitor.qnzs.fragment.DiscoverFragment;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The question jobs (discover, search, detail, answer, report, invite) through their screens against the API server's stand-in, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	/**
	 * Started once for the whole class because every test talks to the same server and its data
	 * builds up across tests.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void signedOutDemoUser() {
		// Runs before every test so the ownership checks below always see the same viewer; answers
		// posted through the screens come back with a_uid 42245.
		Api.demoUser();
	}

	// ---- the jobs ----

	@Test
	public void discoverLoadsRefreshesAndPagesTheSelectedTab() throws Exception {
		// setup() runs the activity through create, start and resume, so the discover fragment is
		// attached and has sent its first feed request.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT);
		XListView lv = (XListView) discover.getView().findViewById(R.id.lv_content);
		// A page holds ten questions, so the first reply fills exactly ten rows.
		Api.waitFor(() -> rows(lv).getCount() == 10);
		List<String> latest = ids(lv);

		// The next page must be appended: the first ten ids keep their places, and the HashSet
		// size matching the row count shows no question came twice.
		whenChanged(lv, discover::loadMore);
		assertTrue(rows(lv).getCount() > 10);
		assertEquals(latest, ids(lv).subList(0, 10));
		assertEquals(rows(lv).getCount(), new HashSet<>(ids(lv)).size());

		// The featured page is read from the server before the tab switch so the comparison does
		// not depend on what the screen fetched; a pull-to-refresh on that tab must reload the
		// same featured page, not the latest one.
		List<String> featured = featured();
		whenChanged(lv, () -> discover.getView().findViewById(R.id.hot_question).performClick());
		assertEquals(featured, ids(lv));
		whenChanged(lv, () -> discover.onRefreshBegin((PtrFrameLayout) discover.getView().findViewById(R.id.ptr_frame)));
		assertEquals(featured, ids(lv));

		// A row view is built for the click; the opened detail must carry that row's q_id as "qid"
		// and q_uid as "uid".
		Index_ques row = (Index_ques) rows(lv).getItem(2);
		lv.performItemClick(rows(lv).getView(2, null, lv), 2, 2);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(QuesDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(row.getQ_id(), opened.getStringExtra("qid"));
		assertEquals(row.getQ_uid(), opened.getStringExtra("uid"));
	}

	@Test
	public void searchFindsQuestionsAndOpensOne() throws Exception {
		// The nanoTime suffix makes the key unique, so the search matches only the question made
		// on the next line.
		String key = "检索" + System.nanoTime();
		String qid = question("怎样" + key + "？", "10004");
		QuesSearchAct search = open(QuesSearchAct.class, new Intent().putExtra("searchKey", key));
		ListView lv = (ListView) search.findViewById(R.id.lsv_ques_search);
		Api.waitFor(() -> rows(lv).getCount() == 1);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("怎样" + key + "？", ((TextView) row.findViewById(R.id.titile)).getText().toString());

		lv.performItemClick(row, 0, 0);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(QuesDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(qid, opened.getStringExtra("qid"));

		// the question is gone: a pull to refresh empties the list and says so to the list view
		Api.post("question/delete.php", "userID", "10004", "questionID", qid);
		// lv.getCount() minus the footers equals the adapter count only if the list view was told
		// about the change as well.
		whenChanged(lv, () -> search.onRefreshBegin((PtrFrameLayout) search.findViewById(R.id.ptr_frame_ques)));
		assertEquals(0, rows(lv).getCount());
		assertEquals(rows(lv).getCount(), lv.getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void questionDetailPagesItsAnswersAndItsOwnerDeletesIt() throws Exception {
		String title = "分页的问题 " + System.nanoTime();
		String qid = question(title, "42245");
		// Eleven answers are one more than a page of ten, so the first load shows ten and loadMore
		// brings the eleventh.
		for (int i = 1; i <= 11; i++) {
			answer(qid, "10001", "第" + i + "个回答");
		}
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "42245"));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> rows(lv).getCount() == 10);
		assertEquals(title, headerText(lv, R.id.title));
		// The header shows the full answer count (11) even while only ten rows are loaded.
		assertEquals("11", headerText(lv, R.id.commentNum));
		whenChanged(lv, detail::loadMore);
		assertEquals(11, rows(lv).getCount());

		// Owner uid 42245 is the viewer, so delete asks for confirmation; the positive button
		// sends the delete and the screen finishes with result code 1.
		menu(detail, R.id.pop_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.waitFor(detail::isFinishing);
		assertEquals(1, shadowOf(detail).getResultCode());
		// getDetail reports status 1 for the deleted question; the refused delete further down
		// sees status 0 for one that still exists.
		assertEquals(1, Api.post("question/getDetail.php", "id", qid).get("status").getAsInt());
	}

	@Test
	public void answerIsPostedAndShowsInTheDetail() throws Exception {
		String qid = question("等回答的问题 " + System.nanoTime(), "10004");
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "10004"));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		// There are no answers yet, so the header title is what shows that the detail has loaded.
		Api.waitFor(() -> headerText(lv, R.id.title).startsWith("等回答的问题"));

		detail.findViewById(R.id.buttom_right).performClick();
		// The intent the detail started is used to build AnswerEdtAct, so the editor gets the
		// question id the detail gave it.
		AnswerEdtAct edit = Robolectric.buildActivity(AnswerEdtAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		String text = "先列个计划 " + System.nanoTime();
		((EditText) edit.findViewById(R.id.edt_ask)).setText(text);
		edit.findViewById(R.id.btn_submit).performClick();
		Api.waitFor(edit::isFinishing);

		// The new answer is only seen after a pull-to-refresh fetches the answer list again.
		whenChanged(lv, () -> detail.onRefreshBegin((PtrFrameLayout) detail.findViewById(R.id.ptr_frame)));
		assertEquals(1, rows(lv).getCount());
		AnswerBean posted = (AnswerBean) rows(lv).getItem(0);
		assertEquals(text, posted.a_content);
		assertEquals("42245", posted.a_uid);
	}

	@Test
	public void answerOpensFromTheDetailAndItsAuthorDeletesIt() throws Exception {
		String qid = question("有我回答的问题 " + System.nanoTime(), "10004");
		// The answer is written as the viewer, so its delete button is allowed to act.
		answer(qid, "42245", "我的回答");
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "10004"));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> rows(lv).getCount() == 1);

		rows(lv).getView(0, null, lv).performClick();
		// The for-result intent is kept so it can be handed back to the detail with the answer
		// screen's result at the end.
		Intent opened = shadowOf(detail).getNextStartedActivityForResult().intent;
		AnswerAct answer = Robolectric.buildActivity(AnswerAct.class, opened).setup().get();
		assertEquals("我的回答", ((TextView) answer.findViewById(R.id.ans_content)).getText().toString());

		answer.findViewById(R.id.ans_btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.waitFor(answer::isFinishing);
		assertEquals(1, shadowOf(answer).getResultCode());

		// Returning result code 1 makes the detail reload its answers, which no longer include the
		// deleted one.
		whenChanged(lv, () -> shadowOf(detail).receiveResult(opened, 1, null));
		assertEquals(0, rows(lv).getCount());
	}

	@Test
	public void reportsAQuestionAndAnAnswer() throws Exception {
		// The question belongs to 10004, not the viewer, so the report entry starts the report
		// screen instead of refusing.
		String qid = question("被举报的问题 " + System.nanoTime(), "10004");
		answer(qid, "10002", "被举报的回答");
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "10004"));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> rows(lv).getCount() > 0);

		menu(detail, R.id.pop_report);
		Intent question = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReportEdtAct.REPORT_TYPE_QUS, question.getIntExtra("type", 0));
		submitReport(question, "广告");

		// Each answer row has its own report link, which sends that row's a_id as "answerID".
		rows(lv).getView(0, null, lv).findViewById(R.id.txt_report).performClick();
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(((AnswerBean) rows(lv).getItem(0)).a_id, answer.getStringExtra("answerID"));
		submitReport(answer, "不实信息");
	}

	@Test
	public void invitesAnExpertOnlyOnce() throws Exception {
		// Owned by the viewer so the invite screen accepts the question id.
		String qid = question("想请律师看看 " + System.nanoTime(), "42245");
		InviteAct invite = searchExperts(qid, "律师");
		ListView lv = (ListView) invite.findViewById(R.id.listview);
		assertEquals("王律师", ((ExpertInfo) rows(lv).getItem(0)).getNickname());
		rows(lv).getView(0, null, lv).findViewById(R.id.img_awy).performClick();
		Api.waitFor(invite::isFinishing);
		assertEquals(invite.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());

		InviteAct again = searchExperts(qid, "律师");
		ListView same = (ListView) again.findViewById(R.id.listview);
		rows(same).getView(0, null, same).findViewById(R.id.img_awy).performClick();
		// The second invite of the same expert to the same question is answered with
		// invite_alredy, and the screen stays open.
		Api.waitFor(() -> again.getString(R.string.invite_alredy).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	// ---- the rules they rest on ----

	@Test
	public void onlyTheOwnerEditsOrDeletesAndOnlyOthersReport() throws Exception {
		// Question 1004 opened with uid 10004 belongs to someone else: edit and delete are refused
		// with toasts before any dialog appears.
		QuesDetailAct others = open(QuesDetailAct.class, new Intent().putExtra("qid", "1004").putExtra("uid", "10004"));
		menu(others, R.id.pop_edt);
		assertEquals(others.getString(R.string.ques_modify_notself), ShadowToast.getTextOfLatestToast());
		menu(others, R.id.pop_del);
		assertEquals(others.getString(R.string.ques_del_notself), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Question 1003 with uid 42245 is the viewer's own: report is refused and no screen
		// starts.
		QuesDetailAct mine = open(QuesDetailAct.class, new Intent().putExtra("qid", "1003").putExtra("uid", "42245"));
		menu(mine, R.id.pop_report);
		assertEquals(mine.getString(R.string.ques_report_self), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mine).getNextStartedActivity());

		// The AnswerBean is built here with another user's a_uid, so the delete is refused on the
		// screen without asking the server.
		AnswerBean someoneElses = new AnswerBean();
		someoneElses.a_id = "5004";
		someoneElses.a_uid = "10003";
		AnswerAct answer = open(AnswerAct.class, new Intent().putExtra("answerBean", someoneElses).putExtra("tittle", "t"));
		answer.findViewById(R.id.ans_btn_del).performClick();
		assertEquals(answer.getString(R.string.ask_del_notself), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheScreen() throws Exception {
		String qid = question("别人的问题 " + System.nanoTime(), "10004");
		// a caller that passes the viewer as the owner (the profile's answered tab does)
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "42245"));
		menu(detail, R.id.pop_del);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Wait for the confirm dialog to close, then sleep and wait again so a late reply that
		// would close the screen has had time to arrive before the checks.
		Api.waitFor(() -> !confirm.isShowing());
		Thread.sleep(300);
		Api.waitFor(() -> true);
		assertFalse(detail.isFinishing());
		// Status 0 shows the question still exists after the refused delete.
		assertEquals(0, Api.post("question/getDetail.php", "id", qid).get("status").getAsInt());
	}

	@Test
	public void aRefusedRefreshEmptiesTheShownAnswers() throws Exception {
		String qid = question("刷新时已删除的问题 " + System.nanoTime(), "10004");
		answer(qid, "10001", "旧回答");
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "10004"));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> rows(lv).getCount() == 1);
		// Deleting the question behind the screen's back makes the next answer-list request fail;
		// that refusal must clear the answer still shown.
		Api.post("question/delete.php", "userID", "10004", "questionID", qid);
		whenChanged(lv, () -> detail.onRefreshBegin((PtrFrameLayout) detail.findViewById(R.id.ptr_frame)));
		assertEquals(0, rows(lv).getCount());
	}

	@Test
	public void emptyAnswerOrReportIsRefused() throws Exception {
		// An empty answer is refused on the screen with ask_edt_null: no confirm dialog, nothing
		// sent, the editor stays open.
		AnswerEdtAct edit = open(AnswerEdtAct.class, new Intent().putExtra("type", 1).putExtra("qid", "1004").putExtra("tittle", "回答"));
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals(edit.getString(R.string.ask_edt_null), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(edit.isFinishing());

		// The report editor refuses an empty reason with the same toast.
		ReportEdtAct report = open(ReportEdtAct.class, new Intent().putExtra("questionID", "1004").putExtra("type", ReportEdtAct.REPORT_TYPE_QUS));
		report.findViewById(R.id.btn_submit).performClick();
		assertEquals(report.getString(R.string.ask_edt_null), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
	}

	@Test
	public void loadMoreStopsAtTheLastPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT);
		XListView feed = (XListView) discover.getView().findViewById(R.id.lv_content);
		Api.waitFor(() -> rows(feed).getCount() == 10);
		// The featured tab fits on one page, so one loadMore after it must reach the end.
		whenChanged(feed, () -> discover.getView().findViewById(R.id.hot_question).performClick());
		discover.loadMore();
		assertStaysAtTheEnd(feed, featured().size());

		String key = "一页" + System.nanoTime();
		// A unique key gives a search with exactly one result, again a single page.
		question(key, "10004");
		QuesSearchAct search = open(QuesSearchAct.class, new Intent().putExtra("searchKey", key));
		XListView found = (XListView) search.findViewById(R.id.lsv_ques_search);
		Api.waitFor(() -> rows(found).getCount() == 1);
		search.loadMore();
		assertStaysAtTheEnd(found, 1);

		String qid = question("两个回答的问题 " + System.nanoTime(), "42245");
		// Two answers fill less than a page, so loadMore on the detail must also hit the end.
		answer(qid, "10001", "一");
		answer(qid, "10003", "二");
		QuesDetailAct detail = open(QuesDetailAct.class, new Intent().putExtra("qid", qid).putExtra("uid", "42245"));
		XListView answers = (XListView) detail.findViewById(R.id.listview);
		Api.waitFor(() -> rows(answers).getCount() == 2);
		detail.loadMore();
		assertStaysAtTheEnd(answers, 2);
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// setClass makes the intent name the screen being built, as an intent started by another
		// screen would.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Waiting once after setup lets the screen's first request come back before the test looks
		// at it.
		Api.waitFor(() -> true);
		return activity;
	}

	/** The list's own adapter, inside the header and footer wrapper. */
	private static ListAdapter rows(ListView lv) {
		// Assumes the list wraps its adapter for headers or footers; a ListView without them would
		// give another adapter type and this cast would throw.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static List<String> ids(ListView lv) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			// Only valid on question lists, whose rows are Index_ques.
			ids.add(((Index_ques) rows(lv).getItem(i)).getQ_id());
		}
		return ids;
	}

	private static String headerText(ListView lv, int id) {
		// Position 0 of the full wrapped adapter is the list's header, built fresh here, so this
		// reads the header's current text.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
	}

	/** Runs the action and waits until the reply has changed the list's rows. */
	private static void whenChanged(ListView lv, Runnable action) throws Exception {
		// A one-element array lets the observer set the flag from inside the anonymous class.
		boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		// The observer is registered before the action runs so a reply that arrives quickly is not
		// missed; any onChanged counts, whether or not the rows differ.
		rows(lv).registerDataSetObserver(observer);
		action.run();
		Api.waitFor(() -> changed[0]);
		// Unregistered afterwards so later changes to the same adapter do not reach a stale flag.
		rows(lv).unregisterDataSetObserver(observer);
	}

	/** The footer says the end is reached, and no further page comes. */
	private static void assertStaysAtTheEnd(ListView lv, int count) throws Exception {
		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		// The footer is the last position of the wrapping adapter, after all rows.
		LoadingFooter footer = (LoadingFooter) all.getView(all.getCount() - 1, null, lv);
		assertEquals(LoadingFooter.State.TheEnd, footer.getState());
		// Sleeping and waiting again gives a late page time to arrive; the count must still be the
		// same.
		Thread.sleep(300);
		Api.waitFor(() -> true);
		assertEquals(count, rows(lv).getCount());
	}

	/** Taps an entry of QuesDetailAct's "more" menu, the popup window over the title bar. */
	private static void menu(QuesDetailAct detail, int entry) throws Exception {
		detail.findViewById(R.id.img_rgt_more).performClick();
		// The popup is the most recently added window, so it is the last view in the window list.
		ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		windows.get(windows.size() - 1).findViewById(entry).performClick();
		Api.waitFor(() -> true);
	}

	private static void submitReport(Intent intent, String reason) throws Exception {
		ReportEdtAct report = Robolectric.buildActivity(ReportEdtAct.class, intent).setup().get();
		((EditText) report.findViewById(R.id.edt_report)).setText(reason);
		report.findViewById(R.id.btn_submit).performClick();
		// A successful report closes the editor and shows toast_success.
		Api.waitFor(report::isFinishing);
		assertEquals(report.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
	}

	private static InviteAct searchExperts(String qid, String key) throws Exception {
		InviteAct invite = open(InviteAct.class, new Intent().putExtra("qid", qid));
		ListView lv = (ListView) invite.findViewById(R.id.listview);
		// More than one expert means the unfiltered list has loaded before the search narrows it.
		Api.waitFor(() -> rows(lv).getCount() > 1);
		EditText bar = (EditText) invite.findViewById(R.id.edt_searchview);
		bar.setText(key);
		whenChanged(lv, () -> bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
		// The key must narrow the expert list to one row.
		assertEquals(1, rows(lv).getCount());
		return invite;
	}

	/** The server's featured questions, newest first (one page). */
	private static List<String> featured() throws Exception {
		List<String> ids = new ArrayList<>();
		// getIndex.php with type 2 returns the featured questions under "questions".
		for (JsonElement q : Api.post("getIndex.php", "type", "2").getAsJsonArray("questions")) {
			ids.add(q.getAsJsonObject().get("q_id").getAsString());
		}
		return ids;
	}

	private static String question(String title, String uid) throws Exception {
		// The server returns the new question's id under "id"; the description is left empty.
		return Api.post("question/postQuestion.php", "userID", uid, "title", title, "description", "").get("id").getAsString();
	}

	private static void answer(String qid, String uid, String content) throws Exception {
		// The reply is ignored; callers check answers through the screens.
		Api.post("answer/postAnswer.php", "userID", uid, "questionID", qid, "content", content);
	}
}
