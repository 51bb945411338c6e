package com.privitor.qnzs;

import static com.privitor.qnzs.PersonalJobsTest.open;
import static com.privitor.qnzs.PersonalJobsTest.tabList;
import static com.privitor.qnzs.ProgramJobsTest.rows;
import static com.privitor.qnzs.ProgramRulesTest.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.privitor.qnzs.act.ChatListAct;
import com.privitor.qnzs.act.MyInviteAct;
import com.privitor.qnzs.act.MyNewsAct;
import com.privitor.qnzs.act.PermissionsActivity;
import com.privitor.qnzs.view.LoadingFooter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		Api.waitFor(() -> rows(list).size() == 3);
		EditText input = chat.findViewById(R.id.et_content);
		input.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("好的\uD83D\uDE00");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("不能输入表情", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Api.post("chat/getList.php", "senderID", "42245", "reciverID", "10004")
				.getAsJsonArray("result").size());
	}

	@Test
	public void myInvitationsScrolledToTheEndBeforeTheirFirstPageShowTheEnd() throws Exception {
		MyInviteAct invites = open(MyInviteAct.class, new Intent()); // its delayed first refresh has not run yet
		invites.loadMore();
		assertEquals(LoadingFooter.State.TheEnd, footer((ListView) invites.findViewById(R.id.listview)));
	}

	@Test
	public void theNewsRefreshBroadcastReloadsTheNoticesOnlyWhileTheScreenIsOpen() throws Exception {
		ActivityController<MyNewsAct> controller = Robolectric.buildActivity(MyNewsAct.class).setup();
		ListView notices = tabList((ViewPager) controller.get().findViewById(R.id.view_pager), 0);
		Api.waitFor(() -> rows(notices).size() == 2);
		Object before = rows(notices).get(0);
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
		assertTrue(broadcasts.sendBroadcast(new Intent("com.privitor.qnzs.refresh_notify")));
		Api.waitFor(() -> rows(notices).get(0) != before);

		controller.pause().stop().destroy();
		assertFalse(broadcasts.sendBroadcast(new Intent("com.privitor.qnzs.refresh_notify")));
	}

	@Test
	public void deniedPermissionsOfferTheSettingsOrQuitWithTheDeniedCode() throws Exception {
		String[] camera = {Manifest.permission.CAMERA};
		Intent intent = new Intent().putExtra("com.privitor.qnzs.permission.extra_permission", camera);
		PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
		asking.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(asking.isFinishing());
		shadowOf(asking).clearNextStartedActivities(); // the permission request

		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> shadowOf(asking).peekNextStartedActivity() != null);
		Intent settings = shadowOf(asking).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + asking.getPackageName(), settings.getDataString());

		help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Api.waitFor(asking::isFinishing);
		assertEquals(10, shadowOf(asking).getResultCode());
	}
}
