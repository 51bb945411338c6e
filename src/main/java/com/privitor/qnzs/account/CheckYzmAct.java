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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.SmsObserver;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CheckYzmAct extends BaseAct implements View.OnClickListener {
    /**
     * Copied from SmsObserver.MSG_SMS_CODE when the class loads; handler compares msg.what against
     * it.
     */
    public static int MSG_CODE_FILLED = SmsObserver.MSG_SMS_CODE;
    private Activity activity;
    private TextView phoneText;
    private EditText codeEdit;
    private Button sendButton;

    private String phone;

    /**
     * True from a successful send until the countdown finishes; while true, clicks on the send
     * button do nothing.
     */
    private boolean codeSent = false;
    /**
     * Set by the verify response and read in onAfter to choose between opening the reset screen
     * and asking to verify again.
     */
    private boolean codeVerified = false;

    /**
     * Sent as the "type" parameter of the send request, turned into a string in onClick.
     */
    private int smsType = 3;

    private SmsObserver smsObserver;

    // Fills in the verification code read from an incoming SMS
    Handler handler = new Handler() {
        // The Handler was created without a Looper argument, so it runs on the thread that built
        // the activity and may touch codeEdit. setSelection puts the cursor after the code, for
        // example at index 4 for a four-character code.
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CODE_FILLED) {
                String code = (String) msg.obj;
                codeEdit.setText(code);
                codeEdit.setSelection(code.length());
            }
        }

    };

    /**
     * Posts {"mobile": tel, "type": type} to SEND_CODE_URL. Status 0 shows the server's message
     * and starts the countdown, status 1 only shows the message, and other statuses or network
     * errors show nothing to the user.
     */
    private void sendCode(String tel, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", tel);
        params.put("type", type + "");

        String submitdata = new Gson().toJson(params);
        PostStringBuilder builder = OkHttpUtils.postString().content(submitdata).url(Const.SEND_CODE_URL);
        // Headers are built from the same params map as the body, and the tag ties the call to
        // this screen for cancelTag in onDestroy.
        RequestCall rc = builder.headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this).build();
        rc.execute(new ResultCallback<MessageDao>() {
            public void handleResult(MessageDao resp, int id) {
                if (resp.status == 0) {
                    Toast.makeText(CheckYzmAct.this, resp.result, Toast.LENGTH_LONG).show();
                    startCountdown();
                } else if (resp.status == 1) {
                    Toast.makeText(CheckYzmAct.this, resp.result, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(MessageDao response, int id) {
                handleResult(response, id);
            }
        });
    }

    /**
     * Posts mobile and validateCode to CHECK_CODE_URL. Status 0 marks the code verified, any other
     * status clears the flag, and the server's message is shown in both cases.
     */
    private void verifyCode(String tel, final String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", tel);
        params.put("validateCode", code);

        String submitdata = new Gson().toJson(params);
        PostStringBuilder builder = OkHttpUtils.postString().content(submitdata).url(Const.CHECK_CODE_URL);
        RequestCall rc = builder.headers(RequestSigner.getInstance().buildHeaders("", params)).tag(this).build();
        rc.execute(new ResultCallback<MessageDao>() {
            public void handleResult(MessageDao resp, int id) {
                if (resp.status == 0) {
                    Toast.makeText(activity, resp.result, Toast.LENGTH_LONG).show();
                    codeVerified = true;
                } else {
                    Toast.makeText(activity, resp.result, Toast.LENGTH_LONG).show();
                    codeVerified = false;
                }
            }

            @Override
            public void onAfter(int id) {
                if (codeVerified) {
                    Intent intent = new Intent(activity, ResetPasswordAct.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "请重新验证", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(MessageDao response, int id) {
                handleResult(response, id);
            }
        });
    }

    /**
     * Locks resending, then starts a timer of 120,000 ms that ticks every 1,000 ms; each call puts
     * a new timer object in the field.
     */
    private void startCountdown() {
        codeSent = true;

        countDownTimer = new CodeCountDown(120 * 1000, 1000);
        countDownTimer.start();
    }

    private void submitCode() {
        String code = codeEdit.getText().toString();
        // Only the length is checked, for example "1234" goes to the server while "123" or "12345"
        // only shows the prompt.
        if (code.length() == 4) {
            verifyCode(phone, code);
        } else {
            Toast.makeText(this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private CodeCountDown countDownTimer;

    /**
     * Drives the send button's label: each tick shows the seconds left, and finishing unlocks
     * sending again.
     */
    private class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing codeSent lets the next click on the send button request a new code.
            codeSent = false;
            sendButton.setText("验证码已发出");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, for example 119,500 ms left gives 119 seconds.
            int seconds = (int) (millisUntilFinished / 1000);
            sendButton.setText(getString(R.string.txt_later_retry, seconds));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_yzm:
                // Skipped while codeSent is true, that is, from a successful send until the
                // countdown ends.
                if (!codeSent) {
                    sendCode(phone, smsType + "");
                }
                break;
            case R.id.next:
                submitCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgot_phone);

        phone = getIntent().getStringExtra("phone");

        smsObserver = new SmsObserver(this, handler);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.reset_password");
        LocalBroadcastManager.getInstance(this).registerReceiver(resetReceiver, filter);

        activity = this;

        new TittleBarView(this).setTxtTittleText("忘记密码")
                .setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);
        findViewById(R.id.next).setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.phoneNum);
        phoneText.setText(phone);
        codeEdit = (EditText) findViewById(R.id.yzmCode);
        sendButton = (Button) findViewById(R.id.send_yzm);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any send or verify request still in flight with this tag, so its callbacks do
        // not run against the destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(resetReceiver);
        // Pairs with the registration in onCreate, so SMS changes no longer reach this screen's
        // handler.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    // Closes this screen once the password has been reset
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.privitor.qnzs.reset_password")) {
                finish();
            }
        }
    };

}
