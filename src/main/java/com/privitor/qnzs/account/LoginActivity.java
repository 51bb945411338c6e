/*
 * Drives the login screen, which offers phone-and-password login plus Weibo, QQ and WeChat
 * authorization. Password login shows the inline spinner and hands off to the login business
 * object, which reports back through loginHandler. Each third-party flow sets waitingAuth, shows
 * the modal dialog and starts the provider SDK. The Weibo and QQ results arrive through
 * onActivityResult and end in loginToServer, which stores the user in Session, broadcasts success
 * and closes the screen. dismissLoginDialog is the shared exit for every outcome, and onResume
 * arms a timeout while a third-party flow is still pending.
 */
package com.privitor.qnzs.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.privitor.qnzs.util.Const;
import com.privitor.qnzs.MyApplication;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.biz.Factory;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dialog.ProgressDialogs;
import com.privitor.qnzs.dao.UserDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.token.TokenStore;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.NetworkUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.util.Tools;
import com.privitor.qnzs.view.TittleBarView;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseAct implements View.OnClickListener {

    /**
     * Static QQ client, replaced by a new instance on every QQ click; saveQqToken writes the token
     * into it and fetchQqUserInfo checks its session.
     */
    public static Tencent tencentAuth;

    private TextView registerView;
    private TextView usernameView;
    private TextView passwordView;
    /**
     * Never changed in this class, so a password login always stores the entered phone and
     * password in Session.
     */
    private boolean rememberAccount = true;
    /**
     * True from the start of a password login until message 5 arrives; while it is true, onKeyDown
     * swallows the back key.
     */
    private boolean loggingIn = false;

    // 5: hide the loading view, 6: close the page
    Handler loginHandler = new Handler() {
        // The login business object receives this handler, so it decides when the screen finishes.
        // Clearing loggingIn on message 5 is what lets the back key work again, and any other
        // message code is ignored.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 5) {
                loadingView.setVisibility(View.GONE);
                loggingIn = false;
            } else if (msg.what == 6) {
                LoginActivity.this.finish();
            }
        }
    };
    /**
     * Used only by the password flow; the third-party flows use loginDialog instead.
     */
    ProgressBar loadingView;

    // weibo auth and listener
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener();
    private AuthInfo weiboAuthInfo;
    private SsoHandler weiboAuthHelper;
    private RequestListener weiboRequestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log("LoginActivity", response);
                User user = User.parse(response);
                if (user != null) {
                    Toast.makeText(LoginActivity.this, "获取User信息成功，用户昵称：" + user.screen_name, Toast.LENGTH_LONG).show();
                    MyApplication.loginType = 1;
                } else {
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e("LoginActivity", e.getMessage());
            ErrorInfo error = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            dismissLoginDialog();
        }
    };

    // qq auth
    private UserInfo qqConnect;
    /**
     * Starts empty and is set only by saveQqToken; fetchQqUserInfo sends it to the server as the
     * "token" value.
     */
    private String openId="";
    private String accessToken;
    private String nickname;
    // weixin auth
    private IWXAPI wxApi;
    private SendAuth.Req wxAuthReq;

    /**
     * Created lazily by showLoginDialog and set back to null on dismiss, so each new flow builds a
     * fresh dialog.
     */
    private ProgressDialog loginDialog;

    LinearLayout weiboButton, qqButton, weixinButton,weibangButton;
    private TextView loginButton;
    private TextView forgetView;

    /**
     * Base QQ listener: on error or cancel it closes the dialog. On a null or empty JSON response
     * it returns without closing anything, so the dialog stays open until the timeout or another
     * dismiss path.
     */
    class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            LogUtil.log("LoginActivity", "onComplete==response");
            if (null == response) {
                return;
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    return;
                }
            }
            onAuthComplete((JSONObject) response);
        }

        /**
         * Empty hook that the subclass overrides; it is reached only with a non-empty JSON object.
         */
        protected void onAuthComplete(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
            dismissLoginDialog();
        }

        @Override
        public void onCancel() {
            dismissLoginDialog();
        }
    }

    /**
     * Stores the token before fetching the profile because fetchQqUserInfo requires
     * tencentAuth.isSessionValid(), and the server call needs openId.
     */
    IUiListener qqAuthListener = new QqAuthListener() {

        @Override
        protected void onAuthComplete(JSONObject response) {
            super.onAuthComplete(response);
            saveQqToken(response);
            fetchQqUserInfo();
        }
    };

    /**
     * On a valid token, saves it through TokenStore and sends the uid as the server token, the
     * bundle's "userName" as the nickname, and comefrom "1". An invalid or missing token only
     * closes the dialog.
     */
    private class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
            if (newToken != null && newToken.isSessionValid()) {
                TokenStore.save(getApplicationContext(), newToken);
                String uid = newToken.getUid();
                String name = values.getString("userName");
                MyApplication.loginType=1;
                loginToServer(uid, name, "" + MyApplication.loginType);
            } else {
                dismissLoginDialog();
            }
        }
        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this,
                    R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_SHORT).show();
            dismissLoginDialog();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this,
                    e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            dismissLoginDialog();
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Sends a JSON body with token, nickname and comefrom to the third-party login endpoint. For
     * example, a QQ login with openId "abc" and nickname "n" posts token "abc", nickname "n",
     * comefrom "2". The request is tagged with this activity so that onDestroy can cancel it.
     */
    private void loginToServer(String openId, String nickname, String sign_type) {
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("token", openId);
        pairs.put("nickname", nickname);
        pairs.put("comefrom", sign_type);

        String content = new Gson().toJson(pairs);

        OkHttpUtils
                .postString()
                .content(content)
                .url(Const.THIRD_LOGIN_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", pairs))
                .tag(this)
                .build()
                .execute(new ResultCallback<UserDao>() {
                    @Override
                    public void onError(Call call, Exception e,int tag) {
                        LogUtil.log("LoginActivity", "onError");
                    }

                    public void handleResponse(UserDao response,int tag) {
                        // Success requires status 0 and a non-null user; anything else shows the
                        // failure toast and leaves the screen open.
                        if (response == null || response.status != 0 || response.user == null) {
                            ToastUtils.showToastShort(LoginActivity.this, getString(R.string.login_fail));
                            return;
                        }
                        // Session is updated before the broadcasts go out, so any receiver that
                        // reads Session sees the new user.
                        Session.get(getApplication()).setUser(response.user);
                        Session.get(getApplication()).setLogin(true);
                        // 发送广播，刷新用户图标
                        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent().setAction("com.privitor.qnzs.refresh_usr_icon"));
                        // send success broadcast
                        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent("com.privitor.qnzs.login_success"));
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onResponse(UserDao response,int tag) {
                        handleResponse(response,tag);
                    }

                    @Override
                    public void onAfter(int tag) {
                        super.onAfter(tag);
                        // Runs after both success and failure, so the dialog, waitingAuth and the
                        // pending timeout are always cleared once the server answers.
                        dismissLoginDialog();
                    }
                });
    }

    /**
     * Requires WeChat to be both installed and API-capable. When it is not, the flow is ended
     * through dismissLoginDialog before the hint dialog is shown.
     */
    private boolean checkWxInstalled(Context context, IWXAPI wxApi) {
        boolean installed = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (!installed) {
            dismissLoginDialog();
            Tools.showDialog(LoginActivity.this, getString(R.string.option), getString(R.string.notinstand_wx));
        }
        return installed;
    }

    /**
     * Checks run in order and only the first failure is shown. The phone must match 1, then 3–9,
     * then nine digits: "13800000000" passes, "12800000000" fails. A password of 6 to 16
     * characters inclusive is accepted.
     */
    private boolean checkLoginInput(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            Tools.showDialog(this, null, "手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Tools.showDialog(this, null, "密码不能为空");
            return false;
        } else if (!username.matches("[1][3-9]\\d{9}")) {
            Tools.showDialog(this, null, "格式错误,请输入11 位手机号码");
            return false;
        } else if (password.length() < 6) {
            Tools.showDialog(this, null, "密码必须大于6位");
            return false;
        } else if (password.length() > 16) {
            Tools.showDialog(this, null, "密码必须小于16位");
            return false;
        }
        return true;
    }

    private void initViews() {

        // Hidden until a password login starts.
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        // init title bar
        findViewById(R.id.tittle_bar_view).setVisibility(View.VISIBLE);
        TittleBarView titleBar = new TittleBarView(this);
        titleBar.setBtn_BackOnClickListener(null).setTxtTittleText("登录").setBtn_BackImg(R.drawable.back_up);
        weiboButton = (LinearLayout) findViewById(R.id.btn_weibo);
        qqButton = (LinearLayout) findViewById(R.id.btn_qq);
        weixinButton = (LinearLayout) findViewById(R.id.btn_weixin);
        weibangButton=(LinearLayout)findViewById(R.id.btn_weibang);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weibangButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.bt1);
        registerView = (TextView) findViewById(R.id.bt2);
        usernameView = (TextView) findViewById(R.id.username);
        passwordView = (TextView) findViewById(R.id.pw);

        forgetView = (TextView) findViewById(R.id.forget);
        forgetView.setOnClickListener(this);

        // Order matters: check the network, validate, save the credentials, reset the login flag,
        // show the spinner, then call the business object. loggingIn is set before the call so the
        // back key is blocked for the whole request.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkNetwork()) {
                    return;
                }
                String username = usernameView.getText().toString();
                String password = passwordView.getText().toString();

                if (!checkLoginInput(username, password)) {
                    return;
                }

                if (rememberAccount) {
                    Session.get(LoginActivity.this).setUsername(username);
                    Session.get(LoginActivity.this).setPassword(password);
                }
                // 开始登陆流程,重置登录状态
                Session.get(LoginActivity.this).setLogin(false);
                loadingView.setVisibility(View.VISIBLE);
                loggingIn = true;
                // The result comes back only through loginHandler messages 5 and 6.
                Factory.getLoginBizInstance().login(LoginActivity.this, username, password, loginHandler);
            }
        });

        // Go to register page
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetwork()) {
                    return;
                }
                startActivity(new Intent(LoginActivity.this, RegisterAct.class));
            }
        });

    }

    /**
     * Shows the network toast and returns false when there is no connection; every login path and
     * the register button call this first.
     */
    private boolean checkNetwork() {
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_tips), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Needs the session that saveQqToken set on tencentAuth; without it the flow ends at once. A
     * JSON profile with "nickname" leads to loginToServer with comefrom "2". A missing nickname, a
     * non-JSON reply, an error or a cancel closes the dialog instead.
     */
    final void fetchQqUserInfo() {
        if (null != tencentAuth && tencentAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    dismissLoginDialog();
                }
                @Override
                public void onComplete(Object response) {
                    LogUtil.log("LoginActivity", "updateUserInfo====response");
                    if (response instanceof JSONObject) {
                        if (((JSONObject) response).has("nickname")) {
                            try {
                                nickname=((JSONObject) response).getString("nickname");
                                MyApplication.loginType=2;
                                loginToServer(openId, nickname, "" + MyApplication.loginType);
                                LogUtil.log("LoginActivity", "nickname====response==="+nickname);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissLoginDialog();
                            }
                        } else {
                            dismissLoginDialog();
                        }
                    } else {
                        dismissLoginDialog();
                    }
                }
                @Override
                public void onCancel() {
                    dismissLoginDialog();
                }
            };
            // Built from the QQ token currently held by tencentAuth, so it reflects the latest
            // saveQqToken call.
            qqConnect = new UserInfo(this, tencentAuth.getQQToken());
            qqConnect.getUserInfo(listener);
        } else {
            dismissLoginDialog();
        }
    }

    /**
     * Reuses a dialog that exists but is hidden, and never stacks a second one.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = ProgressDialogs.create(this, "正在登录，请稍等....", false);
            loginDialog.show();
        } else if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }
    /**
     * A missing key throws and ends the flow through dismissLoginDialog. If a value is empty,
     * nothing is stored, so openId keeps its previous value (initially empty) and fetchQqUserInfo
     * then depends on whatever session tencentAuth already had.
     */
    public void saveQqToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencentAuth.setAccessToken(token, expires);
                tencentAuth.setOpenId(openId);
                accessToken=token;
                this.openId=openId;
                LogUtil.log("LoginActivity", "openId="+openId);
            }
        } catch (Exception e) {
            dismissLoginDialog();
        }
    }
    /**
     * Can be called any number of times. Besides the dialog, it clears waitingAuth and removes
     * pending timeout messages, so a finished flow can never trigger the timeout.
     */
    public void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog=null;
        }
        waitingAuth=false;
        timeoutHandler.removeMessages(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 登录回调
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        } else if (requestCode == 32973) {
            // 微博授权回调
            if (weiboAuthHelper !=null) {
                weiboAuthHelper.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 忘记密码
        if (v.getId()==R.id.forget){
            Intent intent=new Intent(LoginActivity.this,CheckPhonenumAct.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.btn_weibo) {
            if (!checkNetwork()) {
                return;
            }
            waitingAuth=true;
            showLoginDialog();

            // 微博登录
            LogUtil.log("LoginActivity", "微博登录");
            // AuthInfo is rebuilt on every click, but the SsoHandler below is created only once
            // and keeps the first AuthInfo.
            weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "http://auth.example/user/auth.php", "");
            if (weiboAuthHelper == null && weiboAuthInfo != null) {
                weiboAuthHelper = new SsoHandler(this, weiboAuthInfo);
            }
            if (weiboAuthHelper != null) {
                weiboAuthHelper.authorize(weiboAuthListener);
            }
        } else if (v.getId() == R.id.btn_qq) {
            if (!checkNetwork()) {
                return;
            }
            waitingAuth=true;
            showLoginDialog();
            // init token
            tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencentAuth.login(this, "all", qqAuthListener);
        } else if (v.getId() == R.id.btn_weixin) {
            if (!checkNetwork()) {
                return;
            }
            waitingAuth=true;
            showLoginDialog();

            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            wxApi.registerApp("YOUR_WX_APP_ID");
            // When this returns false, the dialog and waitingAuth have already been cleared, so no
            // timeout is left pending.
            if (checkWxInstalled(this, wxApi)) {
                wxAuthReq = new SendAuth.Req();
                wxAuthReq.scope = "snsapi_userinfo";
                wxAuthReq.state = "login_state";
                wxApi.sendReq(wxAuthReq);
            }
        } else if(v.getId()==R.id.btn_weibang){
            // Opens a separate screen without showing the dialog or setting waitingAuth.
            startActivity(new Intent(this,WeibangLoginAct.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册EventBus
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_login);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privitor.qnzs.third_login_success");
        intentFilter.addAction("com.privitor.qnzs.login_finish");
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 向剩余的任务发送关闭命令
        OkHttpUtils.getInstance().cancelTag(this);
        // 注销广播
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(finishReceiver);
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        dismissLoginDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        if (!isFinishing()) {
            if ("clearThirdDailog".equals(message)) {
                dismissLoginDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && loggingIn) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingAuth){
            timeoutHandler.sendEmptyMessageDelayed(0,loginTimeoutMs);
        }
    }

    /**
     * Timeout in milliseconds: 10000 ms is 10 seconds.
     */
    int loginTimeoutMs = 10000;
    /**
     * True from a third-party click until dismissLoginDialog runs; onResume reads it.
     */
    boolean waitingAuth = false;

    /**
     * Any message it receives counts as a timeout: it closes the dialog, shows a toast and
     * finishes the screen.
     */
    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoginDialog();
            ToastUtils.showToastShort(LoginActivity.this,"登录超时");
            LoginActivity.this.finish();
        }
    };
}
