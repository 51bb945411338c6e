/*
 * Lets a user set a new password for the phone number taken from the "phone" extra of the
 * launching intent. On a next click, both fields must be at least 6 characters and equal. The
 * mobile and new password are then sent as RSA-encrypted, encoded JSON, with headers built from
 * those same bytes. A status of 0 sends a local reset-password broadcast, closes the screen and
 * shows the server message or a default success text; any other status shows the server message or
 * a default failure text.
 */
package com.privitor.qnzs.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.callback.ResultCallback;
import com.privitor.qnzs.crypto.CryptoUtils;
import com.privitor.qnzs.crypto.RsaUtils;
import com.privitor.qnzs.dao.MessageDao;
import com.privitor.qnzs.net.RequestSigner;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ToastUtils;
import com.privitor.qnzs.view.TittleBarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

public class ResetPasswordAct extends BaseAct implements View.OnClickListener {

    private Activity activity;

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        activity = this;
        // getStringExtra is used here, so phone is null when the extra is absent.
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        TittleBarView titlebar = new TittleBarView(this);
        titlebar.setTxtTittleText("重置密码").setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);
        findViewById(R.id.next).setOnClickListener(this);
        newPasswordInput = (EditText) findViewById(R.id.psw_one);
        confirmPasswordInput = (EditText) findViewById(R.id.psw_two);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                String pswOne = newPasswordInput.getText().toString();
                String pswTwo = confirmPasswordInput.getText().toString();

                // Length is tested before equality: "12345" twice is rejected for length, "123456"
                // with "123457" gets the mismatch message, and only equal strings of 6 or more
                // characters are sent.
                if(pswOne.length() < 6 || pswTwo.length() < 6){
                    Toast.makeText(activity, "请输入6-16 字母/数字",Toast.LENGTH_SHORT).show();
                }else if(pswOne.equals(pswTwo)){
                    resetPassword(pswOne);
                }else{
                    Toast.makeText(activity, "确认的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private void resetPassword(String pswOne) {
        HashMap<String, Object> map = new HashMap();
        map.put("mobile", phone);
        map.put("password", pswOne);
        String content = new Gson().toJson(map);
        try {
            // RSA-encrypt the body, then encode it as text for the request
            byte[] nBytesRSA = RsaUtils.encryptByPublicKey(content.getBytes(),
                    Const.PUBLIC_KEY);
            // Encryption yields raw bytes, which are encoded to a string and turned back into
            // bytes; those bytes feed the headers, and new String of them is the body.
            nBytesRSA = CryptoUtils.encode(nBytesRSA).getBytes();
            LogUtil.log("OKHttpclientManager", "BytesRSA:"
                    + nBytesRSA.toString());
            OkHttpUtils.postString().content(new String(nBytesRSA)).url(Const.RESET_PASSWORD_URL)
                    .headers(RequestSigner.getInstance().buildHeaders(nBytesRSA))
                    .tag(this)
                    .build().execute(new ResultCallback<MessageDao>() {


                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(MessageDao response, int id) {
                    if (response.status == 0) {
                        Intent intent = new Intent().setAction("com.privitor.qnzs.reset_password");
                        LocalBroadcastManager.getInstance(ResetPasswordAct.this).sendBroadcast(intent);
                        // The broadcast goes out and the screen finishes before the message toast
                        // is shown.
                        finish();

                        // A null or empty result falls back to the default success text.
                        if (TextUtils.isEmpty(response.result)) {
                            ToastUtils.showToastShort(activity, "修改成功");
                        } else {
                            // A whitespace-only result, such as "  ", also falls back to the
                            // default; any other text is shown as the server sent it.
                            ToastUtils.showToastShort(activity, TextUtils.isEmpty(response.result.trim()) ? "修改成功" : response.result);
                        }
                    } else {
                        if (TextUtils.isEmpty(response.result)) {
                            ToastUtils.showToastShort(activity, "修改失败");
                        } else {
                            // Same fallback rule as the success branch, using the default failure
                            // text.
                            ToastUtils.showToastShort(activity, TextUtils.isEmpty(response.result.trim()) ? "修改失败" : response.result);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // A failure while encrypting or building the request is only printed, and the user
            // sees no message.
            e.printStackTrace();
        }
    }


}
