/*
 * Robolectric tests that walk the account screens end to end against the server Api.start brings
 * up. Each test taps buttons and sets fields as a user would, then reads the results from toasts,
 * dialogs, started intents, Session and MyApplication's static fields. Server replies arrive
 * asynchronously, so every check that depends on one goes through Api.waitFor. A screen that a
 * step opens is fetched with started, which pops the recorded intent and builds that activity. The
 * static helpers at the end are shared with AccountRulesTest, and loggedOut runs before every test
 * in both classes.
 */
package com.privitor.qnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privitor.qnzs.account.CheckPhonenumAct;
import com.privitor.qnzs.account.CheckYzmAct;
import com.privitor.qnzs.account.LoginActivity;
import com.privitor.qnzs.account.RegisterAct;
import com.privitor.qnzs.account.RegisterInfoAct;
import com.privitor.qnzs.account.ResetPasswordAct;
import com.privitor.qnzs.account.WeibangLoginAct;
import com.privitor.qnzs.act.BindPhoneAct;
import com.privitor.qnzs.entity.login.User;
import com.privitor.qnzs.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs (login, register, password reset, Weibang, third-party login, bind phone) against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once per class, so all tests share one server and its accounts; anything a test
		// creates uses a fresh number from newMobile.
		Api.start();
	}

	@Before
	public void reset() {
		loggedOut();
	}

	/**
	 * Clears the stored user and the login flag, then calls Api.demoUser, before every test in
	 * both classes.
	 */
	static void loggedOut() {
		Session session = Session.get(RuntimeEnvironment.getApplication());
		session.setUser(null);
		session.setLogin(false);
		Api.demoUser();
	}

	@Test
	public void logInWithPhoneAndPasswordFromTheDiscoverTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While logged out, this button on the discover page leads to LoginActivity.
		main.getSupportFragmentManager().findFragmentByTag(MainActivity.DISCOVER_PAGER_FRAGMENT).getView().findViewById(R.id.btn_back).performClick();
		LoginActivity login = started(main, LoginActivity.class);

		phoneLogin(login, "1380000000", "654321");
		// A 10-digit number is refused on the screen with an alert, not with a toast.
		assertEquals("格式错误,请输入11 位手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("登录失败", toastAfter(() -> phoneLogin(login, "13800000004", "wrong-pw")));
		assertEquals("登录失败", toastAfter(() -> phoneLogin(login, "16600000004", "654321"))); // a 16x number is asked for
		assertFalse(MyApplication.isLogin);
		assertFalse(login.isFinishing());
		// After the failed attempts, the loading overlay must be hidden again so the user can
		// retry.
		assertEquals(View.GONE, login.findViewById(R.id.loading_view).getVisibility());

		phoneLogin(login, "13800000004", "654321");
		// A successful login closes the screen; the checks below wait for that.
		Api.waitFor(login::isFinishing);
		assertTrue(MyApplication.isLogin);
		// These must match the account the server holds for 13800000004 with password 654321.
		assertEquals("10004", MyApplication.uID);
		assertEquals("2668", MyApplication.orgID);
	}

	@Test
	public void registerThenLoggedInAutomatically() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt2).performClick();
		RegisterAct register = started(login, RegisterAct.class);
		// A fresh number, so the register step never meets an account left by an earlier test.
		String mobile = newMobile();
		type(register, R.id.cellphone, mobile);
		assertEquals("验证码已发送", toastAfter(() -> register.findViewById(R.id.send_yzm).performClick()));
		String code = Api.server().lastSmsCode(mobile);
		// The screen fills in the code itself from the message body; the next line checks that it
		// did.
		smsArrives(register, "您的注册验证码是 " + code + "，10 分钟内有效。");
		assertEquals(code, ((TextView) register.findViewById(R.id.yzmCode)).getText().toString());
		register.findViewById(R.id.next).performClick();
		RegisterInfoAct info = started(register, RegisterInfoAct.class);
		assertEquals("注册成功", toastAfter(() -> fill(info, "新用户" + mobile.substring(7), "secret1", "secret1")));
		Api.waitFor(register::isFinishing);
		// RegisterAct has closed, but the login that follows registration has not run yet.
		assertFalse(MyApplication.isLogin);

		// Advances the main looper's clock by 2 seconds. Only after that does RegisterInfoAct
		// close with the user logged in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Api.waitFor(info::isFinishing);
		assertTrue(MyApplication.isLogin);
		User user = Session.get(info).getUser();
		assertEquals(mobile, user.getMobile());
		// substring(7) is the last four digits of the 11-digit number: 13956789012 gives 9012.
		assertEquals("新用户" + mobile.substring(7), user.getAlias());
		assertEquals(user.getUid(), MyApplication.uID);
		// LoginActivity, where the flow began, closes as well.
		Api.waitFor(login::isFinishing);
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		// Registers through the screens first, so the reset works on an account with a known old
		// password.
		String mobile = registered("secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget).performClick();
		CheckPhonenumAct phone = started(login, CheckPhonenumAct.class);
		type(phone, R.id.cellphone, mobile);
		phone.findViewById(R.id.next).performClick();
		CheckYzmAct yzm = started(phone, CheckYzmAct.class);
		// The number typed on the first screen is carried over and shown here.
		assertEquals(mobile, ((TextView) yzm.findViewById(R.id.phoneNum)).getText().toString());
		assertEquals("验证码已发送", toastAfter(() -> yzm.findViewById(R.id.send_yzm).performClick()));
		type(yzm, R.id.yzmCode, Api.server().lastSmsCode(mobile));
		yzm.findViewById(R.id.next).performClick();
		ResetPasswordAct reset = started(yzm, ResetPasswordAct.class);
		type(reset, R.id.psw_one, "secret2");
		type(reset, R.id.psw_two, "secret2");
		assertEquals("修改成功", toastAfter(() -> reset.findViewById(R.id.next).performClick()));
		// The reset screen is already finishing once its toast appears; the two earlier screens
		// close later, so they are waited for.
		assertTrue(reset.isFinishing());
		Api.waitFor(() -> phone.isFinishing() && yzm.isFinishing());

		// The old password no longer works.
		assertEquals("登录失败", toastAfter(() -> phoneLogin(login, mobile, "secret1")));
		phoneLogin(login, mobile, "secret2");
		Api.waitFor(login::isFinishing);
		assertEquals(mobile, Session.get(login).getUser().getMobile());
		assertTrue(MyApplication.isLogin);
	}

	@Test
	public void logInWithTheWeibangAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_weibang).performClick();
		WeibangLoginAct weibang = started(login, WeibangLoginAct.class);
		type(weibang, R.id.phoneNum, "13800000004");
		type(weibang, R.id.psw, "654321");
		assertEquals("登录成功", toastAfter(() -> weibang.findViewById(R.id.btn_login).performClick()));
		assertTrue(weibang.isFinishing());
		assertTrue(MyApplication.isLogin);
		assertEquals("10004", MyApplication.uID);
		Api.waitFor(login::isFinishing);
	}

	@Test
	public void thirdPartyButtonsEndAtTheStandInsAnswerAndWeChatLogsInThroughTheServer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_weixin).performClick();
		// The WeChat button ends in an alert showing the notinstand_wx text, with no login
		// attempt.
		assertEquals(login.getString(R.string.notinstand_wx), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNoProgressDialog();
		// Weibo ends with the auth-cancelled toast. QQ below is only checked for leaving no
		// progress dialog.
		assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_canceled), toastAfter(() -> login.findViewById(R.id.btn_weibo).performClick()));
		assertNoProgressDialog();
		login.findViewById(R.id.btn_qq).performClick();
		assertNoProgressDialog();
		assertFalse(MyApplication.isLogin);
		assertFalse(login.isFinishing());

		// Plays WeChat's reply with an authorisation code, which WXEntryActivity exchanges through
		// the server. The nanoTime suffix makes every code new.
		WXEntryActivity wx = weChatAnswers(BaseResp.ErrCode.ERR_OK, "code" + System.nanoTime());
		Api.waitFor(wx::isFinishing);
		assertTrue(MyApplication.isLogin);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Session.get(wx).getUser().getAlias().startsWith("微信用户"));
		assertEquals(Session.get(wx).getUser().getUid(), MyApplication.uID);
		Api.waitFor(login::isFinishing);
	}

	@Test
	public void bindAPhoneNumberThenLogInWithIt() throws Exception {
		// Logs in with a WeChat-made account first, so the number gets bound to that account's
		// uid.
		weChatAnswers(BaseResp.ErrCode.ERR_OK, "code" + System.nanoTime());
		Api.waitFor(() -> MyApplication.isLogin);
		String uid = MyApplication.uID, mobile = newMobile();
		BindPhoneAct bind = Robolectric.buildActivity(BindPhoneAct.class).setup().get();
		type(bind, R.id.phoneNum, mobile);
		assertEquals("验证码已发送", toastAfter(() -> bind.findViewById(R.id.send_yzm).performClick()));
		type(bind, R.id.yzmCode, Api.server().lastSmsCode(mobile));
		type(bind, R.id.pass_first, "secret3");
		type(bind, R.id.pass_confirm, "secret3");
		bind.findViewById(R.id.submit).performClick();
		Api.waitFor(bind::isFinishing);
		// Read after the screen closes; this is the toast from the successful submit.
		assertEquals("修改绑定成功", ShadowToast.getTextOfLatestToast());

		// Logs out, then signs in with the bound number and the new password. The same uid shows
		// that the number joined the existing account.
		loggedOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		phoneLogin(login, mobile, "secret3");
		Api.waitFor(login::isFinishing);
		assertEquals(uid, MyApplication.uID);
	}

	// ---- helpers, also used by AccountRulesTest ----

	/** A number no account has yet: 139 and eight digits from the clock. */
	static String newMobile() {
		// Example: nanoTime 123456789012345 gives 123456789012 microseconds, then 56789012 after
		// the modulo, so the number is 13956789012.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
	}

	/**
	 * Sets the text directly, as one finished edit; TextWatchers on the field still fire.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The screen that from started (now or when a reply comes), created. */
	static <T extends Activity> T started(Activity from, Class<T> screen) throws Exception {
		// Peeking does not consume the intent. getNextStartedActivity then removes it, so a later
		// call on the same screen sees only newer intents.
		Api.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the new activity through create, start and resume, with the intent it was
		// sent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The text of the first toast the action brings (now or with the server's reply). */
	static String toastAfter(Runnable action) throws Exception {
		// Counting first makes earlier toasts irrelevant. If several arrive before the wait sees
		// the count rise, the latest one's text is returned.
		int before = ShadowToast.shownToastCount();
		action.run();
		Api.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	static void phoneLogin(LoginActivity login, String mobile, String password) {
		type(login, R.id.username, mobile);
		type(login, R.id.pw, password);
		// bt1 is LoginActivity's login button.
		login.findViewById(R.id.bt1).performClick();
	}

	static void fill(RegisterInfoAct info, String nickname, String password, String again) {
		type(info, R.id.nick, nickname);
		type(info, R.id.pwd1, password);
		type(info, R.id.pwd2, again);
		info.findViewById(R.id.next).performClick();
	}

	/** A new account (registered through the screens) with the password; its number. */
	static String registered(String password) throws Exception {
		// Same path as registerThenLoggedInAutomatically, except that the code is typed in and the
		// looper is not advanced afterwards.
		String mobile = newMobile();
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		type(register, R.id.cellphone, mobile);
		assertEquals("验证码已发送", toastAfter(() -> register.findViewById(R.id.send_yzm).performClick()));
		type(register, R.id.yzmCode, Api.server().lastSmsCode(mobile));
		register.findViewById(R.id.next).performClick();
		RegisterInfoAct info = started(register, RegisterInfoAct.class);
		assertEquals("注册成功", toastAfter(() -> fill(info, "用户" + mobile.substring(7), password, password)));
		return mobile;
	}

	/** A text message comes into the phone's inbox (the screens watch content://sms/). */
	static void smsArrives(Activity screen, String body) throws Exception {
		// Any query on the inbox gets this cursor: moveToFirst always succeeds and every column
		// reads as body, so whichever column the screen asks for holds the message.
		shadowOf(screen.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return body;
			}

			@Override
			public void close() {
			}
		});
		screen.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		Api.waitFor(() -> true);
	}

	/** WXEntryActivity started by WeChat with its answer to the sign-in request. */
	static WXEntryActivity weChatAnswers(int errCode, String code) {
		// Builds the reply with the SDK's own toBundle and delivers it as intent extras. The
		// returned activity has already been through setup.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	static void assertNoProgressDialog() {
		// Only a ProgressDialog that is still showing fails the check; dismissed ones and alert
		// dialogs pass.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}
}
