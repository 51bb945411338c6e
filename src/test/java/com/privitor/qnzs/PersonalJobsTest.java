/*
 * Drives the personal-area screens end to end under Robolectric against the shared ApiServer. Each
 * test opens a screen, waits with Api.waitFor for the server's reply to fill its list, then clicks
 * rows or buttons and checks the started Intent, toast, dialog or result code. The server's data
 * persists across tests, so several tests create their own records with nanoTime-suffixed titles,
 * or find rows by id instead of by fixed position. The static helpers at the bottom are also used
 * by PersonalRulesTest; row, rows, click and text come from ProgramJobsTest.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.ProgramJobsTest.click;
import static com.privitor.qnzs.ProgramJobsTest.row;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.ProgramJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privitor.qnzs.account.LoginActivity;
import com.privitor.qnzs.act.ChatListAct;
import com.privitor.qnzs.act.ExpertAct;
import com.privitor.qnzs.act.ExpertDetailAct;
import com.privitor.qnzs.act.ExpertSearchAct;
import com.privitor.qnzs.act.FirstSwitchAct;
import com.privitor.qnzs.act.InviteDetialAct;
import com.privitor.qnzs.act.MyCollectAct;
import com.privitor.qnzs.act.MyFocusAct;
import com.privitor.qnzs.act.MyFreindAct;
import com.privitor.qnzs.act.MyInviteAct;
import com.privitor.qnzs.act.MyNewsAct;
import com.privitor.qnzs.act.MyPostAct;
import com.privitor.qnzs.act.OrgSwitchAct;
import com.privitor.qnzs.act.PermissionsActivity;
import com.privitor.qnzs.act.QuesDetailAct;
import com.privitor.qnzs.act.SettingActivity;
import com.privitor.qnzs.act.TopicDetailAct;
import com.privitor.qnzs.entity.InviteBean;
import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.entity.expert.ExpertInfo;
import com.privitor.qnzs.entity.organ.Organ;
import com.privitor.qnzs.entity.topic.ChatDetialBean;
import com.privitor.qnzs.entity.topic.ChatListBean;
import com.privitor.qnzs.entity.topic.CollectBean;
import com.privitor.qnzs.entity.topic.HumanBean;
import com.privitor.qnzs.posttex.QuizActivity_first;
import com.privitor.qnzs.service.DownLoadService;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.view.LoadingFooter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the personal area through their screens against the API server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * Api.start ignores repeat calls, so each test class can call it without starting a second
	 * server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void demoUser() {
		Api.demoUser();
	}

	@Test
	public void myQuestionsComePageByPageAndOpen() throws Exception {
		// Posts questions until the server counts at least two for the demo user with type 1. The
		// nanoTime suffix keeps each title different across loops and runs.
		while (Api.post("user/getDetail.php", "userID", "42245", "myUserID", "42245", "type", "1").get("total").getAsInt() < 2) {
			Api.post("question/postQuestion.php", "userID", "42245", "title", "我的问答翻页 " + System.nanoTime());
		}
		MyPostAct posts = refreshed(MyPostAct.class, new Intent());
		assertEquals("我的问答", shown(posts, R.id.txt_tittle));
		ListView list = posts.findViewById(R.id.listview);
		// The first page must hold exactly 10 rows, so after loadMore the row at index 10 is the
		// first row of page two.
		Api.waitFor(() -> rows(list).size() == 10);
		posts.loadMore();
		Api.waitFor(() -> rows(list).size() > 10);

		click(list, 10);
		Intent detail = started(posts, QuesDetailAct.class);
		// The detail screen gets the clicked row's q_id as qid and the asking user as uid.
		assertEquals(((QuestionBean) rows(list).get(10)).q_id, detail.getStringExtra("qid"));
		assertEquals("42245", detail.getStringExtra("uid"));
	}

	@Test
	public void collectsAndFootprintsOpenTheirItemsAndAGoneOneShowsItsMessage() throws Exception {
		// With type 1 the screen lists collections; with no type, as further down, it lists
		// footprints.
		MyCollectAct collects = refreshed(MyCollectAct.class, new Intent().putExtra("type", 1));
		assertEquals("我的收藏", shown(collects, R.id.txt_tittle));
		ListView list = collects.findViewById(R.id.listview);
		// Waits for a known id rather than a row count, since rows are matched through
		// CollectBean.resourceID.
		Api.waitFor(() -> ids(list).contains("1999"));

		click(list, ids(list).indexOf("1002")); // a question of 10004's: its owner goes along
		Intent question = started(collects, QuesDetailAct.class);
		assertEquals("1002", question.getStringExtra("qid"));
		assertEquals("10004", question.getStringExtra("uid"));
		// Item 1999's question no longer exists: the click shows a toast, starts no screen, and
		// replaces the row's title with the same message.
		click(list, ids(list).indexOf("1999"));
		assertEquals("该问题已被删除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(collects).getNextStartedActivity());
		assertEquals("该问题已被删除", text(row(list, ids(list).indexOf("1999")), R.id.expert_item_tittle));

		// This runs before the footprint screen opens, which is why 3003 must be the first
		// footprint.
		Api.post("topic/getDetail.php", "id", "3003", "userID", "42245"); // reading a topic leaves a footprint
		MyCollectAct past = refreshed(MyCollectAct.class, new Intent());
		assertEquals("我的足迹", shown(past, R.id.txt_tittle));
		ListView steps = past.findViewById(R.id.listview);
		Api.waitFor(() -> ids(steps).size() >= 3);
		assertEquals("3003", ids(steps).get(0));
		click(steps, 0);
		assertEquals("3003", started(past, TopicDetailAct.class).getStringExtra("id"));
	}

	@Test
	public void focusListUnfollowsAndFriendListRemoves() throws Exception {
		MyFocusAct focus = refreshed(MyFocusAct.class, new Intent());
		ListView followed = focus.findViewById(R.id.listview);
		Api.waitFor(() -> people(followed).contains("10003"));
		// The row is found by friendID, so the check does not depend on row order; indexOf gives
		// -1 if the id is absent, which fails inside row.
		View doctor = row(followed, people(followed).indexOf("10003"));
		assertEquals("张医生", text(doctor, R.id.txt_nick));
		// The avatar opens the expert's detail screen; the focus button only unfollows after the
		// dialog is confirmed.
		doctor.findViewById(R.id.img_head).performClick();
		assertEquals("10003", started(focus, ExpertDetailAct.class).getStringExtra("userID"));
		doctor.findViewById(R.id.btn_focus).performClick();
		confirm();
		// Requiring a non-empty list stops an empty list during the reload from passing as
		// success; the removed id must be gone once the list has refilled.
		Api.waitFor(() -> !people(followed).contains("10003") && !people(followed).isEmpty()
				&& "已取消关注".equals(ShadowToast.getTextOfLatestToast()));

		MyFreindAct friends = refreshed(MyFreindAct.class, new Intent());
		ListView list = friends.findViewById(R.id.listview);
		Api.waitFor(() -> people(list).contains("10001"));
		row(list, people(list).indexOf("10001")).findViewById(R.id.btn_focus).performClick();
		confirm();
		// 10004 must still be listed, which shows that only the confirmed friend was removed.
		Api.waitFor(() -> !people(list).contains("10001") && people(list).contains("10004")
				&& "已删除好友".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void invitationsOpenTheQuestionOfItsOwner() throws Exception {
		// The rest of this test acts as user 10001; the @Before method restores the demo user for
		// the next test.
		MyApplication.uID = "10001"; // 李老师, invited by 42245
		MyInviteAct invites = refreshed(MyInviteAct.class, new Intent());
		ListView list = invites.findViewById(R.id.listview);
		Api.waitFor(() -> rows(list).size() >= 2);
		InviteBean newest = (InviteBean) rows(list).get(0);
		// The newest invitation comes first, and its row title is the question's q_title.
		assertEquals("1007", newest.q_id);
		assertEquals(newest.q_title, text(row(list, 0), R.id.expert_item_tittle));

		click(list, 0);
		Intent detail = started(invites, QuesDetailAct.class);
		assertEquals("1007", detail.getStringExtra("qid"));
		// uid is the owner of the question, who sent the invitation, not the invited user.
		assertEquals("42245", detail.getStringExtra("uid"));
	}

	@Test
	public void newsListsNoticesAndPrivateMessages() throws Exception {
		// The controller is kept so the screen can be destroyed at the end of the test.
		ActivityController<MyNewsAct> controller = Robolectric.buildActivity(MyNewsAct.class).setup();
		MyNewsAct news = controller.get();
		ViewPager pager = news.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		ListView notices = tabList(pager, 0);
		Api.waitFor(() -> rows(notices).size() == 2);
		assertEquals("话题有了新问题", text(row(notices, 0), R.id.txt_nick));
		assertEquals(View.VISIBLE, row(notices, 0).findViewById(R.id.txt_unread).getVisibility());

		click(notices, 0);
		// Notices open the topic screen for a result, so the intent is read with the ForResult
		// variant.
		IntentForResult topic = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(TopicDetailAct.class.getName(), topic.intent.getComponent().getClassName());
		assertEquals("3001", topic.intent.getStringExtra("id"));
		assertTrue(topic.intent.getBooleanExtra("from_mynew", false));
		// TopicDetailAct never runs here, so the test makes its request itself. That request is
		// what lets the reloaded notice show readed "1".
		Api.post("topic/getDetail.php", "id", "3001", "userID", "42245"); // what the topic screen asks for
		// Delivering RESULT_OK back to the news screen makes it reload the notices.
		shadowOf(news).receiveResult(topic.intent, Activity.RESULT_OK, null);
		Api.waitFor(() -> "1".equals(((ChatListBean) rows(notices).get(0)).readed));

		ListView talks = tabList(pager, 1);
		Api.waitFor(() -> rows(talks).size() >= 2);
		// Scans the message tab for the row whose uid is 10004; if no row matches, get throws and
		// the test fails.
		int friend = 0;
		while (!"10004".equals(((ChatListBean) rows(talks).get(friend)).uid)) friend++;
		assertEquals("早上八点，学校门口见。", text(row(talks, friend), R.id.txt_content));
		assertEquals(View.VISIBLE, row(talks, friend).findViewById(R.id.txt_unread).getVisibility());
		click(talks, friend);
		// The chat screen is also started for a result, with the row's nickname and uid passed as
		// nickname and reciverID.
		Intent chat = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals(ChatListAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("小明", chat.getStringExtra("nickname"));
		assertEquals("10004", chat.getStringExtra("reciverID"));
		controller.destroy();
	}

	@Test
	public void chatShowsThePagesOfHistoryAndSendsAMessage() throws Exception {
		ChatListAct chat = open(ChatListAct.class, new Intent().putExtra("nickname", "李老师").putExtra("reciverID", "10001"));
		assertEquals("李老师", shown(chat, R.id.txt_tittle));
		ListView list = chat.findViewById(R.id.listview);
		Api.waitFor(() -> rows(list).size() == 10);
		// The history with user 10001 is longer than one page, so this adds the older rows at the
		// top.
		chat.onRefreshBegin(chat.findViewById(R.id.ptr_frame)); // pulling down brings the older page
		Api.waitFor(() -> rows(list).size() > 10);
		// Older messages come before the first page, so index 0 is the earliest message.
		assertEquals("李老师您好，想请教考研择校的问题。", ((ChatDetialBean) rows(list).get(0)).content);

		String words = "明天几点上课？" + System.nanoTime();
		((EditText) chat.findViewById(R.id.et_content)).setText(words);
		chat.findViewById(R.id.btn_send).performClick();
		// After a send the list goes back to exactly 10 rows, and the last one is the new message,
		// so a send reloads only the latest page.
		Api.waitFor(() -> rows(list).size() == 10 && words.equals(last(list).content));
		// The newest message, sent by this user, shows layout_other1; the message before it shows
		// layout_other.
		View mine = row(list, 9);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_other1).getVisibility());
		assertEquals(words, text(mine, R.id.ans_content1));
		assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.layout_other).getVisibility());

		chat.findViewById(R.id.btn_back).performClick();
		// The back button finishes with RESULT_OK and puts the last sent text in the content
		// extra.
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		assertEquals(words, shadowOf(chat).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void settingsOfferTheNewVersionClearTheCacheAndLogOut() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// Logs in through the account screen as user 10004, which replaces the demo user in
		// MyApplication.uID.
		AccountJobsTest.phoneLogin(login, "13800000004", "654321");
		Api.waitFor(login::isFinishing);
		assertEquals("10004", MyApplication.uID);
		SettingActivity settings = open(SettingActivity.class, new Intent());
		assertEquals("1.0", shown(settings, R.id.version));

		settings.findViewById(R.id.line3).performClick();
		Api.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v1.10", shadowOf(offer).getTitle().toString());
		// Robolectric only records a started service and never runs it, so the test builds
		// DownLoadService itself from the recorded intent.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> shadowOf(settings).peekNextStartedService() != null);
		Intent download = shadowOf(settings).getNextStartedService();
		assertEquals(Const.BaseURL + "apk/app-1.10.apk", download.getStringExtra("APK_URL"));
		// Arguments: flags 0 and startId 1.
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		File apk = new File(settings.getFilesDir(), "app-1.10.apk");
		Api.waitFor(apk::exists);
		// The file is named after the URL's last segment and must hold exactly 65536 bytes.
		assertEquals(64 * 1024, apk.length());

		// The entry is seeded with a lifetime argument of 600 so that clearing the cache has
		// something to remove.
		MyApplication.getCache().put("expert_curPage", "3", 600);
		settings.findViewById(R.id.line2).performClick();
		assertNull(MyApplication.getCache().getAsString("expert_curPage"));
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());

		// Logging out clears both login flags and finishes the screen, but uid and org fall back
		// to the demo values 42245 and 2661, not null.
		settings.findViewById(R.id.line0).performClick();
		assertFalse(MyApplication.isLogin);
		assertFalse(Session.get(settings).isLogin());
		assertNull(Session.get(settings).getUser());
		assertTrue(settings.isFinishing());
		assertEquals("42245", Session.get(settings).getUid());
		assertEquals("2661", MyApplication.getOrgID());
	}

	@Test
	public void expertsComePageByPageAndTheSearchBarSearches() throws Exception {
		ExpertAct experts = open(ExpertAct.class, new Intent());
		ListView list = experts.findViewById(R.id.listview);
		Api.waitFor(() -> rows(list).size() == 3);
		assertEquals("共3位专家", shown(experts, R.id.total));
		experts.loadMore(); // one page only: the footer shows the end
		ListAdapter all = list.getAdapter();
		// The footer is the adapter's last item.
		assertEquals(LoadingFooter.State.TheEnd, ((LoadingFooter) all.getView(all.getCount() - 1, null, list)).getState());
		click(list, 0);
		assertEquals(((ExpertInfo) rows(list).get(0)).getUid(), started(experts, ExpertDetailAct.class).getStringExtra("userID"));

		EditText search = experts.findViewById(R.id.edt_searchview);
		search.setText("律师");
		// The search action on the editor opens the search screen with the typed text as
		// searchKey.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("律师", started(experts, ExpertSearchAct.class).getStringExtra("searchKey"));
	}

	@Test
	public void anOrganisationChosenInTheLevelsBecomesTheCurrentOne() throws Exception {
		FirstSwitchAct chooser = open(FirstSwitchAct.class, new Intent());
		ListView list = chooser.findViewById(R.id.listOrg);
		// The top level has four organisations; the first, 全国, starts checked.
		Api.waitFor(() -> rows(list).size() == 4);
		assertEquals("全国", ((Organ) rows(list).get(0)).getOrg_name());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check).getVisibility());

		// The click moves the check mark to row 1 at once; opening that organisation's next level
		// follows later, once the reply arrives.
		click(list, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.check).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.check).getVisibility());
		Api.waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		Intent level = started(chooser, OrgSwitchAct.class);
		assertEquals("北京市", level.getStringExtra("title"));
		// The next-level screen is built from the recorded intent to check that it loads two
		// children. The chooser keeps row 1 as its selection.
		OrgSwitchAct districts = Robolectric.buildActivity(OrgSwitchAct.class, level).setup().get();
		ListView children = districts.findViewById(R.id.listOrg_act);
		Api.waitFor(() -> rows(children).size() == 2);
		assertEquals("海淀区", ((Organ) rows(children).get(0)).getOrg_name());

		// Submit makes row 1's id (2662) the current org, shows its name, finishes, and empties
		// MyApplication.listActivity.
		chooser.findViewById(R.id.btn_submit).performClick();
		assertEquals("2662", MyApplication.getOrgID());
		assertEquals("北京市", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
		assertTrue(MyApplication.listActivity.isEmpty());
	}

	@Test
	public void anExpertFoundBySearchIsInvitedOnce() throws Exception {
		// A new question on each run makes this the question's first invitation, so the second
		// attempt below must be refused.
		String qid = Api.post("question/postQuestion.php", "userID", "42245", "title", "请律师看看合同 " + System.nanoTime()).get("id").getAsString();
		Intent intent = new Intent().putExtra("qid", qid).putExtra("searchKey", "律师");
		InviteDetialAct invite = open(InviteDetialAct.class, intent);
		assertEquals("律师", shown(invite, R.id.edt_searchview));
		ListView list = invite.findViewById(R.id.listview);
		Api.waitFor(() -> rows(list).size() == 1);
		assertEquals("王律师", text(row(list, 0), R.id.nickname));
		// img_awy sends the invitation; on success the screen shows a toast and finishes with
		// RESULT_OK.
		row(list, 0).findViewById(R.id.img_awy).performClick();
		Api.waitFor(invite::isFinishing);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());

		// Reuses the same intent; the server answers that the expert was already invited, and the
		// screen stays open.
		InviteDetialAct again = open(InviteDetialAct.class, intent);
		ListView same = again.findViewById(R.id.listview);
		Api.waitFor(() -> rows(same).size() == 1);
		row(same, 0).findViewById(R.id.img_awy).performClick();
		Api.waitFor(() -> "已经邀请过了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void theQuestionScreenAsksForItsPermissionsAndARefusalClosesIt() throws Exception {
		// Reads the list from the screen itself, so the assertions follow whatever permissions it
		// declares.
		String[] needed = QuizActivity_first.requiredPermissions;
		QuizActivity_first first = open(QuizActivity_first.class, new Intent());
		// Without the permissions the screen starts PermissionsActivity for a result; the test
		// runs that activity itself from the recorded intent.
		IntentForResult asked = shadowOf(first).getNextStartedActivityForResult();
		PermissionsActivity asking = open(PermissionsActivity.class, asked.intent);
		assertArrayEquals(needed, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
		int denied = PackageManager.PERMISSION_DENIED;
		// All three are denied; the result array must match needed in length. Pressing the
		// dialog's negative button finishes the asking screen, and its result code passed back to
		// the first screen closes that screen too.
		asking.onRequestPermissionsResult(0, needed, new int[]{denied, denied, denied});
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Api.waitFor(asking::isFinishing);
		shadowOf(first).receiveResult(asked.intent, shadowOf(asking).getResultCode(), null);
		assertTrue(first.isFinishing());
		// The second round shows that leaving with back also returns a code that closes the
		// question screen.
		QuizActivity_first back = open(QuizActivity_first.class, new Intent());
		PermissionsActivity leaving = open(PermissionsActivity.class, asked.intent);
		leaving.onBackPressed();
		shadowOf(back).receiveResult(asked.intent, shadowOf(leaving).getResultCode(), null);
		assertTrue(back.isFinishing());

		// Once the permissions are granted, PermissionsActivity finishes at once with
		// PERMISSIONS_GRANTED, and a new question screen asks for nothing.
		shadowOf(first).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
		PermissionsActivity granted = open(PermissionsActivity.class, asked.intent);
		assertTrue(granted.isFinishing());
		assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(granted).getResultCode());
		assertNull(shadowOf(open(QuizActivity_first.class, new Intent())).getNextStartedActivityForResult());
	}

	// ---- helpers ----

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume, so screens that load on their own begin their first
		// request here.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Starts a screen whose first load is a pull to refresh, and begins it (what its delayed autoRefresh
	 * leads to). The header's scrolls take no time: under the paused looper the clock stands still while
	 * they run, so a timed one would never end.
	 */
	static <T extends Activity & PtrHandler> T refreshed(Class<T> screen, Intent intent) {
		T activity = open(screen, intent);
		PtrFrameLayout frame = activity.findViewById(R.id.ptr_frame);
		frame.setDurationToClose(0);
		frame.setDurationToCloseHeader(0);
		// Calling onRefreshBegin directly starts the first load now instead of waiting for the
		// delayed autoRefresh.
		activity.onRefreshBegin(frame);
		return activity;
	}

	static String shown(Activity activity, int id) {
		// Searches the whole decor view, so views outside the content area, such as the title bar,
		// are found too.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The screen that activity started last, which must be of class screen. */
	static Intent started(Activity activity, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next one;
		// when none is left it returns null and the assertion throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Presses 确定 on the confirm dialog. */
	static void confirm() {
		// Only the framework AlertDialog is tracked here; support-library dialogs are read through
		// ShadowDialog instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		// Every row must be a CollectBean; any other row type throws ClassCastException.
		for (Object item : rows(list)) ids.add(((CollectBean) item).resourceID);
		return ids;
	}

	static List<String> people(ListView list) {
		List<String> ids = new ArrayList<>();
		// Every row must be a HumanBean; its friendID identifies the person.
		for (Object item : rows(list)) ids.add(((HumanBean) item).friendID);
		return ids;
	}

	static ChatDetialBean last(ListView list) {
		List<Object> items = rows(list);
		// An empty list yields a blank bean, so waitFor conditions can read content without an
		// index error before rows arrive.
		return items.isEmpty() ? new ChatDetialBean() : (ChatDetialBean) items.get(items.size() - 1);
	}

	/** The list of MyNewsAct's tab, once its fragment has a view. */
	static ListView tabList(ViewPager pager, int tab) throws Exception {
		android.support.v4.app.Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
		// The page's view only exists after the pager has attached the fragment while the looper
		// runs, so the test waits for it.
		Api.waitFor(() -> page.getView() != null);
		return page.getView().findViewById(R.id.listview);
	}
}
