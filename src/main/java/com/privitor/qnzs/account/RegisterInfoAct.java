/*
 * Collects a nickname and a password typed twice for the phone number passed in the launching
 * intent, checks them when the next button is clicked, and posts a registration request. Two
 * PasswordWatcher instances copy each password field into the password and confirmPassword fields
 * as the user types, and turn both inputs red while the two differ. On a registration status of 0
 * it sends a local registration-complete broadcast and, two seconds later, logs in with the same
 * mobile and password. A successful login stores the user in Session, sends login broadcasts and
 * finishes the screen. Requests are tagged with this activity, so onDestroy can cancel them.
 */
package com.privitor.qnzs.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.entity.login.User;
import com.privitor.qnzs.entity.login.User_login;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class RegisterInfoAct extends BaseAct implements View.OnClickListener {

    /**
     * Always the same object as this; the login callbacks use it as their context and request tag.
     */
    private Activity activity;

    /**
     * Set once in onCreate from the "phone" extra and sent as the mobile value in both the
     * register and login requests.
     */
    private String phone;

    private EditText passwordInput;
    private EditText confirmInput;
    private TextWatcher passwordWatcher;
    private TextWatcher confirmWatcher;
    /**
     * Both start empty so the equals checks in the watcher and the length checks in onClick never
     * see null; they change only through the watchers, and onClick never reads the password fields
     * directly.
     */
    private String password = "";
    private String confirmPassword = "";

    private EditText nickInput;
    /**
     * Overwritten from the input on every click, so the value sent is whatever the field holds at
     * that moment.
     */
    private String nickname = "";
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerinfo);
        activity = this;
        phone = getIntent().getExtras().getString("phone");
        initViews();
    }

    private void initViews() {
        TittleBarView titlebar = new TittleBarView(this);
        titlebar.setTxtTittleText("注册资料").setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);

        nickInput = (EditText) findViewById(R.id.nick);
        passwordInput = (EditText) findViewById(R.id.pwd1);
        confirmInput = (EditText) findViewById(R.id.pwd2);


        // Each watcher gets its own mode, so typing in one field updates only its own stored
        // string.
        passwordWatcher = new PasswordWatcher(1);
        confirmWatcher = new PasswordWatcher(2);
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmInput.addTextChangedListener(confirmWatcher);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:

                nickname = nickInput.getText().toString();
                // Only the length is checked here: a 3-character nickname stops with a hint, and 4
                // to 16 characters go on to the password checks.
                if(nickname.length() < 4 || nickname.length() > 16) {
                    Toast.makeText(RegisterInfoAct.this, "请输入4-16位 中文/字母/数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length comes first and has no upper bound: "abc12" with "abc12" fails on length
                // even though they match, "abc123" with "abc124" gets the mismatch message, and
                // "abc123" twice registers.
                if(password.length() >= 6 && confirmPassword.length() >= 6) {
                    if (password.equals(confirmPassword)) {
                        register(phone, password, nickname);
                    } else {
                        Toast.makeText(RegisterInfoAct.this, "确认的密码不一致", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(RegisterInfoAct.this, "请使用至少6位的数字/字母", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    // mode 1 tracks the password field, mode 2 the confirmation field
    class PasswordWatcher implements TextWatcher {

        private final int mode;

        public PasswordWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after every edit, and both branches compare the two stored strings after the
            // update, so both fields turn red as soon as either one differs and go black again
            // when they match, including when both are empty.
            String mString = s.toString();
            if (mode == 1) {
                password = mString;
                if(!password.equals(confirmPassword)){
                    passwordInput.setTextColor(getResources().getColor(R.color.red));
                    confirmInput.setTextColor(getResources().getColor(R.color.red));
                }else{
                    passwordInput.setTextColor(getResources().getColor(R.color.black));
                    confirmInput.setTextColor(getResources().getColor(R.color.black));
                }
            } else if (mode == 2) {
                confirmPassword = mString;
                if(!password.equals(confirmPassword)){
                    passwordInput.setTextColor(getResources().getColor(R.color.red));
                    confirmInput.setTextColor(getResources().getColor(R.color.red));
                }else{
                    passwordInput.setTextColor(getResources().getColor(R.color.black));
                    confirmInput.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }

    }

    /**
     * The mobile and password parameters are final so the delayed login task can capture them.
     */
    private void register(final String mobile, final String password, String nickname) {

        // The body is plain JSON of mobile, password and nickname; the same map goes to
        // buildHeaders with an empty first argument, unlike login, which passes the encrypted
        // bytes.
        HashMap<String, Object> map = new HashMap();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("nickname", nickname);

        String content = new Gson().toJson(map);
        OkHttpUtils
                .postString()
                .content(content)
                .url(Const.REGISTER_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(MessageDao response, int id) {
                        // Status 0 is the only case treated as success; the server's result text
                        // is shown on both branches.
                        if (response.status == 0) {
                            Toast.makeText(RegisterInfoAct.this, response.result,
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent().setAction("com.privitor.qnzs.register_complete");
                            LocalBroadcastManager.getInstance(RegisterInfoAct.this).sendBroadcast(intent);
                            // log in with the new account after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the thread that created the Handler, two seconds
                                    // after the complete broadcast, using the captured
                                    // registration values.
                                    login(mobile, password);
                                }
                            }, 2000);
                        } else {
                            Toast.makeText(RegisterInfoAct.this, response.result,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Builds a JSON body of mobile and password, RSA-encrypts it with Const.PUBLIC_KEY, encodes
     * the result as text and sends that text. The same encoded bytes are passed to buildHeaders.
     * If encryption or request building throws, the error is only printed and no request goes out.
     */
    private void login(String mobile, String password){
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("mobile", mobile);
        parmas.put("password", password);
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

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(User_login response, int id) {

                            if (response.getStatus() == 0) {
                                User ub = response.getUser();
                                // The user and the login flag are stored before the two broadcasts
                                // go out, so this state is already in place when they are sent.
                                Session.get(activity).setUser(ub);
                                Session.get(activity).setLogin(true);
                                // Any status other than 0 shows the same fixed failure toast and
                                // leaves the screen open.
                                ToastUtils.showToastShort(activity, "登录成功");
                                Intent intent;

                                intent = new Intent().setAction("com.privitor.qnzs.login_success");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                intent = new Intent().setAction("com.privitor.qnzs.login_finish");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                                // Ends the registration screen only after a successful login.
                                activity.finish();
                            } else {
                                ToastUtils.showToastShort(activity, "登录失败, 请检查网络");
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because activity and this are the same object, cancelling this tag drops pending
        // requests from both register and login.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
