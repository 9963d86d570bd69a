/*
 * Builds the personal-centre tab: it shows the user name, mobile number and app version, and
 * routes taps on five items through one annotated click method. Two of those items, cache clearing
 * and logout, ask for confirmation first and then act on the shared "preferences" file and local
 * tables. The update check posts to the server on a worker thread. That thread fills
 * `versionCodeServer` and `downloadPath`, then signals `mHandler`, which compares versions on the
 * main thread and offers the download link.
 */
package com.example.panpass.owner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.Order;
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.VersionUtil;
import com.example.panpass.util.WcfNetUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * @ClassName FragmentMine
 * @Description 功能描述:  个人中心
 */
public class FragmentMine extends BaseFragment {
	@ViewInject(R.id.mine_item_xiugaimiama)
	private RelativeLayout mine_item_xiugaimiama;
	@ViewInject(R.id.mine_item_xitongshezhi)
	private RelativeLayout mine_item_xitongshezhi;
	@ViewInject(R.id.mine_item_wo_men)
	private RelativeLayout mine_item_wo_men;
	@ViewInject(R.id.mine_item_jiancegengxin)
	private RelativeLayout mine_item_jiancegengxin;

	@ViewInject(R.id.logout)
	private Button logout;
	
	@ViewInject(R.id.tv_version_name)
	private TextView textview_version_name;
	/**
	 * Written by the update-check thread before it sends message 0, and read afterwards by the
	 * handler and the download dialog.
	 */
	private String downloadPath;
	private String versionName;

	private int versionCodeLocal;
	private int versionCodeServer;
	
	
	@ViewInject(R.id.saler_name)
	private TextView saler_name;
	@ViewInject(R.id.saler_phone)
	private TextView saler_phone;
	
	/**
	 * Opened on the file named "preferences" in `onCreateView`. The cache-clear action edits three
	 * keys in it, while logout wipes every key.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fm_mine, null);
		initTitle("", "个人中心", "", rootView);
		// Fills the `@ViewInject` fields from `rootView` and binds `onclick`, so the text views
		// below are only usable after this call.
		ViewUtils.inject(this,rootView);
		sp =  getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		versionCodeLocal = VersionUtil.getVersionCode(getActivity());
		versionName = VersionUtil.getAppVersionName(getActivity());
		textview_version_name.setText(versionName);
		
		saler_name.setText("姓名："+GVariables.getInstance().getUserSN());
		saler_phone.setText("手机号码："+GVariables.getInstance().getCustomerMobile());
		
		return rootView;
	}
	/**
	 * One handler for all five items, chosen by view id. Items without a case fall to `default`
	 * and do nothing.
	 */
	@OnClick({R.id.mine_item_xiugaimiama,R.id.mine_item_xitongshezhi,
		R.id.mine_item_wo_men,R.id.mine_item_jiancegengxin,R.id.logout
	})
	
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.mine_item_xiugaimiama:
			startActivity(new Intent(getActivity(), ChangePassActivity.class));
			break;
		case R.id.mine_item_xitongshezhi://设置
			String titleString = "清理缓存";
	        String messageString = "是否清理缓存？";
	        String confirmString = "确定";
	        String concealString = "取消";
	        new AlertDialog.Builder(getActivity())
	                .setTitle(titleString)
	                .setMessage(messageString)
	                .setCancelable(true)
	                .setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// Empties both image caches, then deletes every row of `ReturnOrder`,
	                    	// `Order` and `StoreInfo`.
	                    	ImageLoader.getInstance().clearDiscCache();
	                        ImageLoader.getInstance().clearMemoryCache();
	                        new Delete().from(ReturnOrder.class).execute();
	                        new Delete().from(Order.class).execute();
	                        new Delete().from(StoreInfo.class).execute();
	                        
	                        // The three time keys are set to a single space rather than removed,
	                        // and `commit` writes them synchronously before the toast appears.
	                        editor.putString("creat_time1", " ");
	                        editor.putString("creat_time2", " ");
	                        editor.putString("creat_time4", " ");
	                         editor.commit();
	                        showToast("缓存清理完毕");
	                    }
	                })
	                .setNegativeButton(concealString, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	                .create()
	                .show();
			break;
		case R.id.mine_item_wo_men://关于我们
			startActivity(new Intent(getActivity(), AboutWeActivity.class));
			break;
		case R.id.mine_item_jiancegengxin://检测更新
			new Thread() {

				@Override
				public void run() {
					try {
						// Sends an empty JSON object as the body. All failures, including a null
						// reply, a `State` other than 1 or any exception, end as handler message
						// 1.
						String path = GVariables.server() + "/AppWebApi.svc/webapi/ST/CheckVersion.do";

						String response = WcfNetUtil.mpost(path,
								new JSONObject().toString());
						if (response != null) {
							JSONObject json = new JSONObject(response);
							int state = json.optInt("State");
							if (state == 1) {
								// Non-numeric "Version" text throws `NumberFormatException`, which
								// the catch turns into message 1.
								versionCodeServer = Integer.parseInt(json
										.getString("Version"));
								downloadPath = json.getString("DownloadPath");
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();
			break;
		case R.id.logout:
			String titleString1 = "退出确认";
	        String messageString1 = "您确定要退出吗？";
	        String confirmString1 = "确定";
	        String concealString1 = "取消";
	        new AlertDialog.Builder(getActivity())
	                .setTitle(titleString1)
	                .setMessage(messageString1)
	                .setCancelable(true)
	                .setPositiveButton(confirmString1, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Clearing the editor drops every key in the file, then Login is
	                        // started and the host activity finished so Back does not return here.
	                        editor.clear();
		                	editor.commit();
		                	startActivity(new Intent(getActivity(),Login.class));
		                	getActivity().finish();
	                    }
	                })
	                .setNegativeButton(concealString1, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	                .create()
	                .show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bound to the main thread's looper, so dialogs built here run on the UI thread even though
	 * the network thread sends the messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Also keeps `getActivity()` and `getString` from being called on a fragment that is
			// no longer attached.
			if (!isAdded()) return;// 页面已离开，不再弹框
			switch (msg.what) {
			case 0:
				// Example: local 5 and server 7 shows the update prompt, while local 7 and server
				// 7 shows "already latest". A server value of 0 is also treated as no update.
				if (versionCodeServer != 0
						&& versionCodeLocal < versionCodeServer) {
					String titleString = "新版本提醒";
					String messageString = getString(R.string.app_name)
							+ "发现新版本，请更新。为了节省您的流量，建议连上WiFi进行进行下载。";
					String confirmString = "更新";
					String concealString = "取消";
					new AlertDialog.Builder(getActivity())
							.setTitle(titleString)
							.setMessage(messageString)
							.setCancelable(true)
							.setPositiveButton(confirmString,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Hands the server-supplied link to `ACTION_VIEW`,
											// letting the system pick an app that can open it,
											// such as a browser for an http URL.
											Uri uri = Uri.parse(downloadPath);
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											intent.setData(uri);
											getActivity().startActivity(intent);
										}

									})
							.setNegativeButton(concealString,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}else{
					new AlertDialog.Builder(getActivity())
					.setTitle("新版本提醒")
					.setMessage("已经是最新版本")
					.setCancelable(true)
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							})
					.create().show();
				}
				break;
			case 1:
				// Message 1 is the shared failure signal from every error path of the update
				// check.
				showToast(R.string.http_error_1);
	          break;
			
			}

		};
	};
	
}
