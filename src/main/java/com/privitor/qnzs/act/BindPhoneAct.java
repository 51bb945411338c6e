/*
 * Lets the signed-in user bind a new phone number with a password, in three server steps. Pressing
 * send requests an SMS code for the entered number and starts a two-minute countdown that blocks
 * resending. Pressing submit checks that the code has four characters and asks the server to
 * verify it. Only after that call ends does bindPhone run, and only if verification passed and
 * both passwords match. An SMS content observer registered in onCreate pushes incoming codes
 * through smsHandler into the code field, and onDestroy cancels pending requests and unregisters
 * it.
 */
package com.privitor.qnzs.act;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.Session;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.SmsObserver;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

public class BindPhoneAct extends BaseAct implements View.OnClickListener {

    private Activity activity;
    private Button sendCodeButton;
    private Button submitButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * True from startCountDown until the timer's onFinish; while it is true a send click is
     * ignored, so a second code cannot be requested.
     */
    private boolean codeSending = false;
    /**
     * Written by the verify callbacks and read in onAfter of the same request, which is the only
     * place that decides whether to bind.
     */
    private boolean codeVerified = false;
    private CodeCountDownTimer countDownTimer;

    /**
     * Captured when send is pressed, not at submit, so verify and bind use the number the code was
     * requested for; it stays empty if send was never pressed.
     */
    private String phoneNum = "";
    /**
     * Text of the code field as last read by checkAndVerify; bindPhone sends this value as
     * validateCode.
     */
    private String code = "";
    /**
     * Sent as the type parameter of the code request, as the string "2".
     */
    private int smsType = 2;
    private SmsObserver smsObserver;

    public static int SMS_CODE_WHAT = 100;
    /**
     * Receives codes posted by SmsObserver with what equal to SMS_CODE_WHAT, other values are
     * ignored, and fills the code field with the cursor at its end; msg.obj must be a non-null
     * String or the length call fails.
     */
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SMS_CODE_WHAT) {
                String smsCode = (String) msg.obj;
                LogUtil.log(logTag, "sms code received");
                codeEdit.setText(smsCode);
                codeEdit.setSelection(smsCode.length());
            }
        }

    };

    /**
     * Posts mobile and type as JSON, with signed headers built from the same params map. Status 0
     * shows the server message and starts the countdown; status 1 only shows the message. Any
     * other status, or a network error, leaves the send button usable because no countdown starts.
     */
    private void requestSmsCode(String mobile, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", "" + mobile);
        params.put("type", "" + type);

        Gson jsonEncoder = new Gson();
        String json = jsonEncoder.toJson(params);
        OkHttpUtils.postString()
                .content(json)
                .url(Const.SEND_CODE_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    public void onSuccess(MessageDao response, int id) {
                        if (response.status == 0) {
                            Toast.makeText(activity, response.result, Toast.LENGTH_LONG).show();
                            startCountDown();
                        } else if (response.status == 1) {
                            Toast.makeText(activity, response.result, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(MessageDao response, int id) {
                        onSuccess(response, id);
                    }

                });
    }

    private void verifyCode(final String mobile, final String validateCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("validateCode", validateCode);
        Gson jsonEncoder = new Gson();
        String json = jsonEncoder.toJson(params);
        OkHttpUtils
                .postString()
                .content(json)
                .url(Const.CHECK_CODE_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", params))
                .tag(this)
                .build().execute(new ResultCallback<MessageDao>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                codeVerified = false;
            }

            public void onSuccess(MessageDao response, int id) {
                if (response.status == 0) {
                    Toast.makeText(activity, response.result, Toast.LENGTH_LONG).show();
                    codeVerified = true;
                } else {
                    Toast.makeText(activity, response.result, Toast.LENGTH_LONG).show();
                    codeVerified = false;
                }

            }

            @Override
            public void onResponse(MessageDao response, int id) {
                onSuccess(response, id);
            }

            // Runs after onResponse or onError alike, so a network error reaches the else branch
            // with codeVerified false and shows the retry message. The password fields are read
            // here, at the end of verification, not when submit was pressed.
            @Override
            public void onAfter(int id) {
                if (codeVerified) {
                    String password = passwordEdit.getText().toString();
                    String passwordConfirm = confirmEdit.getText().toString();
                    if (password.equals(passwordConfirm)) {
                        bindPhone(phoneNum, password);
                    } else {
                        Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "请重新验证", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Unlike the other requests, the body is not plain JSON. The JSON of uid, mobile, code and
     * password is RSA-encrypted with Const.PUBLIC_KEY and turned into a string by
     * CryptoUtils.encode, and the headers are signed over those encoded bytes. Any exception
     * thrown before the request is built is only printed, so nothing is sent and no message is
     * shown.
     */
    private void bindPhone(final String mobile, final String password) {

        HashMap<String, String> params = new HashMap<>();

        params.put("uid", "" + Session.get(activity).getUid());
        params.put("mobile", mobile);
        params.put("validateCode", code);
        params.put("password", password);

        String json = new Gson().toJson(params);
        try {
            byte[] src = json.getBytes();
            String rsaKey = Const.PUBLIC_KEY;
            byte[] payload = CryptoUtils.encode(RsaUtils.encryptByPublicKey(src, rsaKey)).getBytes();
            OkHttpUtils
                    .postString()
                    .content(new String(payload))
                    .url(Const.BIND_PHONE_URL)
                    .headers(RequestSigner.getInstance().buildHeaders(payload))
                    .tag(this)
                    .build().execute(new ResultCallback<MessageDao>() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(activity, "绑定失败", Toast.LENGTH_LONG).show();
                }

                public void onSuccess(MessageDao response, int id) {
                    // Status 0 closes the screen; every other status shows the same failure toast.
                    if (response.status == 0) {
                        Toast.makeText(activity, "修改绑定成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(activity, "绑定失败, 该账号已被使用", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(MessageDao response, int id) {
                    onSuccess(response, id);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeSending = false;
            sendCodeButton.setText("验证码已发出");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 119500 ms shows 119.
            int remain = (int) (millisUntilFinished / 1000);
            String txt = getString(R.string.txt_later_retry, remain);
            sendCodeButton.setText(txt);
        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.phoneNum);
        codeEdit = (EditText) findViewById(R.id.yzmCode);
        passwordEdit = (EditText) findViewById(R.id.pass_first);
        confirmEdit = (EditText) findViewById(R.id.pass_confirm);
        sendCodeButton = (Button) findViewById(R.id.send_yzm);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void startCountDown() {
        codeSending = true;
        // 120000 ms in total with a tick each second, so the label counts down from about 120
        // before onFinish clears codeSending.
        countDownTimer = new CodeCountDownTimer(2 * 60 * 1000, 1000);
        countDownTimer.start();
    }

    private void checkAndVerify() {
        code = codeEdit.getText().toString();
        // Only exactly four characters pass; anything else shows a toast and sends no request.
        if (code.length() == 4) {
            verifyCode(phoneNum, code);
        } else {
            Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_yzm:
                if (!codeSending) {
                    phoneNum = phoneEdit.getText().toString();
                    requestSmsCode(phoneNum, "" + smsType);
                }
                break;
            case R.id.submit:
                checkAndVerify();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding_cellphone);
        activity = this;
        smsObserver = new SmsObserver(this, smsHandler);
        // Watches the SMS provider and its descendant URIs so SmsObserver sees new messages;
        // onDestroy must unregister it, or the observer outlives the activity.
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, smsObserver);
        new TittleBarView(this).setTxtTittleText("绑定手机号").setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request that was tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        this.getContentResolver().unregisterContentObserver(smsObserver);
    }
}
