/*
 * Logs a user in by two paths. The three-argument login posts mobile and password as a parameter
 * map through OkHttpClientManager. On status 0 it copies the user's fields into callback fields,
 * MyApplication's globals and the "user" SharedPreferences, and onAfter then opens MainActivity.
 * The handler variant turns the same two fields into JSON, encrypts it with the RSA public key,
 * encodes it as text and posts it with signing headers through OkHttpUtils. On success it stores
 * the user in Session, broadcasts a login-success intent and messages the handler.
 */
package com.privitor.qnzs.biz.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.squareup.okhttp.Request;
import com.privitor.qnzs.MainActivity;
import com.privitor.qnzs.MyApplication;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.biz.ILoginBiz;
import com.privitor.qnzs.entity.login.User_login;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.OkHttpClientManager;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * ClassName:LoginBiz 
 * @Description: 登录业务类
 * 
 */
public class LoginBiz implements ILoginBiz {
	
	/* (non-Javadoc)
	 * @see com.privitor.qnzs.biz.ILoginBiz#login(android.content.Context, java.lang.String, java.lang.String)
	 */
	@Override
	public void login(final Context context, String phone, String password) {
		String url = Const.BaseURL + Const.Login;

		HashMap<String,String> params = new HashMap<>();  
		params.put("mobile", phone);
		params.put("password", password);

		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<User_login>() {

 		// Per-call state that onResponse writes and onAfter reads. Each field stays null unless a
 		// status-0 response assigns it.
 		private String uid, orgname, orgid, nickname, mobile, alias, avatar, description,role,profession;
		
		@Override
		public void onBefore(Request request) {
			Tools.showInfo(context, "验证用户登录信息");
		}
		
		@Override
		public void onAfter() {
			// onAfter shows whatever onResponse stored, and MyApplication values from any earlier
			// login; MainActivity opens only when onResponse stored a uid (status 0).
			Tools.showInfo(context, "uid= " + uid + "nickname= " + nickname + "orgid= " + orgid);
			Tools.showInfo(context, "MyApplication. uid/orgID= " + MyApplication.uID + "  " + MyApplication.orgID);
			LogUtil.i("TAG", "MyApplication. uid/orgID= " + MyApplication.uID + "  " + orgid); 
			// 跳转到MainActivity
			if (uid != null)
				context.startActivity(new Intent(context, MainActivity.class));
		}
		
		@Override
		public void onError(Request request, Exception e) {
		}

		@Override
		public void onResponse(User_login response) {
			// Any other status writes nothing, so globals and preferences keep whatever an earlier
			// login left there.
			int stat = response.getStatus();
			if(stat == 0){
				// 拿到org id 和 user_id , 保存到MyApplication的全局变量,并供整个APP使用
				uid = response.getUser().getUid() ;
				orgid = response.getUser().getOrgid();
				nickname = response.getUser().getAlias();  
				mobile = response.getUser().getMobile();
				alias = response.getUser().getAlias();
				avatar = response.getUser().getAvatar();
				role = response.getUser().getRole();
				profession = response.getUser().getProfession();
				description = response.getUser().getDescription();
				LogUtil.i("loginBiz", "uid= " + uid  + ", orgid= " + orgid + ", nickname= " + nickname 
						+", orgname= " + orgname + ", phone= " + mobile);
				
				MyApplication.setuID(uid);
				MyApplication.setOrgID(orgid);
				MyApplication.isLogin = true;
				
				// 保存到sharedPreferences
				SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("user_id", uid);
				editor.putString("org_id", orgid);
				editor.putString("nickname", nickname);
				editor.putString("orgname", orgname);
				editor.putString("mobile", mobile);
				editor.putString("alias", alias);
				editor.putString("avatar", avatar);
				editor.putString("role", role);
				editor.putString("profession", profession);
				editor.putString("description", description);
				// commit writes the preferences synchronously before returning.
				editor.commit();
				LogUtil.i("loginBiz", "登录请求拿数据完成");
			}
		}
			
		});
		
	}

	/**
	 * account.LoginActivity的登录: 手机号和密码用RSA公钥加密后发送, 登录的用户存入Session;
	 * 请求结束时向handler发送5(隐藏加载框), 登录成功时发送6(关闭登录页)
	 */
	@Override
	public void login(final Context context, String phone, String password, final Handler handler) {
		// Gson serialises this map to {"mobile":...,"password":...}, and that JSON is the
		// plaintext that gets encrypted.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("password", password);
		String json = new Gson().toJson(params);
		try {
			// The JSON bytes are RSA-encrypted with Const.PUBLIC_KEY and turned into text by
			// CryptoUtils.encode. The text's bytes are kept so the request content and the
			// signature headers come from the same bytes; changing one without the other would
			// break their match.
			byte[] body = CryptoUtils.encode(RsaUtils.encryptByPublicKey(json.getBytes(), Const.PUBLIC_KEY)).getBytes();
			// The encrypted text is sent as a raw string body. The request is tagged with the
			// context, the key OkHttpUtils uses to cancel requests by tag.
			OkHttpUtils.postString()
					.url(Const.BaseURL + Const.Login)
					.content(new String(body))
					.headers(RequestSigner.getInstance().buildHeaders(body))
					.tag(context)
					.build()
					.execute(new ResultCallback<User_login>() {
						@Override
						public void onError(Call call, Exception e, int id) {
							ToastUtils.showToastShort(context, "登录失败");
						}

						@Override
						public void onResponse(User_login response, int id) {
							if (response.getStatus() == 0) {
								// This path keeps the user in Session only and leaves
								// MyApplication and SharedPreferences as they are, unlike the
								// three-argument login.
								Session.get(context).setUser(response.getUser());
								Session.get(context).setLogin(true);
								ToastUtils.showToastShort(context, "登录成功");
								// Receivers registered with LocalBroadcastManager for this action
								// hear of the login within the app process.
								LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.privitor.qnzs.login_success"));
								handler.sendEmptyMessage(6);
							} else {
								ToastUtils.showToastShort(context, "登录失败");
							}
						}

						@Override
						public void onAfter(int id) {
							handler.sendEmptyMessage(5);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while encrypting, signing or building the request land here, and 5 is still
			// sent even though no request went out.
			handler.sendEmptyMessage(5);
		}
	}

}
