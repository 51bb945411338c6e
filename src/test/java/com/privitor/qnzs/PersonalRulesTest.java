/*
 * Checks the edge and failure rules of the personal screens with the helpers from
 * PersonalJobsTest: chat input that is refused, a draft kept while older messages load, load-more
 * before any page, a refused refresh emptying the list, the user-detail parser, the lifetime of
 * the refresh broadcast receiver, and the denied-permission dialog. Where the screen alone cannot
 * show an effect, the server's state is read through Api.post.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.PersonalJobsTest.open;
import static com.privitor.qnzs.PersonalJobsTest.refreshed;
import static com.privitor.qnzs.PersonalJobsTest.tabList;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.TopicJobsTest.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.privitor.qnzs.act.ChatListAct;
import com.privitor.qnzs.act.MyCollectAct;
import com.privitor.qnzs.act.MyFocusAct;
import com.privitor.qnzs.act.MyFreindAct;
import com.privitor.qnzs.act.MyInviteAct;
import com.privitor.qnzs.act.MyNewsAct;
import com.privitor.qnzs.act.MyPostAct;
import com.privitor.qnzs.act.PermissionsActivity;
import com.privitor.qnzs.entity.usrDetail.User_detail_ques;
import com.privitor.qnzs.parser.UserdetailParser;
import com.privitor.qnzs.view.LoadingFooter;
import com.privitor.qnzs.view.XListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Arrays;
import java.util.List;

/** The rules and error paths the personal area's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void demoUser() {
		Api.demoUser();
	}

	@Test
	public void chatSendsNoBlankOrEmojiMessage() throws Exception {
		ChatListAct chat = open(ChatListAct.class, new Intent().putExtra("nickname", "小明").putExtra("reciverID", "10004"));
		ListView list = chat.findViewById(R.id.listview);
		// The conversation with 10004 starts with three messages, which the final check relies on.
		Api.waitFor(() -> rows(list).size() == 3);
		EditText input = chat.findViewById(R.id.et_content);
		// Text made only of spaces counts as empty.
		input.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// A surrogate pair in the text is rejected before anything is sent.
		input.setText("好的\uD83D\uDE00");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("不能输入表情", ShadowToast.getTextOfLatestToast());
		// The server still holds exactly three messages, so neither refused input reached it.
		assertEquals(3, Api.post("chat/getList.php", "senderID", "42245", "reciverID", "10004")
				.getAsJsonArray("result").size());
	}

	@Test
	public void chatKeepsTheDraftWhileOlderMessagesLoadAndEmptiesItOnceSent() throws Exception {
		ChatListAct chat = open(ChatListAct.class, new Intent().putExtra("nickname", "李老师").putExtra("reciverID", "10001"));
		ListView list = chat.findViewById(R.id.listview);
		Api.waitFor(() -> rows(list).size() == 10);
		EditText input = chat.findViewById(R.id.et_content);
		input.setText("还没写完");
		// Loading the older page must leave the typed draft untouched.
		chat.onRefreshBegin(chat.findViewById(R.id.ptr_frame));
		Api.waitFor(() -> rows(list).size() > 10);
		assertEquals("还没写完", input.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		// The input is emptied only after a send, once its reply has been handled.
		Api.waitFor(() -> input.getText().length() == 0);
	}

	@Test
	public void loadMoreBeforeAnyPageShowsTheEnd() {
		// For each screen, calling loadMore before its first page arrives must set the footer to
		// TheEnd.
		for (Class<? extends Activity> screen : Arrays.asList(MyCollectAct.class, MyFocusAct.class, MyFreindAct.class, MyPostAct.class, MyInviteAct.class)) {
			Activity activity = open(screen, new Intent());
			PtrFrameLayout frame = activity.findViewById(R.id.ptr_frame);
			frame.setDurationToClose(0); // its delayed first refresh then takes no time
			frame.setDurationToCloseHeader(0);
			((XListView.OnLoadMoreListener) activity).loadMore();
			// The screen's simple name is the failure message, so a failing screen can be
			// identified.
			assertEquals(screen.getSimpleName(), LoadingFooter.State.TheEnd, footer(activity.findViewById(R.id.listview)).getState());
		}
	}

	@Test
	public void aRefusedFirstPageEmptiesTheListAndTellsItsAdapter() throws Exception {
		refusedRefresh(MyCollectAct.class);
		refusedRefresh(MyPostAct.class);
	}

	/** Loads page 1, then refreshes as a user the server does not know, which it refuses with status 1. */
	private static <T extends Activity & PtrHandler> void refusedRefresh(Class<T> screen) throws Exception {
		// Resets the user on each call, because the previous call left uID at 99999.
		Api.demoUser();
		T activity = refreshed(screen, new Intent().putExtra("type", 1));
		ListView list = activity.findViewById(R.id.listview);
		Api.waitFor(() -> !rows(list).isEmpty());
		// A one-element array lets the anonymous observer set a flag from a captured, effectively
		// final variable.
		boolean[] told = {false};
		// The observer is registered after page 1 has arrived, so only the later change from the
		// refused refresh counts.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		MyApplication.uID = "99999";
		activity.onRefreshBegin(activity.findViewById(R.id.ptr_frame));
		// The refused reply must both empty the rows and notify the adapter's observers, checked
		// by told.
		Api.waitFor(() -> rows(list).isEmpty());
		assertTrue(screen.getSimpleName(), told[0]);
	}

	@Test
	public void theUserDetailParserReadsQuestionObjects() throws Exception {
		// Numeric fields are read as ints; 1715500000 still fits in an int.
		List<User_detail_ques> questions = UserdetailParser.parse(new JSONArray("[{\"q_qid\":\"1001\",\"q_title\":\"如何提高学习效率？\",\"q_agree\":3,\"q_added\":1715500000}]"));
		assertEquals(1, questions.size());
		assertEquals("1001", questions.get(0).getQ_qid());
		assertEquals("如何提高学习效率？", questions.get(0).getQ_title());
		assertEquals(3, questions.get(0).getQ_agree());
		assertEquals(1715500000, questions.get(0).getQ_added());
	}

	@Test
	public void theNewsRefreshBroadcastReloadsTheNoticesOnlyWhileTheScreenIsOpen() throws Exception {
		ActivityController<MyNewsAct> controller = Robolectric.buildActivity(MyNewsAct.class).setup();
		ListView notices = tabList((ViewPager) controller.get().findViewById(R.id.view_pager), 0);
		Api.waitFor(() -> rows(notices).size() == 2);
		// Rows are compared by identity: a reload creates new objects even when the content is
		// unchanged.
		Object before = rows(notices).get(0);
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
		// sendBroadcast returns true only when a registered receiver matches the action.
		assertTrue(broadcasts.sendBroadcast(new Intent("com.privitor.qnzs.refresh_notify")));
		Api.waitFor(() -> rows(notices).get(0) != before);

		controller.pause().stop().destroy();
		// After pause, stop and destroy no receiver matches, so the notices reload only while the
		// screen is open.
		assertFalse(broadcasts.sendBroadcast(new Intent("com.privitor.qnzs.refresh_notify")));
	}

	@Test
	public void deniedPermissionsOfferTheSettingsOrQuitWithTheDeniedCode() throws Exception {
		String[] camera = {Manifest.permission.CAMERA};
		// This extra carries the permissions PermissionsActivity requests.
		Intent intent = new Intent().putExtra("com.privitor.qnzs.permission.extra_permission", camera);
		PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
		asking.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
		// A denial shows a support-library AlertDialog and leaves the screen open.
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(asking.isFinishing());
		shadowOf(asking).clearNextStartedActivities(); // the permission request

		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> shadowOf(asking).peekNextStartedActivity() != null);
		// The positive button opens this app's details page in the system settings, using a
		// package: URI.
		Intent settings = shadowOf(asking).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + asking.getPackageName(), settings.getDataString());

		// The negative button finishes the screen with PERMISSIONS_DENIED.
		help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Api.waitFor(asking::isFinishing);
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(asking).getResultCode());
	}
}
