/*
 * Robolectric tests for the checks the account flows rest on. They cover request signing as the
 * server sees it, which numbers may receive codes, each screen's local field rules, network
 * failures, SessionManager's write queue, and WeChat entry errors. They reuse AccountJobsTest's
 * helpers and its logout before each test. To make a request fail, a test points a static Const
 * URL at an unserved path and restores it in finally, because later tests read the same field.
 */
package com.privitor.qnzs;

import static com.privitor.qnzs.AccountJobsTest.fill;
import static com.privitor.qnzs.AccountJobsTest.newMobile;
import static com.privitor.qnzs.AccountJobsTest.started;
import static com.privitor.qnzs.AccountJobsTest.toastAfter;
import static com.privitor.qnzs.AccountJobsTest.type;
import static com.privitor.qnzs.AccountJobsTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.util.Pair;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitor.qnzs.account.CheckYzmAct;
import com.privitor.qnzs.account.RegisterAct;
import com.privitor.qnzs.account.RegisterInfoAct;
import com.privitor.qnzs.account.ResetPasswordAct;
import com.privitor.qnzs.act.BindPhoneAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** The rules and error paths that the account jobs of AccountJobsTest rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		Api.start();
	}

	@Before
	public void reset() {
		AccountJobsTest.loggedOut();
	}

	@Test
	public void theServerTakesOnlyWhatTheAppsSignerSigned() throws Exception {
		// Two field maps that differ only in type; the body sent is always the first.
		String mobile = newMobile();
		Map<String, String> fields = new HashMap<>();
		fields.put("mobile", mobile);
		fields.put("type", "1");
		Map<String, String> other = new HashMap<>(fields);
		other.put("type", "3");
		String body = new Gson().toJson(fields);
		RequestSigner signer = RequestSigner.getInstance();
		// With no headers at all, the request is refused with the message about absent signature
		// headers.
		assertEquals("缺少签名（X-Timestamp、X-Sign）", reply(Const.SEND_CODE_URL, body, new HashMap<String, String>()));
		// The headers are signed over type 3 while the body says type 1, so the server, checking
		// against the body, refuses.
		assertEquals("签名错误", reply(Const.SEND_CODE_URL, body, signer.buildHeaders("", other)));
		// The refused request had no effect: no code was made for this number.
		assertNull(Api.server().lastSmsCode(mobile));
		// Signed over exactly the fields sent, the same body is accepted.
		assertEquals("验证码已发送", reply(Const.SEND_CODE_URL, body, signer.buildHeaders("", fields)));

		// a sealed body is signed as sent: the same login sealed again (new padding) does not match
		byte[] login = "{\"mobile\":\"13800000004\",\"password\":\"654321\"}".getBytes();
		byte[] sealed = CryptoUtils.encode(RsaUtils.encryptByPublicKey(login, Const.PUBLIC_KEY)).getBytes();
		byte[] again = CryptoUtils.encode(RsaUtils.encryptByPublicKey(login, Const.PUBLIC_KEY)).getBytes();
		// Headers built from the second sealing do not fit the first, though both hold the same
		// login; the signature covers the bytes as sent.
		assertEquals("签名错误", reply(Const.BaseURL + Const.Login, new String(sealed), signer.buildHeaders(again)));
		assertEquals("登录成功", reply(Const.BaseURL + Const.Login, new String(sealed), signer.buildHeaders(sealed)));
	}

	@Test
	public void smsCodesGoOnlyToNumbersThatFitTheirPurpose() throws Exception {
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		TextView send = (TextView) register.findViewById(R.id.send_yzm);
		String label = send.getText().toString();
		// 13800000004 is an existing account, so the register screen refuses to send it a code.
		type(register, R.id.cellphone, "13800000004");
		assertEquals("该手机号已注册，请直接登录", toastAfter(send::performClick));
		assertEquals(label, send.getText().toString()); // no countdown: the user may try again

		BindPhoneAct bind = Robolectric.buildActivity(BindPhoneAct.class).setup().get();
		type(bind, R.id.phoneNum, "13800000004");
		// Binding refuses a number that is already tied to an account.
		assertEquals("该手机号已被其他账号使用", toastAfter(() -> bind.findViewById(R.id.send_yzm).performClick()));

		String unknown = newMobile();
		// The password-reset code screen gets its number from the phone extra. For an unknown
		// number, no code is made.
		CheckYzmAct yzm = Robolectric.buildActivity(CheckYzmAct.class, new Intent().putExtra("phone", unknown)).setup().get();
		assertEquals("该手机号尚未注册", toastAfter(() -> yzm.findViewById(R.id.send_yzm).performClick()));
		assertNull(Api.server().lastSmsCode(unknown));
	}

	@Test
	public void registerActChecksTheNumberAndCodeAndTheServerRefusesAWrongCode() throws Exception {
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		// A 10-digit number is caught on the screen before the code is looked at.
		type(register, R.id.cellphone, "1380000000");
		type(register, R.id.yzmCode, "1234");
		assertEquals("请输入正确的手机号码", toastAfter(() -> register.findViewById(R.id.next).performClick()));

		String mobile = newMobile();
		type(register, R.id.cellphone, mobile);
		assertEquals("验证码已发送", toastAfter(() -> register.findViewById(R.id.send_yzm).performClick()));
		type(register, R.id.yzmCode, "123");
		// The length rule is checked before any request to the server.
		assertEquals("请输入4位验证码", toastAfter(() -> register.findViewById(R.id.next).performClick()));

		String code = Api.server().lastSmsCode(mobile);
		// Always a wrong 4-digit code: 0417 becomes 0418, and 9999 wraps round to 0000.
		type(register, R.id.yzmCode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		assertEquals("请重新验证", toastAfter(() -> register.findViewById(R.id.next).performClick()));
		// Both the server's error toast and the retry prompt appear, and no screen opens.
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertNull(shadowOf(register).peekNextStartedActivity());

		type(register, R.id.yzmCode, code);
		register.findViewById(R.id.next).performClick();
		// started pops the RegisterInfoAct intent, so the check at the end sees only intents from
		// the next click.
		started(register, RegisterInfoAct.class);

		// a verification lost on the network after one that passed opens nothing
		String verify = Const.CHECK_CODE_URL;
		// Makes the next verification fail on the network. The earlier success must not be reused
		// to open RegisterInfoAct.
		Const.CHECK_CODE_URL = Const.BaseURL + "nowhere/";
		try {
			assertEquals("请重新验证", toastAfter(() -> register.findViewById(R.id.next).performClick()));
		} finally {
			Const.CHECK_CODE_URL = verify;
		}
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	@Test
	public void sessionWritesQueuedBeforeCloseStillLand() throws Exception {
		SessionManager.get(RuntimeEnvironment.getApplication()).close(); // one made in an earlier test holds that test's application
		SessionManager manager = SessionManager.get(RuntimeEnvironment.getApplication());
		// An update queued before close must still be written when writePreferenceQuickly is
		// called after close. A fresh SessionManager's read is repeated until it shows the number.
		manager.update(null, new Pair<String, Object>(SessionManager.KEY_MOBILE, "13800000077"));
		manager.close();
		manager.writePreferenceQuickly();
		Api.waitFor(() -> "13800000077".equals(SessionManager.get(RuntimeEnvironment.getApplication()).readPreference().get(SessionManager.KEY_MOBILE)));
	}

	@Test
	public void passwordsMustBeLongEnoughAndTheSameTwice() throws Exception {
		// Opened with a fresh number that never received a code.
		RegisterInfoAct info = Robolectric.buildActivity(RegisterInfoAct.class, new Intent().putExtra("phone", newMobile())).setup().get();
		TextView first = (TextView) info.findViewById(R.id.pwd1);
		// "abc" is three characters, below the 4-16 nickname range.
		assertEquals("请输入4-16位 中文/字母/数字", toastAfter(() -> fill(info, "abc", "secret1", "secret1")));
		// Five characters is one short of the 6 minimum.
		assertEquals("请使用至少6位的数字/字母", toastAfter(() -> fill(info, "新用户甲乙", "12345", "12345")));
		assertEquals("确认的密码不一致", toastAfter(() -> fill(info, "新用户甲乙", "secret1", "secret2")));
		// A mismatch turns the first password field red.
		assertEquals(info.getResources().getColor(R.color.red), first.getCurrentTextColor());
		// passwords that match go to the server, which refuses a number that was never verified
		assertEquals("请先获取验证码", toastAfter(() -> fill(info, "新用户甲乙", "secret1", "secret1")));
		// Passing the local checks turns it back to black.
		assertEquals(info.getResources().getColor(R.color.black), first.getCurrentTextColor());
		assertFalse(info.isFinishing());

		ResetPasswordAct reset = Robolectric.buildActivity(ResetPasswordAct.class, new Intent().putExtra("phone", "13800000004")).setup().get();
		type(reset, R.id.psw_one, "12345");
		type(reset, R.id.psw_two, "12345");
		// Length is checked first: five characters give the 6-16 message.
		assertEquals("请输入6-16 字母/数字", toastAfter(() -> reset.findViewById(R.id.next).performClick()));
		// Both lengths now pass, leaving only the mismatch to report.
		type(reset, R.id.psw_two, "123456");
		type(reset, R.id.psw_one, "654321");
		assertEquals("确认的密码不一致,请重新输入", toastAfter(() -> reset.findViewById(R.id.next).performClick()));

		String mobile = newMobile();
		BindPhoneAct bind = Robolectric.buildActivity(BindPhoneAct.class).setup().get();
		type(bind, R.id.phoneNum, mobile);
		assertEquals("验证码已发送", toastAfter(() -> bind.findViewById(R.id.send_yzm).performClick()));
		type(bind, R.id.yzmCode, Api.server().lastSmsCode(mobile));
		type(bind, R.id.pass_first, "secret1");
		type(bind, R.id.pass_confirm, "secret2");
		assertEquals("两次输入的密码不一致", toastAfter(() -> bind.findViewById(R.id.submit).performClick()));
		// The mismatch stops the submit and keeps the screen open.
		assertFalse(bind.isFinishing());

		String bindUrl = Const.BIND_PHONE_URL;
		// A bind request that fails on the network shows its failure toast and keeps the screen
		// open.
		Const.BIND_PHONE_URL = Const.BaseURL + "nowhere/";
		try {
			type(bind, R.id.pass_confirm, "secret1");
			bind.findViewById(R.id.submit).performClick();
			Api.waitFor(() -> ShadowToast.showedToast("绑定失败"));
		} finally {
			Const.BIND_PHONE_URL = bindUrl;
		}
		assertFalse(bind.isFinishing());
	}

	@Test
	public void weChatEntryClosesOnItsErrorPaths() throws Exception {
		// A cancelled reply carries no code; the entry screen closes at once, with no wait.
		WXEntryActivity cancelled = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
		assertTrue(cancelled.isFinishing());

		String wxApi = Const.WX_API_URL;
		// If the exchange is never answered, the screen still closes and the user stays logged
		// out.
		Const.WX_API_URL = Const.BaseURL + "nowhere/";
		try {
			WXEntryActivity unanswered = weChatAnswers(BaseResp.ErrCode.ERR_OK, "code" + System.nanoTime());
			Api.waitFor(unanswered::isFinishing);
		} finally {
			Const.WX_API_URL = wxApi;
		}
		assertFalse(MyApplication.isLogin);
	}

	/** The server's message for a POST made with the app's okhttputils and ResultCallback. */
	static String reply(String url, String body, Map<String, String> headers) throws Exception {
		// One-element array, because the anonymous callback can only use effectively final locals;
		// null means no answer yet.
		String[] result = new String[1];
		OkHttpUtils.postString().url(url).content(body).headers(headers).build().execute(new ResultCallback<MessageDao>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// Errors also come back as text, so a failed request fails the equality checks
				// instead of leaving the wait unmet.
				result[0] = "error: " + e;
			}

			@Override
			public void onResponse(MessageDao response, int id) {
				// The message text from the parsed MessageDao.
				result[0] = response.result;
			}
		});
		Api.waitFor(() -> result[0] != null);
		return result[0];
	}
}
