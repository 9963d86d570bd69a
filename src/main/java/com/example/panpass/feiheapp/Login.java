/*
 * Runs the login screen: it builds the views, deletes any stored password and, if a session id is
 * already saved, goes straight to the store list. A tap on the login button checks both fields,
 * posts the credentials through HttpManager to ShopLogin, and refreshNetData handles the JSON
 * reply. On success it saves the user and store details in the "preferences" file and opens
 * StoreActivity. The single editor `edit` is created in initView and reused by onClick and
 * refreshNetData, so initView must run before either. The activation and forgot-password links
 * also write CurrentType, which SetPwdActivity reads back from the same file.
 */
package com.example.panpass.feiheapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.base.MainService;
import com.example.panpass.util.HttpManager;
import com.example.panpass.util.LogUtil;
import com.example.panpass.util.NetwopkUtil;
import com.example.panpass.util.VersionUtil;
import com.example.panpass.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	private Button loginBtn;// 登录按钮
	private EditText userName;// 用户名输入框
	private EditText passWord;// 密码输入框
	/**
	 * Both point at the "preferences" file; edit is one long-lived editor, and each block of puts
	 * ends with its own commit.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	TextView active;// 激活账号
	TextView forgetpass;// 忘记密码
	TextView version;// 版本号
	CheckBox autlogin;// 自动登录
	/**
	 * Captured when the button is tapped and read later by toService1 and the async reply, so what
	 * gets saved is the submitted name, even if the field is edited meanwhile.
	 */
	String loginName = null;
	String loginPwd = null;
	 ImageView feihe_logo,my_logo;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		initTitle(" ", "登录", null);

		// Assigns mLdDialog, which the login reply cancels, so it has to exist before any request
		// is sent.
		InitDialog();
		checkNetConnection();

		// 忘记密码
		forgetpass = (TextView) findViewById(R.id.forgetpass);
		forgetpass.setOnClickListener(this);
		// Created here, before the button can be tapped, and released in onDestroy.
		mHttp = new HttpManager(Login.this);

		userName = (EditText) findViewById(R.id.login_et_user);
		passWord = (EditText) findViewById(R.id.login_et_pwd);


		loginBtn = (Button) findViewById(R.id.login_btn_log);
		loginBtn.setOnClickListener(this);

		// 激活账号
		active = (TextView) findViewById(R.id.active);
		// 版本号
		version = (TextView) findViewById(R.id.the_versoion);
		// 版本号赋值
		version.setText("v" + getAppVersionName(this));
		active.setOnClickListener(this);

		 sp=getSharedPreferences("preferences",Context.MODE_PRIVATE);
		 edit=sp.edit();
		 edit.remove("Password").commit();//密码不存本地（自动登录时也删去旧存的）
		// Defaults to an empty string, so with no saved session the screen stays up for a manual
		// login.
		String sessionId=sp.getString("SessionId", "");
		 autlogin=(CheckBox) findViewById(R.id.autlogin);
		// Only flips the autologin field, which starts true whatever the box shows until the user
		// toggles it.
		autlogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					//开启自动登录
					autologin=true;
				}else{
					//关闭
					autologin=false;
				}
				
			}
		});
		userName.setText(sessionId);
		//如果有了就自动登录
		if(!TextUtils.isEmpty(sessionId)){
			//进入下一页
			
			goBackActivity();
		}
		feihe_logo=(ImageView)findViewById(R.id.feihe_logo);
		feihe_logo.setOnClickListener(this);
		my_logo=(ImageView)findViewById(R.id.my_logo);
		my_logo.setOnClickListener(this);
	}

	private HttpManager mHttp;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void InitDialog() {
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage("正在载入...");
		// Any key event on the loading dialog cancels it and calls MainService.setStop();
		// returning false leaves the key to default handling.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.cancel();
				MainService.setStop();
				return false;
			}
		});
	}

	private void checkNetConnection() {
		// Only warns; the login button still works when offline.
		if (NetwopkUtil.isNetworkConnected(this) == false)
			showToast("网络不可用");
		else {
			Log.i("SS", "网络正常");
		}

	}
	// 从AndroidManifest.xml获取当前版本名
	public static String getAppVersionName(Context context) {
		// Returns "" when the name is missing or the lookup throws, so the label reads just "v"; a
		// name of "1.2" shows as "v1.2".
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			LogUtil.d(VersionUtil.class, e.toString());
		}
		return versionName;
	}

	/**
	 * Read in refreshNetData to decide whether SessionId is written to preferences.
	 */
	private Boolean autologin = true;// 是否自动登录，默认开启
	/**
	 * Sliding window of tap times: index 0 is the oldest of the last ten taps.
	 */
	private long[] mHits = new long[10];// 最近10次点击logo的时间

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feihe_logo:
			// Shifts every entry one slot left, dropping the oldest, and stores the new tap at the
			// end. With taps at 0, 400, …, 3600 ms, 3600 − 0 < 5000 and the hidden logo appears.
			// Until ten taps have been made, mHits[0] is still 0, so the test compares against
			// time since boot.
			System.arraycopy(mHits,1,mHits,0,mHits.length-1);
			mHits[mHits.length-1] = SystemClock.uptimeMillis();

			/**
			 * 如果从第一次点击到第10次点击消耗的时间小于5秒，
			 * 就显示隐藏的logo
			 */
			if (SystemClock.uptimeMillis()-mHits[0] < 5000){
				my_logo.setVisibility(View.VISIBLE);
			}

			break;
			case R.id.my_logo:
				my_logo.setVisibility(View.GONE);
				break;
		case R.id.login_btn_log://登录按钮
			// Disabled to block duplicate submissions; every failure path below turns it back on.
			loginBtn.setClickable(false);
			showPd();
			loginName = userName.getText().toString();
			loginPwd = passWord.getText().toString();

			// Only checks for empty input; any other rules are left to the server.
			if (loginName.length() <= 0 || loginPwd.length() <= 0) {
				showToast("账号或密码不能为空");
				dissmissPd();
				loginBtn.setClickable(true);
			} else {
				hideKeyboard();
				
				toService1();//正式请求
			}
			break;
		case R.id.active:

			Intent intent = new Intent(this,ActivateActivity.class);
			intent.putExtra("panpass.intent.params4", "2");
			intent.putExtra("workstat", "1");
			intent.putExtra("panpass.intent.params2", "激活账号");

			edit.putInt("CurrentType", 1);// 1为激活账号
			edit.commit();
			startActivity(intent);
			finish();
			break;
		case R.id.forgetpass://忘记密码
			Intent intent2 = new Intent(this, ActivateActivity.class);
			intent2.putExtra("panpass.intent.params4", "2");
			intent2.putExtra("workstat", "0");
			intent2.putExtra("panpass.intent.params2", "找回密码");
			startActivity(intent2);
			finish();

			edit.putInt("CurrentType", 2);// 2为忘记密码
			edit.commit();
			break;
		default:
			break;

		}

	}

	private void toService1(){
		String url = GVariables.server() + "/AppWebApi.svc/webapi/ST/ShopLogin.do";
		// Empty because no session exists before login succeeds.
		String sessionId = "";
		JsonString js = null;
		showToast("登录中...");
		JSONObject postData = null;
		try {
			// An anonymous subclass whose instance initializer fills in the four request fields.
			js = new JsonString(){{//登录接口
				addElement("LoginName", loginName);
				addElement("Password", loginPwd);
				addElement("Role", "1");
				addElement("AppID", "0");
			}};
			postData = new JSONObject();
			// The inner object is stored as a serialized string under "parameters", not as a
			// nested JSON object.
			postData.put("parameters", js.jsonToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttp.sendPost(url, sessionId, postData, new HttpManager.HttpCallback(){
			@Override
			public void onLoaded(JSONObject jsonObj, boolean isException, String errorStr) {
				// The loading dialog is closed on every outcome; on an exception only the button
				// is re-enabled.
				mLdDialog.cancel();
				if(isException){
					loginBtn.setClickable(true);
				} else {
					refreshNetData(jsonObj);
				}
			}
		});
	}

	protected void refreshNetData(Object... param){
		// param[0] is expected to be the JSONObject passed in by the sendPost callback.
		final JSONObject jsonObj = (JSONObject) param[0];
		if(jsonObj == null){
			showToast("网络不可用");
			loginBtn.setClickable(true);
		} else {
			try {
				Log.i("DD", "State: " + jsonObj.optInt("State"));
				// State 1 means success; any other state, 4 included, shows the server's Msg and
				// re-enables the button.
				if(jsonObj.getInt("State") == 1){//登录成功
					edit.putString("LoginName", loginName);//用户名
					edit.remove("Password");//密码不存本地
					// Two spaces are appended to the stored user name.
					edit.putString("UserName", jsonObj.optString("UserName") + "  ");//用户姓名
					edit.putString("Mobile", "" + jsonObj.optString("Mobile"));//电话
					// The session is always kept in memory through GVariables, but it is saved to
					// disk only when autologin is on. Without a saved session, the next launch
					// stops at this screen.
					if (autologin) {
						//有SessionId
						edit.putString("SessionId",jsonObj.optString("SessionId"));
					}

					//所有门店
					GVariables.getInstance().setSessionId(jsonObj.optString("SessionId"));
					// Each Data item must have StoreName and StoreId, otherwise a JSONException
					// lands in the catch. For stores A (11) and B (12) the saved values are "A,B,"
					// and "11,12,", each with a trailing comma.
					JSONArray data = jsonObj.getJSONArray("Data");
					StringBuffer sbList = new StringBuffer();
					StringBuffer liststor = new StringBuffer();
					for (int i=0;i<data.length();i++){

						JSONObject info = data.getJSONObject(i);
						String storeName= info.getString("StoreName");
						String liststorId= info.getString("StoreId");
						liststor.append(storeName+",");
						sbList.append(liststorId+",");
					}

					edit.putString("liststor",liststor.toString());//门店名称
					edit.putString("liststorList",sbList.toString());//门店ID
					// One commit writes all the puts above together, before the screen moves on.
					edit.commit();
					//进入下一页
					goBackActivity();
					} else if (jsonObj.getInt("State") == 4) {
					String str = jsonObj.getString("Msg");
					showToast(str);
					loginBtn.setClickable(true);
					} else {
						String str = jsonObj.getString("Msg");
						showToast(str);
						loginBtn.setClickable(true);

					}

			} catch (JSONException e) {
				// A malformed reply only re-enables the button and logs; no toast is shown.
				loginBtn.setClickable(true);
				Log.i("ss", ", refreshNetData json: " + e.toString());
			}
		}
	}

	

	/**
	 * Finishing Login means Back from the store list does not return to this screen.
	 */
	private void goBackActivity() {//进入门店列表
		Intent intent = new Intent(this, StoreActivity.class);
		startActivity(intent);
		finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHttp != null){
			mHttp.onDestroy();
		}
	}
}
