/*
 * Stand-in for the API server's account endpoints (the SMS code, register, password reset,
 * third-party login and bind phone; login is ApiServer's user/login.php), for the SMS gateway
 * behind them, and for the two WeChat OAuth calls that wxapi/WXEntryActivity makes (served under
 * WeChat's own paths, sns/oauth2/access_token and sns/userinfo, for the app's WeChat address
 * setting to point at).
 *
 * As a filter in front of ApiServer's handler (Gate) it checks the signature headers that the app's
 * net.RequestSigner makes (Signature) and opens RSA bodies: Base64 text of RSA/ECB/PKCS1Padding
 * blocks made with the public key in stubs/server/rsa-public.pem, opened with the private key in
 * system property api.rsa.key (default stubs/server/rsa-private.pem). The opened text (JSON) is
 * then read by ApiServer like any other body.
 *
 * The SMS gateway does not send: it prints each text on the server's output and keeps the last
 * code per number, which tests read back with ApiServer.lastSmsCode(mobile).
 */
package server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.ApiServer.json;
import static server.ApiServer.message;
import static server.ApiServer.need;
import static server.ApiServer.ok;
import static server.ApiServer.opt;

class AccountApi {

	static final String SEND_CODE = "sms/send.php", VERIFY_CODE = "sms/verify.php", REGISTER = "user/register.php",
			LOGIN = "user/login.php", RESET_PASSWORD = "user/resetPassword.php", THIRD_LOGIN = "user/thirdLogin.php",
			BIND_PHONE = "user/bindPhone.php", WX_ACCESS_TOKEN = "sns/oauth2/access_token", WX_USERINFO = "sns/userinfo";
	/** The endpoints whose bodies must come RSA-sealed. */
	static final List<String> SEALED = Arrays.asList(RESET_PASSWORD, BIND_PHONE);
	/** The endpoints that must carry the signature headers (login too, when its body is sealed). */
	static final List<String> SIGNED = Arrays.asList(SEND_CODE, VERIFY_CODE, REGISTER, RESET_PASSWORD, THIRD_LOGIN, BIND_PHONE);
	static final String MOBILE = "1[3-9]\\d{9}", CODE = "\\d{4}";
	/** How long a code holds, and how many wrong tries it takes. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000;
	static final int CODE_TRIES = 5;
	static final String ROOT_ORG = "2661";

	/** The last code sent to a number: for type 1 register, 2 bind phone, 3 reset password. */
	static class Sms {
		String code, type;
		long sent;
		int wrongTries;
		boolean verified;
	}

	private final ApiServer.Data data;
	private final Function<ApiServer.User, Object> userJson;
	private final RSAPrivateKey key;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Sms> sms = new HashMap<>();
	/** comefrom + ":" + token → uid */
	private final Map<String, String> thirdParty = new HashMap<>();
	/** WeChat access_token → appid + "\n" + openid */
	private final Map<String, String> wxTokens = new HashMap<>();

	AccountApi(ApiServer.Data data, Map<String, Function<Map<String, String>, Object>> routes,
			Function<ApiServer.User, Object> userJson) throws IOException {
		this.data = data;
		this.userJson = userJson;
		key = privateKey(System.getProperty("api.rsa.key", "stubs/server/rsa-private.pem"));
		routes.put(SEND_CODE, this::sendCode);
		routes.put(VERIFY_CODE, this::verifyCode);
		routes.put(REGISTER, this::register);
		routes.put(RESET_PASSWORD, this::resetPassword);
		routes.put(THIRD_LOGIN, this::thirdLogin);
		routes.put(BIND_PHONE, this::bindPhone);
		routes.put(WX_ACCESS_TOKEN, this::wxAccessToken);
		routes.put(WX_USERINFO, this::wxUserInfo);
	}

	/** The last code the SMS gateway sent to the number, or null. */
	synchronized String lastSmsCode(String mobile) {
		Sms s = sms.get(mobile);
		return s == null ? null : s.code;
	}

	// ---- RSA ----

	static RSAPrivateKey privateKey(String pemFile) throws IOException {
		String pem = Files.readString(Paths.get(pemFile), UTF_8);
		int from = pem.indexOf("-----BEGIN PRIVATE KEY-----"), to = pem.indexOf("-----END PRIVATE KEY-----");
		if (from < 0 || to < 0) throw new IOException(pemFile + " holds no PKCS#8 PEM private key");
		byte[] der = Base64.getMimeDecoder().decode(pem.substring(from + 27, to));
		try {
			return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (GeneralSecurityException e) {
			throw new IOException(pemFile + ": " + e, e);
		}
	}

	/** The ciphertext of a sealed body (Base64 of whole RSA blocks), or null when the body is no such text. */
	byte[] sealed(String body) {
		String text = body.replaceAll("\\s", "");
		if (text.isEmpty() || !text.matches("[A-Za-z0-9+/]+={0,2}")) return null;
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int block = (key.getModulus().bitLength() + 7) / 8;
		return bytes.length % block == 0 ? bytes : null;
	}

	/** Decrypts the blocks one by one and joins the plain text. */
	byte[] open(byte[] sealed) {
		int block = (key.getModulus().bitLength() + 7) / 8;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int at = 0; at < sealed.length; at += block) out.writeBytes(cipher.doFinal(sealed, at, block));
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new ApiServer.Refused("请求体无法解密，请使用服务器的公钥加密");
		}
	}

	// ---- the filter: signature headers and sealed bodies ----

	Filter gate() {
		return new Gate();
	}

	/**
	 * Checks the signature headers (required on the account endpoints and on a sealed login; checked
	 * wherever they are sent) and hands ApiServer the opened text of a sealed body. A request that
	 * fails is answered here with status 1 and the reason.
	 */
	class Gate extends Filter {
		@Override
		public String description() {
			return "signature headers and RSA bodies";
		}

		@Override
		public void doFilter(HttpExchange ex, Chain chain) throws IOException {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] raw = ex.getRequestBody().readAllBytes();
			byte[] body = raw;
			try {
				byte[] sealed = sealed(new String(raw, UTF_8));
				if (SEALED.contains(path) && sealed == null) throw new ApiServer.Refused("请求体须用 RSA 公钥加密");
				if (sealed != null) body = open(sealed);
				byte[] opened = body;
				Signature.check(ex.getRequestHeaders(), raw, () -> fields(opened),
						SIGNED.contains(path) || (sealed != null && path.equals(LOGIN)));
			} catch (ApiServer.Refused r) {
				byte[] reply = ApiServer.GSON.toJson(ApiServer.refused(r.getMessage())).getBytes(UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
				ex.sendResponseHeaders(200, reply.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply);
				}
				return;
			}
			ex.setStreams(new ByteArrayInputStream(body), null);
			chain.doFilter(ex);
		}
	}

	/** The body's fields as the app's signer saw them: a JSON object's or form fields (none for other text). */
	static Map<String, String> fields(byte[] body) {
		String text = new String(body, UTF_8).trim();
		Map<String, String> p = new HashMap<>();
		if (text.startsWith("{")) {
			try {
				JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e ->
						p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive()
								? e.getValue().getAsString() : e.getValue().toString()));
			} catch (RuntimeException e) {
				throw new ApiServer.Refused("请求体不是有效的 JSON");
			}
		} else if (text.contains("=")) {
			ApiServer.readForm(text, p);
		}
		return p;
	}

	// ---- the SMS gateway ----

	private void sendSms(String mobile, String text) {
		System.out.println("[SMS " + mobile + "] " + text);
		System.out.flush();
	}

	// ---- endpoints ----

	static String mobile(Map<String, String> p) {
		String mobile = need(p, "mobile");
		if (!mobile.matches(MOBILE)) throw new ApiServer.Refused("手机号码格式不正确: " + mobile);
		return mobile;
	}

	static String password(Map<String, String> p) {
		String password = need(p, "password");
		if (password.length() < 6 || password.length() > 16) throw new ApiServer.Refused("密码须为 6-16 位");
		return password;
	}

	/** The user who has the number, or null. */
	private ApiServer.User byMobile(String mobile) {
		for (ApiServer.User u : data.users) if (mobile.equals(u.mobile)) return u;
		return null;
	}

	/** The number's code of the given type, if it is still good. */
	private Sms code(String mobile, String type) {
		Sms s = sms.get(mobile);
		if (s == null || !s.type.equals(type)) throw new ApiServer.Refused("请先获取验证码");
		if (System.currentTimeMillis() - s.sent > CODE_LIFE_MS) {
			sms.remove(mobile);
			throw new ApiServer.Refused("验证码已过期，请重新获取");
		}
		return s;
	}

	/** Whether the code is the one sent; too many wrong tries drop it. */
	private boolean matches(String mobile, Sms s, String code) {
		if (s.code.equals(code)) return true;
		if (++s.wrongTries >= CODE_TRIES) {
			sms.remove(mobile);
			throw new ApiServer.Refused("验证码错误次数过多，请重新获取");
		}
		return false;
	}

	/** A code the number has verified (see verifyCode) for this type; it is used up by the caller. */
	private void verified(String mobile, String type) {
		if (!code(mobile, type).verified) throw new ApiServer.Refused("请先验证手机号");
	}

	/** SEND_CODE: mobile, type ("1" register, "2" bind phone, "3" reset password). */
	private synchronized Object sendCode(Map<String, String> p) {
		String mobile = mobile(p), type = need(p, "type");
		ApiServer.User owner = byMobile(mobile);
		String purpose;
		if (type.equals("1")) {
			if (owner != null) throw new ApiServer.Refused("该手机号已注册，请直接登录");
			purpose = "注册";
		} else if (type.equals("2")) {
			if (owner != null) throw new ApiServer.Refused("该手机号已被其他账号使用");
			purpose = "绑定手机号";
		} else if (type.equals("3")) {
			if (owner == null) throw new ApiServer.Refused("该手机号尚未注册");
			purpose = "重置密码";
		} else {
			throw new ApiServer.Refused("type 须为 1（注册）、2（绑定）或 3（重置密码）");
		}
		Sms s = new Sms();
		s.code = String.format("%04d", random.nextInt(10000));
		s.type = type;
		s.sent = System.currentTimeMillis();
		sms.put(mobile, s);
		sendSms(mobile, "您的" + purpose + "验证码是 " + s.code + "，" + CODE_LIFE_MS / 60000 + " 分钟内有效。");
		return message("验证码已发送", null);
	}

	/** VERIFY_CODE: mobile, validateCode (the last code sent to the number, whatever its type). */
	private synchronized Object verifyCode(Map<String, String> p) {
		String mobile = mobile(p), code = need(p, "validateCode");
		if (!code.matches(CODE)) throw new ApiServer.Refused("验证码须为 4 位数字");
		Sms s = sms.get(mobile);
		if (s == null) throw new ApiServer.Refused("请先获取验证码");
		s = code(mobile, s.type);
		if (!matches(mobile, s, code)) throw new ApiServer.Refused("验证码错误");
		s.verified = true;
		return message("验证成功", null);
	}

	/** REGISTER: mobile (verified with a type 1 code), password, nickname. id = the new uid. */
	private synchronized Object register(Map<String, String> p) {
		String mobile = mobile(p), password = password(p), nickname = need(p, "nickname").trim();
		if (nickname.isEmpty() || nickname.length() > 16) throw new ApiServer.Refused("昵称须为 1-16 个字");
		if (byMobile(mobile) != null) throw new ApiServer.Refused("该手机号已注册，请直接登录");
		verified(mobile, "1");
		ApiServer.User u = newUser(nickname);
		u.mobile = mobile;
		u.password = password;
		data.users.add(u);
		sms.remove(mobile);
		return message("注册成功", u.uid);
	}

	private ApiServer.User newUser(String nickname) {
		long max = 0;
		for (ApiServer.User u : data.users) max = Math.max(max, Long.parseLong(u.uid));
		ApiServer.User u = new ApiServer.User();
		u.uid = String.valueOf(max + 1);
		u.orgid = ROOT_ORG;
		u.nickname = nickname;
		u.alias = nickname;
		u.mobile = "";
		u.password = "";
		u.avatar = "avatar/" + u.uid + ".png";
		u.role = "1";
		u.profession = u.description = u.business = u.position = u.major = u.education = u.employment = "";
		return u;
	}

	/** RESET_PASSWORD (sealed): mobile (verified with a type 3 code), password. */
	private synchronized Object resetPassword(Map<String, String> p) {
		String mobile = mobile(p), password = password(p);
		ApiServer.User u = byMobile(mobile);
		if (u == null) throw new ApiServer.Refused("该手机号尚未注册");
		verified(mobile, "3");
		u.password = password;
		sms.remove(mobile);
		return message("修改成功", u.uid);
	}

	/** BIND_PHONE (sealed): uid, mobile, validateCode (the type 2 code sent to it), password for phone login. */
	private synchronized Object bindPhone(Map<String, String> p) {
		ApiServer.User u = null;
		String uid = need(p, "uid");
		for (ApiServer.User x : data.users) if (x.uid.equals(uid)) u = x;
		if (u == null) throw new ApiServer.Refused("没有这个用户: " + uid);
		String mobile = mobile(p), code = need(p, "validateCode"), password = password(p);
		ApiServer.User owner = byMobile(mobile);
		if (owner != null && owner != u) throw new ApiServer.Refused("该手机号已被其他账号使用");
		if (!matches(mobile, code(mobile, "2"), code)) throw new ApiServer.Refused("验证码错误");
		u.mobile = mobile;
		u.password = password;
		sms.remove(mobile);
		return message("绑定成功", u.uid);
	}

	/**
	 * THIRD_LOGIN: token (the Weibo uid, QQ or WeChat openid), nickname, comefrom ("1" Weibo, "2" QQ,
	 * "3" WeChat; it also gives the access_token that sns/oauth2/access_token gave out for that openid).
	 * The first login makes the account; later ones find it. UserDao reply.
	 */
	private synchronized Object thirdLogin(Map<String, String> p) {
		String token = need(p, "token"), comefrom = need(p, "comefrom");
		if (!comefrom.matches("[123]")) throw new ApiServer.Refused("comefrom 须为 1（微博）、2（QQ）或 3（微信）");
		String holder = wxTokens.get(opt(p, "access_token"));
		if ("3".equals(comefrom) && (holder == null || !holder.endsWith("\n" + token))) throw new ApiServer.Refused("微信授权无效");
		String uid = thirdParty.get(comefrom + ":" + token);
		for (ApiServer.User u : data.users) if (u.uid.equals(uid)) return ok("result", "登录成功", "user", userJson.apply(u));
		ApiServer.User u = newUser(need(p, "nickname").trim());
		data.users.add(u);
		thirdParty.put(comefrom + ":" + token, u.uid);
		return ok("result", "登录成功", "user", userJson.apply(u));
	}

	// ---- WeChat OAuth (its own reply shapes: errcode/errmsg when refused) ----

	static Map<String, Object> wxError(int errcode, String errmsg) {
		return json("errcode", errcode, "errmsg", errmsg);
	}

	static String digest(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** sns/oauth2/access_token: appid, secret, code, grant_type=authorization_code. The openid follows from appid and code. */
	private synchronized Object wxAccessToken(Map<String, String> p) {
		String appid = opt(p, "appid"), secret = opt(p, "secret"), code = opt(p, "code");
		if (appid == null) return wxError(41002, "appid missing");
		if (secret == null) return wxError(41004, "appsecret missing");
		if (code == null) return wxError(41008, "missing code");
		if (!"authorization_code".equals(opt(p, "grant_type"))) return wxError(40002, "invalid grant_type");
		String openid = "o" + digest(appid + "\n" + code).substring(0, 27);
		String token = digest(openid + random.nextLong());
		wxTokens.put(token, appid + "\n" + openid);
		return json("access_token", token, "expires_in", 7200, "refresh_token", digest(token), "openid", openid,
				"scope", "snsapi_userinfo", "unionid", "u" + digest("union\n" + openid).substring(0, 27));
	}

	/** sns/userinfo: access_token (one given out above), openid (the one it was given for). */
	private synchronized Object wxUserInfo(Map<String, String> p) {
		String token = opt(p, "access_token"), openid = opt(p, "openid");
		String holder = token == null ? null : wxTokens.get(token);
		if (holder == null) return wxError(40001, "invalid credential, access_token is invalid or not latest");
		if (openid == null || !holder.endsWith("\n" + openid)) return wxError(40003, "invalid openid");
		return json("openid", openid, "nickname", "微信用户" + openid.substring(1, 5), "sex", 0, "province", "", "city", "",
				"country", "CN", "headimgurl", "", "privilege", new String[0], "unionid", "u" + digest("union\n" + openid).substring(0, 27));
	}
}
