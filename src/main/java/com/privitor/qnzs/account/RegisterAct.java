/*
 * Runs the phone-verification step of registration. The user requests an SMS code, and an
 * SmsObserver on the SMS content provider fills the code in automatically through smsHandler. A
 * successful send starts a two-minute countdown that blocks repeat sends. The "next" button
 * validates the phone and code locally, asks the server to check them, and on success opens
 * RegisterInfoAct with the phone. A "register_complete" local broadcast closes the screen.
 */
package com.privitor.qnzs.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.PhoneUtils;
import com.privitor.qnzs.util.SmsObserver;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

public class RegisterAct extends BaseAct implements View.OnClickListener {

    private EditText phoneEdit, codeEdit;
    private Button nextButton;
    private Button sendCodeButton;
    /**
     * Copy of the observer's message code that smsHandler matches against.
     */
    public static int smsCodeWhat = SmsObserver.MSG_SMS_CODE;
    private SmsObserver smsObserver;
    private Activity activity;
    private boolean countingDown = false;

    /**
     * Shows the code the observer found and moves the cursor to its end; messages with any other
     * code are ignored.
     */
    Handler smsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == smsCodeWhat) {
                final String smsCode = (String) msg.obj;
                LogUtil.log(logTag, smsCode);
                codeEdit.setText(smsCode);
                codeEdit.setSelection(smsCode.length());
            }
        }
    };

    private void initViews() {
        // init title bar
        new TittleBarView(this).setTxtTittleText("验证手机号码")
                .setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);

        phoneEdit = (EditText) findViewById(R.id.cellphone);
        codeEdit = (EditText) findViewById(R.id.yzmCode);
        sendCodeButton = (Button) findViewById(R.id.send_yzm);
        sendCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Sent as the "type" field of every code request.
     */
    private int smsType = 1;
    private String code;
    private String phone;

    /**
     * Runs for 2*60*1000 = 120000 ms with one tick per second. It is only started after the server
     * accepts a send, and countingDown blocks further sends until onFinish.
     */
    private void startCountDown() {
        countingDown = true;
        smsCountDown = new SmsCountDownTimer(2*60*1000, 1000);
        smsCountDown.start();
    }

    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            countingDown = false;
            sendCodeButton.setText("验证码已发出");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated, so 59500 ms shows 59.
            int seconds = (int) (millisUntilFinished / 1000);
            sendCodeButton.setText(getString(R.string.txt_later_retry, seconds));
        }
    }

    private SmsCountDownTimer smsCountDown;

    /**
     * Status 0 shows the server message and starts the countdown, status 1 only shows the message,
     * and any other status or a network error shows nothing.
     */
    private void requestSmsCode(String cellPhone, String smsType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", "" + cellPhone);
        map.put("type", "" + smsType);
        String content = new Gson().toJson(map);
        OkHttpUtils
                .postString()
                .content(content)
                .url(Const.SEND_CODE_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onError(Call call, Exception e,int tag) {
                        e.printStackTrace();
                    }

                    public void handleResponse(MessageDao response,int tag) {
                        if (response.status == 0) {
                            Toast.makeText(RegisterAct.this, response.result, Toast.LENGTH_LONG).show();
                            startCountDown();
                        } else if (response.status == 1) {
                            Toast.makeText(RegisterAct.this, response.result, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(MessageDao response,int tag) {
                        handleResponse(response,tag);
                    }
                });
    }

    /**
     * Shared between callbacks: onResponse or onError sets it, and onAfter reads it to decide
     * whether to move on.
     */
    private boolean verifySuccess=false;
    private void verifyCode(String username, String code) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", username);
        map.put("validateCode", code);
        String content = new Gson().toJson(map);
        OkHttpUtils
                .postString()
                .content(content)
                .url(Const.CHECK_CODE_URL)
                .headers(RequestSigner.getInstance().buildHeaders("", map))
                .tag(this)
                .build()
                .execute(new ResultCallback<MessageDao>() {
                    @Override
                    public void onError(Call call, Exception e,int tag) {
                        verifySuccess=false;
                    }

                    public void handleResponse(MessageDao response,int tag) {
                        if (response.status == 0) {
                            Toast.makeText(RegisterAct.this, response.result, Toast.LENGTH_LONG).show();
                            verifySuccess=true;
                        } else{
                            Toast.makeText(RegisterAct.this, response.result, Toast.LENGTH_LONG).show();
                            verifySuccess=false;
                        }
                    }

                    @Override
                    public void onResponse(MessageDao response,int tag) {
                        handleResponse(response,tag);
                    }

                    @Override
                    public void onAfter(int tag) {
                        // Passes the phone field from the last click, which is the number that was
                        // just verified.
                        if (verifySuccess){
                            Intent intent = new Intent(RegisterAct.this, RegisterInfoAct.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        } else{
                            Toast.makeText(activity, "请重新验证", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Closes this screen when the registration-complete broadcast arrives.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase("com.privitor.qnzs.register_complete")) {
                    RegisterAct.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        // Watches the whole SMS provider tree, including descendant URIs, so incoming messages
        // reach smsHandler.
        smsObserver = new SmsObserver(this, smsHandler);
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.register_complete");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, filter);

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels tagged requests and unregisters both the receiver and the observer, so nothing
        // calls back into the destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(smsReceiver);
        RegisterAct.this.getContentResolver().unregisterContentObserver(
                smsObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_yzm:
                // Ignored while the countdown runs. The phone number is sent to the server without
                // local validation here.
                if (!countingDown) {
                    phone = phoneEdit.getText().toString();
                    requestSmsCode(phone, "" + smsType);
                }
                break;
            case R.id.next:
                // to next register
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                // The phone is checked first, then the code must be exactly 4 characters; only
                // then is the server asked.
                if (!PhoneUtils.isMobileNumber(phone)) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    break;
                }
                if (code.length() != 4) {
                    Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_LONG).show();
                    break;
                }
                verifyCode(phone,code);
                break;
        }
    }
}
