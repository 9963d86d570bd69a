/*
 * Sets a new password, either to activate an account or after a forgotten password. onCreate lays
 * out the screen and reads CurrentType from "preferences", where Login writes 1 for activation and
 * 2 for a forgotten password. setPwd checks the two entries, then a worker thread posts UserName
 * and NewPwd to the endpoint chosen by CurrentType. MyHandler receives the result on the main
 * thread: message 1 opens Login, message 2 shows the message text.
 */
package com.example.panpass.feiheapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.JsonString;
import com.example.panpass.base.GVariables;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.util.WcfNetUtil;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * SetPwdActivity
 * 忘记密码设置密码和激活账号设置密码
 */
public class SetPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private String mobile;// 上一页传过来的手机数据
	private TextView btn_set_pwd;// 确认按钮
	private String workstat = "0";// 1为激活账号的状态
	private ProgressDialog dialog;
	SharedPreferences sp;
	private String result;
	/**
	 * Read once in onCreate and used when submitting: 1 selects the activation endpoint, anything
	 * else the new-password endpoint.
	 */
	private int currentType = 0;// 当前的类型 激活账号为1，忘记密码为2

	ImageView ivBack;
	TextView tvTitle;
	protected TextView tvLeft;
	protected TextView tvRight;

	/**
	 * Always hides the back arrow and ignores left. A non-null right, even "", sets the text and
	 * routes its clicks to onClick, which drops them in default.
	 */
	@Override
	public void initTitle(String left, String title, String right) {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvLeft = (TextView) findViewById(R.id.tv_left_text);
		tvRight = (TextView) findViewById(R.id.tv_right_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack.setVisibility(View.GONE);
		if (title != null) {
			tvTitle.setText(title);
		}
		if (right != null) {
			tvRight.setText(right);
			tvRight.setOnClickListener(this);
		}
	}

	/**
	 * 控件初始化
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built in initView1 here, not in the empty initView override.
		initView1();
		sp=getSharedPreferences("preferences",Context.MODE_PRIVATE);
		currentType=sp.getInt("CurrentType", 0);

	}
	@Override
	protected void initView() {

	}

	private void initView1() {
		setContentView(R.layout.activity_set_pwd);
		initTitle("", "设置密码", "");
		Intent intent = this.getIntent();
		workstat = this.getIntent().getStringExtra("workstat");

		// mobile comes from this extra and is sent as UserName; it stays null when the extra is
		// absent.
		if (intent.hasExtra("panpass.intent.params4")) {
			mobile = intent.getStringExtra("panpass.intent.params4");
		}
		btn_set_pwd = (TextView) findViewById(R.id.btn_set_pwd);
		btn_set_pwd.setOnClickListener(this);
		dialog = new ProgressDialog(this);

	}

	/**
	 * 设置密码
	 */
	public void setPwd(View v) {
		EditText et_pwd = (EditText) findViewById(R.id.et_set_pwd);
		EditText et_pwd_two = (EditText) findViewById(R.id.et_set_pwd_two);
		final String pwd = et_pwd.getText().toString();
		final String pwdTwo = et_pwd_two.getText().toString();
		// At least 8 characters: "abc12345" passes, "abc1234" is rejected. The match check runs
		// only after the length check passes.
		if (pwd.length() < 8) {
			ToastUtil.showShort(this, "密码长度至少为8位");
		} else {
			if (!pwd.equals(pwdTwo)) {
				ToastUtil.showShort(this, "两次输入的密码不一致");
			} else {
				DialogUtil.showProDialog(dialog, "提交中…", "");
				new Thread() {
					NameValuePair[] params = { new NameValuePair("account",
							mobile) };
					@Override
					public void run() {
						String url;
						// CurrentType 1 uses SetPwdAndActive; 2, or 0 when nothing was stored,
						// uses SetNewPwd.
						if(currentType==1){
							url=GVariables.server() + "/AppWebApi.svc/webapi/ST/SetPwdAndActive.do";//设置密码并激活接口
						}else{
							url=GVariables.server() + "/AppWebApi.svc/webapi/ST/SetNewPwd.do";//忘记密码设置密码接口
						}
						try {
							JsonString js = new JsonString(){{
								addElement("UserName", mobile);
								addElement("NewPwd", pwdTwo);
							}};
							JSONObject postData = new JSONObject();
							postData.put("parameters", js.jsonToString());
							// A null or non-JSON reply throws, and the catch below turns it into
							// message 2, so the progress dialog is always dismissed.
							String json = WcfNetUtil.mpost(url, postData.toString());
							JSONObject job=new JSONObject(json);
						// State 1 means success; otherwise the server's Msg goes in msg.obj for
						// the toast.
						if (job.getInt("State")==1){
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}else{
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.obj =job.getString("Msg");
							mHandler.sendMessage(msg);
						}
						} catch (Exception e) {
							e.printStackTrace();
							// Sends code 2 with the message text as obj, the same shape as the
							// failure branch above.
							mHandler.sendMessage(mHandler.obtainMessage(2, "服务器异常"));
						}

					}
				}.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_pwd:
			setPwd(v);
			break;
		case R.id.iv_back:
			this.finish();
		default:
			break;
		}
	}

	private Handler mHandler = new MyHandler(this);

	/**
	 * Static, so it holds no implicit outer reference; the activity is passed in explicitly.
	 */
	private static class MyHandler extends Handler {
		private SetPwdActivity activity;

		public MyHandler(SetPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every message, whether success or failure.
			activity.dialog.dismiss();
			switch (msg.what) {
			case 1:
				// 进行跳转的操作
				ToastUtil.showShort(activity, "设置密码成功，请登录");
				Intent intent = new Intent();
				intent.setClass(activity, Login.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			case 2:
				ToastUtil.showShort(activity, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a dialog still showing when the screen closes goes
		// away with it.
		dialog.dismiss();
		super.onDestroy();

	}

}
