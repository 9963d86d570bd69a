/*
 * Splash screen: it reads the local version code, then a background thread posts to CheckVersion
 * and reports back as message codes to MyHandler on the main thread. Codes 1 and 2 open Login, 3
 * compares versions and either shows an update dialog or opens Login after a delay, and 4 (any
 * error) opens Login after a delay. The worker thread writes versionCodeServer and downloadPath
 * before it sends message 3, and the handler reads them afterwards.
 */
package com.example.panpass.feiheapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;

import com.example.panpass.base.GVariables;
import com.example.panpass.util.VersionUtil;
import com.example.panpass.util.WcfNetUtil;

import org.json.JSONObject;

/**LogoActivity 启动页面
 */
 
public class LogoActivity extends ActionBarActivity {

	/**
	 * Created during construction on the main thread, so the no-argument Handler constructor binds
	 * it to the main looper and the messages below run on the UI thread.
	 */
	private Handler mHandler = new MyHandler(this);
	private int versionCodeServer;
	private int versionCodeLocal;
	private String downloadPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_logo);
		checkVersion();
	}

	private void checkVersion() {
		versionCodeLocal = VersionUtil.getVersionCode(this);
		System.out.println("version=" + versionCodeLocal);
		new Thread() {
			public void run() {
				try {
					//1.查询下载链接
					String path = GVariables.server() + "/AppWebApi.svc/webapi/ST/CheckVersion.do";
					// Posts an empty JSON object; a null reply is treated like a non-1 state and
					// goes straight to Login.
					String str = WcfNetUtil.mpost(path, new JSONObject().toString());
					if (str != null) {
						JSONObject json = new JSONObject(str);
						int state = json.optInt("State");
						if(state == 1){
							// Version arrives as a string; a non-numeric value throws, is caught
							// below and becomes message 4.
							versionCodeServer = Integer.parseInt(json.getString("Version"));
							System.out.println(versionCodeServer);
							downloadPath = json.getString("DownloadPath");
							// 发送升级消息
							mHandler.sendEmptyMessage(3);
						}else{
							// 跳转到登录页
							mHandler.sendEmptyMessage(1);
						}
					} else {
						// 跳转到登录页
						mHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// 延时后跳转到登录页
					mHandler.sendEmptyMessage(4);
				}

			};
		}.start();
	}

	/**
	 * 延时后跳转到登录页
	 */
	private void checkToken() {
		// Waits half a second, then sends message 1; an interrupt only cuts the wait short.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);// 休息0.5秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 跳转到登录页

				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}

	/**
	 * As an inner class it reads the outer fields versionCodeServer and downloadPath; activity is
	 * the same splash instance.
	 */
	class MyHandler extends Handler {

		private LogoActivity activity;

		public MyHandler(LogoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				 activity.startActivity(new Intent(activity, Login.class));
				 activity.finish();
				break;
			// Case 1 falls through to case 2, so both open Login.
			case 1:

			case 2:
				// 跳转到登录页
				activity.startActivity(new Intent(activity, Login.class));
				activity.finish();
				break;
			
			case 3:
				// No prompt when the server version is 0 or not newer: local 6 against server 6
				// goes to Login, while local 5 against server 6 shows the dialog.
				if(versionCodeServer == 0 || versionCodeLocal >= versionCodeServer){
					activity.checkToken();
					break;
				}
				// Skips the dialog if the splash is already closing, since it would have no screen
				// to show on.
				if (activity.isFinishing()) break;// 启动页已离开，不再弹框
				// 版本更新
				System.out.println("versionCodeServer="+versionCodeServer+"versionCodeLocal"+versionCodeLocal);
				String titleString = "新版本提醒";
				String messageString = getString(R.string.app_name) + "发现新版本，请更新。为了节省您的流量，建议连上WiFi进行进行下载。";
				String confirmString = "更新";
				String concealString = "取消";
				new AlertDialog.Builder(LogoActivity.this).setTitle(titleString)
						.setMessage(messageString).setCancelable(true)
						.setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
							// 监听消息框确定按钮
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// 跳转到浏览器
								Uri uri = Uri.parse(downloadPath);
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.setData(uri);
								activity.startActivity(intent);
								activity.finish();
							}
						}).setNegativeButton(concealString, new DialogInterface.OnClickListener() {
							// 监听消息框取消按钮
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Cancel closes the splash without opening Login.
								activity.finish();
								dialogInterface.dismiss();
							}
						}).create().show();
				break;
			case 4:
				activity.checkToken();
				break;
			}
		}

	}

}
