/*
 * Reads a phone number, checks it with PhoneUtils.isMobileNumber, and on success opens CheckYzmAct
 * with the number in the "phone" extra, otherwise shows a toast. It also listens on the local
 * broadcast "com.privitor.qnzs.reset_password" and finishes itself when that action arrives; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.privitor.qnzs.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privitor.app.R;
import com.privitor.qnzs.act.BaseAct;
import com.privitor.qnzs.util.PhoneUtils;
import com.privitor.qnzs.view.TittleBarView;

public class CheckPhonenumAct extends BaseAct implements View.OnClickListener {

    /**
     * Set to this in onCreate, before any click can arrive, and used as the Context for the
     * next-screen Intent.
     */
    private Activity activity;
    private EditText phoneEdit;

    /**
     * Empty until the next button is clicked; then holds the text last read from the phone field.
     */
    private String phone = "";

    private void initViews() {
        new TittleBarView(this).setTxtTittleText("忘记密码").setBtn_BackOnClickListener(null).setBtn_BackImg(R.drawable.back_up);
        findViewById(R.id.next).setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.cellphone);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // The field is read on every click, so a number corrected after a rejected attempt
                // is checked again.
                phone = phoneEdit.getText().toString();
                if (PhoneUtils.isMobileNumber(phone)) {
                    Intent intent = new Intent(activity, CheckYzmAct.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_phonenum);
        activity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privitor.qnzs.reset_password");
        // resetReceiver is already set here, because field initialisers run when the object is
        // constructed, before onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(resetReceiver, filter);

        initViews();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the local broadcast manager drops its
        // reference to this finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetReceiver);
    }
}
