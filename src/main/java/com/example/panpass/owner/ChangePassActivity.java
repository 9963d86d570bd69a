/*
 * Checks the three password fields when the confirm button is tapped, then sends the session id
 * with the old and new passwords to the server's ChangePwd endpoint on a worker thread. The worker
 * stores any error text in `result` and posts what-code 1, 2 or 3 to `mHandler`. On the main
 * thread the handler dismisses the progress dialog, shows a toast and closes the screen only on
 * code 1.
 */
package com.example.panpass.owner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.StrUtil;
import com.example.panpass.util.WcfNetUtil;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity {

	EditText oldpass , newpass , cofnewpass;
	Button confirm;
	private ProgressDialog dialog;
	
	@Override
	protected void initView() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		initView1();
	}
	
	/**
	 * Looks up the views in `activity_change_pass` and attaches the confirm listener, so it must
	 * run after `setContentView` in `onCreate`.
	 */
	private void initView1(){
		initTitle("", "修改密码","");
		oldpass = (EditText) findViewById(R.id.oldpass);
		newpass = (EditText) findViewById(R.id.newpass);
		cofnewpass = (EditText) findViewById(R.id.confnewpass);
		confirm = (Button)findViewById(R.id.confrm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StrUtil.checkNull(oldpass) 
						&& !StrUtil.checkNull(newpass)
						&& !StrUtil.checkNull(cofnewpass)) {
					// Only length is checked here, not character classes: "abcdefgh" (8 chars)
					// passes, "abc1234" (7) is rejected.
					if (newpass.getText().toString().length()<8) {
						showToast("密码为" + 8 + "位以上数字、英文或特殊字符");
					} else if (!newpass.getText().toString().equals(cofnewpass.getText().toString())) {
						showToast("新密码和确认密码需保持一致");
					} else{
						// Runs only after all three fields are filled, the new password is long
						// enough and the confirmation matches, so the server never sees a
						// mismatched pair.
						toSurice();
						showPd();
					}
				} else {
					showToast("三个密码框需填写完整");
				}
				
			}
		});
	}
	
	

	private void toSurice() {
		Thread thread = new Thread() {			
			@Override
			public void run() {
				
				String path = GVariables.server() + "/AppWebApi.svc/webapi/ST/ChangePwd.do";
				
				try{
					JsonString js = new JsonString(){{
						
						addElement("SessionId", GVariables.getInstance().getSessionId());
						addElement("OldPwd", oldpass.getText().toString());
						addElement("NewPwd", newpass.getText().toString());
					}};
					
					JSONObject postData = new JSONObject();
					// The inner JSON is put in as a string, so the body is an object whose
					// "parameters" value is itself JSON text.
					postData.put("parameters", js.jsonToString());									
		
					String json = WcfNetUtil.mpost(path, postData.toString());
					result = json.toString();					
										
					// A reply without an integer "State" makes `getInt` throw, which lands in the
					// catch block and is reported as code 3.
					JSONObject jSon =new JSONObject(result);																		
					// 1: password changed, 2: old password rejected
					if (jSon.getInt("State") == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Set before the message is sent so that handler case 3 shows this text.
					result = "服务器异常";
					mHandler.sendEmptyMessage(3);
					Log.i("SS", "==_+=====================");					
				}				
			}
		};		
		thread.start();
	}
	
	
	private static final int change_success = 0;
	private static final int change_fail_oldpwd = 1;
	private static final int change_fail = 2;
	private static final int unactivated = 3;
	private static final int locked = 4;
	String result;
	/**
	 * Created on the main thread with the no-argument constructor, so `handleMessage` runs there
	 * and may touch views and finish the activity.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dissmissPd();
				showToast("修改成功");
				finish();
				break;
			case 2:
				dissmissPd();
				showToast("旧密码错误，请重新输入");
				break;
			case 3:
				dissmissPd();
				showToast(result);
				break;
			default:
				break;
			}
		}
	};
}
