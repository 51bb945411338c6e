/*
 * Shows the login screen. The login button validates the mobile number and password, hands them to
 * the login logic obtained from Factory, and closes the screen. The register button only opens a
 * dialog with the info text explaining how to get an account by text message.
 */
package com.privitor.qnzs.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privitor.qnzs.R;
import com.privitor.qnzs.biz.Factory;
import com.privitor.qnzs.entity.login.User;
import com.privitor.qnzs.util.Tools;

public class LoginActivity extends Activity {

	private Button bt_login, bt_register;
	private TextView username, password;
	final User userInfo = new User();
	private String info = "发送您的昵称到1069 0000 0000 0000 000，您会收到登录账号和密码；该账号密码还可以同时登录到即时通讯工具“微邦”，发送该短信息不收取费用";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		setView();
	}

	private void setView() {
		bt_login = (Button) findViewById(R.id.bt1);
		bt_register = (Button) findViewById(R.id.bt2);
		username = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.pw);

		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = username.getText().toString();
				String pass = password.getText().toString();

				if (checkInput(mobile, pass)) {
					Toast.makeText(LoginActivity.this, "这是登录按钮", Toast.LENGTH_LONG);
					// 进行登录操作
					Factory.getLoginBizInstance().login(LoginActivity.this,
							mobile, pass);
					// finish() runs as soon as login() returns, without checking any outcome.
					LoginActivity.this.finish();
				}
			}

		});

		bt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.showDialog(LoginActivity.this, "提示", info);
			}

		});

	}

	/**
	 * Checks run in a fixed order and only the first problem is reported: empty phone, empty
	 * password, then a phone that is not 11 digits starting with 1 and then 3, 5 or 8 (13812345678
	 * passes, 12812345678 fails), then password length. Passwords of 6 to 15 characters are
	 * accepted.
	 */
	private boolean checkInput(String phone, String password) {
		boolean result = false;
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(phone)) {
			Tools.showInfo(this, "手机号不能为空");
		} else if (TextUtils.isEmpty(password)) {
			Tools.showInfo(this, "密码不能为空");
		} else if (!phone.matches(telRegex)) {
			Tools.showInfo(this, "手机号输入格式错误");
		} else if (password.length() < 6) {
			Tools.showInfo(this, "密码必须大于6位");
		} else if (password.length() > 15) {
			Tools.showInfo(this, "密码必须小于15位");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
