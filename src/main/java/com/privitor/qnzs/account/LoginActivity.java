package com.privitor.qnzs.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.n;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.e;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.c.c;
import com.sina.weibo.sdk.net.d;
import com.privitor.app.ApiUrls;
import com.privitor.app.LoginStatus;
import com.privitor.app.MyApplication;
import com.privitor.app.R;
import com.privitor.app.UserSession;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.api.LoginApi;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dialog.ProgressDialogs;
import com.privitor.qnzs.dao.UserDao;
import com.privitor.qnzs.sign.RequestSigner;
import com.privitor.qnzs.token.TokenStore;
import com.privitor.qnzs.util.DialogUtils;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.NetworkUtils;
import com.privitor.qnzs.util.ToastUtil;
import com.privitor.qnzs.view.TitleBar;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.j;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseAct implements View.OnClickListener {

    public static com.tencent.tauth.c tencentAuth;

    private TextView registerView;
    private TextView usernameView;
    private TextView passwordView;
    private boolean rememberAccount = true;
    private boolean loggingIn = false;

    // 5: hide the loading view, 6: close the page
    Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 5) {
                loadingView.setVisibility(View.GONE);
            } else if (msg.what == 6) {
                LoginActivity.this.finish();
            }
        }
    };
    ProgressBar loadingView;

    // weibo auth and listener
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener();
    private a_2 weiboSsoHandler;
    private com.sina.weibo.sdk.a.a.a weiboAuthHelper;
    private d weiboRequestListener = new d() {
        @Override
        public void a(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log("LoginActivity", response);
                com.sina.weibo.sdk.d.a.b user = com.sina.weibo.sdk.d.a.b.a(response);
                if (user != null) {
                    Toast.makeText(LoginActivity.this, "获取User信息成功，用户昵称：" + user.c, Toast.LENGTH_LONG).show();
                    MyApplication.loginType = 1;
                } else {
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        public void a(c e) {
            LogUtil.logError("LoginActivity", e.getMessage());
            com.sina.weibo.sdk.d.a.a error = com.sina.weibo.sdk.d.a.a.a(e.getMessage());
            Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            dismissLoginDialog();
        }
    };

    // qq auth
    private com.tencent.connect.a_2 qqConnect;
    private String openId="";
    private String accessToken;
    private String nickname;
    // weixin auth
    private IWXAPI wxApi;
    private SendAuth.Req wxAuthReq;

    private ProgressDialog loginDialog;

    LinearLayout weiboButton, qqButton, weixinButton,weibangButton;
    private TextView loginButton;
    private TextView forgetView;

    class QqAuthListener implements com.tencent.tauth.b {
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

        protected void onAuthComplete(JSONObject response) {
        }

        @Override
        public void onError(com.tencent.tauth.d e) {
            dismissLoginDialog();
        }

        @Override
        public void onCancel() {
            dismissLoginDialog();
        }
    }

    com.tencent.tauth.b qqAuthListener = new QqAuthListener() {

        @Override
        protected void onAuthComplete(JSONObject response) {
            super.onAuthComplete(response);
            saveQqToken(response);
            fetchQqUserInfo();
        }
    };

    private class WeiboAuthListener implements com.sina.weibo.sdk.a.c {
        @Override
        public void a(Bundle values) {
            // 从 Bundle 中解析 Token
            com.sina.weibo.sdk.a.b newToken = com.sina.weibo.sdk.a.b.a(values);
            if (newToken != null && newToken.a()) {
                TokenStore.save(getApplicationContext(), newToken);
                String uid = newToken.b();
                String name = values.getString("userName");
                MyApplication.loginType=1;
                loginToServer(uid, name, "" + MyApplication.loginType);
            }
        }
        @Override
        public void a() {
            Toast.makeText(LoginActivity.this,
                    R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_SHORT).show();
            dismissLoginDialog();
        }

        @Override
        public void a(c e) {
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

    private void loginToServer(String openId, String nickname, String sign_type) {
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("token", openId);
        pairs.put("nickname", nickname);
        pairs.put("comefrom", sign_type);

        String content = new e().a(pairs);
        String url = ApiUrls.THIRD_LOGIN_URL;

        OkHttpUtils
                .postString()
                .content(content)
                .url(url)
                .headers(RequestSigner.getInstance().sign("", pairs))
                .tag(this)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onError(Call call, Exception e,int tag) {
                        LogUtil.log("LoginActivity", "onError");
                    }

                    public void handleResponse(UserDao response,int tag) {
                        if (response == null || response.status != 0 || response.user == null) {
                            return;
                        }
                        UserSession.getInstance(getApplication()).saveUser(response.user);
                        UserSession.getInstance(getApplication()).setLoggedIn(true);
                        // 发送广播，刷新用户图标
                        n.a(getApplication()).a(new Intent().setAction("com.privitor.qnzs.refresh_usr_icon"));
                        // send success broadcast
                        n.a(getApplication()).a(new Intent("com.privitor.qnzs.login_success"));
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onResponse(Object response,int tag) {
                        handleResponse((UserDao)response,tag);
                    }

                    @Override
                    public void onAfter(int tag) {
                        super.onAfter(tag);
                        dismissLoginDialog();
                    }
                });
    }

    private boolean checkWxInstalled(Context context, IWXAPI wxApi) {
        boolean installed = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (!installed) {
            DialogUtils.showAlert(LoginActivity.this, getString(R.string.option), getString(R.string.notinstand_wx));
        }
        return installed;
    }

    private boolean checkLoginInput(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            DialogUtils.showAlert(this, "手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(password)) {
            DialogUtils.showAlert(this, "密码不能为空");
            return false;
        } else if (!username.matches("[1][34578]\\d{9}")) {
            DialogUtils.showAlert(this, "格式错误,请输入11 位手机号码");
            return false;
        } else if (password.length() < 6) {
            DialogUtils.showAlert(this, "密码必须大于6位");
            return false;
        } else if (password.length() > 16) {
            DialogUtils.showAlert(this, "密码必须小于16位");
            return false;
        }
        return true;
    }

    private void initViews() {

        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        // init title bar
        findViewById(R.id.tittle_bar_view).setVisibility(View.VISIBLE);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftClickListener(null).setTitle("登录").setLeftIcon(R.drawable.back_up);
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
                    UserSession.getInstance(LoginActivity.this).setUsername(username);
                    UserSession.getInstance(LoginActivity.this).setPassword(password);
                }
                // 开始登陆流程,重置登录状态
                LoginStatus.getInstance(LoginActivity.this).reset();
                loadingView.setVisibility(View.VISIBLE);
                loggingIn = true;
                LoginApi.getInstance().login(LoginActivity.this, username, password, loginHandler);
                loggingIn = false;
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

    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_tips), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    final void fetchQqUserInfo() {
        if (null != tencentAuth && tencentAuth.a()) {
            com.tencent.tauth.b listener = new com.tencent.tauth.b() {
                @Override
                public void onError(com.tencent.tauth.d uiError) {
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
            qqConnect = new com.tencent.connect.a_2(this, tencentAuth.c());
            qqConnect.a(listener);
        } else {
            dismissLoginDialog();
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = ProgressDialogs.create(this, "正在登录，请稍等....", false);
            loginDialog.show();
        } else if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }
    public void saveQqToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencentAuth.a(token, expires);
                tencentAuth.a(openId);
                accessToken=token;
                this.openId=openId;
                LogUtil.log("LoginActivity", "openId="+openId);
            }
        } catch (Exception e) {
            dismissLoginDialog();
        }
    }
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
            com.tencent.tauth.c.a(requestCode, resultCode, data, qqAuthListener);
        } else if (requestCode == 32973) {
            // 微博授权回调
            if (weiboAuthHelper !=null) {
                weiboAuthHelper.a(requestCode, resultCode, data);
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
            weiboSsoHandler = new a_2(this, "YOUR_WEIBO_APP_KEY",
                    "http://auth.example/user/auth.php", "");
            if (weiboAuthHelper == null && weiboSsoHandler != null) {
                weiboAuthHelper = new com.sina.weibo.sdk.a.a.a(this, weiboSsoHandler);
            }
            if (weiboAuthHelper != null) {
                weiboAuthHelper.a(weiboAuthListener);
            }
        } else if (v.getId() == R.id.btn_qq) {
            if (!checkNetwork()) {
                return;
            }
            waitingAuth=true;
            showLoginDialog();
            // init token
            tencentAuth = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", this);
            tencentAuth.a(this, "all", qqAuthListener);
        } else if (v.getId() == R.id.btn_weixin) {
            if (!checkNetwork()) {
                return;
            }
            waitingAuth=true;
            showLoginDialog();

            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            wxApi.registerApp("YOUR_WX_APP_ID");
            if (checkWxInstalled(this, wxApi)) {
                wxAuthReq = new SendAuth.Req();
                wxAuthReq.scope = "snsapi_userinfo";
                wxAuthReq.state = "login_state";
                wxApi.sendReq(wxAuthReq);
            }
        } else if(v.getId()==R.id.btn_weibang){
            startActivity(new Intent(this,WeibangLoginAct.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册EventBus
        org.greenrobot.eventbus.c.a().a(this);

        setContentView(R.layout.activity_login);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privitor.qnzs.third_login_success");
        intentFilter.addAction("com.privitor.qnzs.login_finish");
        n.a(getApplication())
                .a(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 向剩余的任务发送关闭命令
        OkHttpUtils.getInstance().cancelTag(this);
        // 注销广播
        n.a(getApplication()).a(finishReceiver);
        // 注销EventBus
        org.greenrobot.eventbus.c.a().b(this);
        dismissLoginDialog();
    }

    @j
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

    int loginTimeoutMs = 10000;
    boolean waitingAuth = false;

    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoginDialog();
            ToastUtil.show(LoginActivity.this,"登录超时");
            LoginActivity.this.finish();
        }
    };
}
