/*
 * Checks the phone before a password is set. An 11-character mobile is posted to SendVerifyCode.do
 * on a worker thread, and the returned code is kept and compared locally when 下一步 is pressed. The
 * send button stays disabled for a 60-second countdown, which ends at once if the request fails.
 * On a match, SetPwdActivity gets the number the code went to and the same workstat, and this
 * screen finishes; back always returns to Login.
 */
package com.example.panpass.feiheapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.util.WcfNetUtil;

import org.json.JSONObject;

/**
 * 激活账号 / 找回密码: the mobile gets a verification code (SendVerifyCode.do, Type = workstat);
 * the matching code leads to SetPwdActivity.
 */
public class ActivateActivity extends BaseActivity {

	private EditText etMobile;// 手机号
	private EditText etCode;// 验证码
	private TextView tvGetCode;// 获取验证码
	private String workstat;// 1为激活账号，0为忘记密码
	private String captcha;// 服务器返回的验证码
	/**
	 * Kept apart from etMobile so the number handed on is the one that received the code, even if
	 * the field is edited afterwards.
	 */
	private String sentMobile;// 验证码发往的手机号
	/**
	 * Seconds left before the send button re-enables. Only the UI thread reads and lowers it, and
	 * a failed request sets it to 0 to end the wait early.
	 */
	private int time;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_activate);
		String title = getIntent().getStringExtra("panpass.intent.params2");
		workstat = getIntent().getStringExtra("workstat");
		initTitle("", title == null ? "激活账号" : title, null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		etMobile = (EditText) findViewById(R.id.et_activate_mobile);
		etCode = (EditText) findViewById(R.id.et_activate_code);
		tvGetCode = (TextView) findViewById(R.id.tv_activate_getcode);
		tvGetCode.setOnClickListener(this);
		findViewById(R.id.btn_activate_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_activate_getcode:
			String mobile = etMobile.getText().toString();
			if (mobile.length() == 11) {
				getCaptcha(mobile);
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		case R.id.btn_activate_next:
			String code = etCode.getText().toString();
			// captcha stays null until a send succeeds, so this blocks 下一步 before any code has
			// arrived.
			if (etMobile.getText().toString().length() == 0 || captcha == null) {
				showToast("请先获取验证码");
			} else if (code.length() == 0) {
				showToast("请输入验证码");
			} else if (!code.equals(captcha)) {
				showToast("验证码输入错误");
			} else {
				Intent intent = new Intent(this, SetPwdActivity.class);
				intent.putExtra("panpass.intent.params4", sentMobile);
				intent.putExtra("workstat", workstat);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Login.class));
		finish();
	}

	/* 获取验证码 */
	private void getCaptcha(final String mobile) {
		hideKeyboard();
		tvGetCode.setClickable(false);
		time = 60;
		countDown();
		new Thread() {
			@Override
			public void run() {
				String msg;
				boolean ok = false;
				String code = null;
				try {
					JsonString js = new JsonString() {{
						addElement("Mobile", mobile);
						addElement("Type", workstat);
					}};
					JSONObject postData = new JSONObject();
					postData.put("parameters", js.jsonToString());
					JSONObject json = new JSONObject(WcfNetUtil.mpost(
							GVariables.server() + "/AppWebApi.svc/webapi/ST/SendVerifyCode.do", postData.toString()));
					// A State other than 1 counts as failure. Any exception, such as a network
					// error, bad JSON or a missing State, keeps ok false and shows the generic
					// message.
					ok = json.getInt("State") == 1;
					msg = json.optString("Msg");
					code = json.optString("VerifyCode");
				} catch (Exception e) {
					msg = "服务器异常";
				}
				final boolean success = ok;
				final String message = msg;
				final String verifyCode = code;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							captcha = verifyCode;
							sentMobile = mobile;
							showToast("验证码已发送");
						} else {
							// Zeroing time makes the next pending countDown tick, within a second,
							// restore "获取验证码" and make the button clickable again.
							time = 0;
							new AlertDialog.Builder(ActivateActivity.this).setTitle("提示")
									.setMessage(message).setPositiveButton("确定", null).show();
						}
					}
				});
			}
		}.start();
	}

	/* 重发倒计时，每秒一次 */
	private void countDown() {
		// Each call shows the current value, lowers it and reposts itself after 1000 ms. Starting
		// from 60 it shows 60, 59 … 1, and the 61st call resets the label.
		if (time > 0) {
			tvGetCode.setText("重发(" + time + ")S");
			time--;
			tvGetCode.postDelayed(new Runnable() {
				@Override
				public void run() {
					countDown();
				}
			}, 1000);
		} else {
			tvGetCode.setText("获取验证码");
			tvGetCode.setClickable(true);
		}
	}
}
