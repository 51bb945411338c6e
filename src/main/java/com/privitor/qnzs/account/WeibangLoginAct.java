/*
 * Signs a user in with a phone number and password. On a login click it reads both fields and
 * calls login only if InputChecker.checkLogin accepts them. The request body is JSON of mobile and
 * password, RSA-encrypted with Const.PUBLIC_KEY and encoded as text, with headers built from the
 * same bytes. A loading overlay is shown from onBefore and hidden by the later callbacks. Status 0
 * stores the user and the login flag in Session, sends login-success and login-finish broadcasts
 * and closes the screen; other statuses and network errors show a failure toast.
 */
package com.privitor.qnzs.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.entity.login.User;
import com.privitor.qnzs.entity.login.User_login;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.InputChecker;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class WeibangLoginAct extends BaseAct implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;

    /**
     * Overwritten from the inputs on every click before validation.
     */
    private String phone;
    private String password;
    private Activity activity;
    /**
     * Starts INVISIBLE, is VISIBLE while a request is in flight, and is set to GONE or INVISIBLE
     * by whichever callback ends it.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weibang);
        activity = this;
        initViews();
    }

    private void initViews() {
        TittleBarView titlebar = new TittleBarView(this);
        titlebar.setBtn_BackOnClickListener(null).setTxtTittleText("微邦账号登录").setBtn_BackImg(R.drawable.back_up);

        loadingView = findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.INVISIBLE);
        phoneInput = ((EditText) findViewById(R.id.phoneNum));
        passwordInput = ((EditText) findViewById(R.id.psw));
        loginButton = ((Button) findViewById(R.id.btn_login));
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                phone = phoneInput.getText().toString();
                password = passwordInput.getText().toString();
                // Nothing is sent unless checkLogin returns true for the raw field text.
                if (InputChecker.checkLogin(activity, phone, password)) {
                    login(phone, password);
                }
                break;
        }
    }

    private void login(String phoneStr, String pswStr) {
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("mobile", phoneStr);
        parmas.put("password", pswStr);
        String content = new Gson().toJson(parmas);
        try {
            // RSA-encrypt the body, then encode it as text for the request
            byte[] nBytesRSA = CryptoUtils.encode(RsaUtils.encryptByPublicKey(content.getBytes(),
                    Const.PUBLIC_KEY))
                    .getBytes();
            OkHttpUtils.postString()
                    .url(Const.BaseURL + Const.Login)
                    .content(new String(nBytesRSA))
                    .headers(RequestSigner.getInstance().buildHeaders(nBytesRSA))
                    .tag(activity)
                    .build()
                    .execute(new ResultCallback<User_login>() {
                        @Override
                        public void onBefore(Request request, int id) {
                            // Runs before the request is sent, covering the form while the call is
                            // pending.
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // Hiding the overlay here and again in onError and onResponse clears
                            // it whichever of those two runs.
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showToastShort(activity, "登录失败");
                        }

                        @Override
                        public void onResponse(User_login response, int id) {
                            // Only status 0 counts as a successful login; any other status is
                            // handled like a failure.
                            if (response.getStatus() == 0) {
                                User ub = response.getUser();
                                // The user and the login flag are stored before the broadcasts, so
                                // both are set by the time listeners are notified.
                                Session.get(activity).setUser(ub);
                                Session.get(activity).setLogin(true);
                                ToastUtils.showToastShort(activity, "登录成功");
                                Intent intent;
                                intent = new Intent().setAction("com.privitor.qnzs.login_success");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                intent = new Intent().setAction("com.privitor.qnzs.login_finish");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                                loadingView.setVisibility(View.INVISIBLE);

                                // Closes the login screen only after a successful login; on
                                // failure it stays open so the user can retry.
                                activity.finish();
                            } else {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils.showToastShort(activity, "登录失败");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
