/*
 * Shows the locally saved codes of class "1" as a list, counts them as box codes or single items,
 * and lets the user delete one code, delete all, or upload all of them to the StockAdd web
 * endpoint. onCreateView loads the records, setValue fills the counters and the saved time, and
 * initListView builds the adapter over a parallel list of code strings. Tapping upload runs
 * onClick, then uploadData, then the HTTP callback. The callback saves server colors and error
 * codes in the GVariables singleton, rebuilds the list, and on State 1 clears the records and
 * opens UpLoadSucActivity.
 */
package com.example.panpass.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.adapter.SaleLisAdapter;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreInFragment extends BaseFragment {
	/**
	 * Created in onCreateView and passed to DialogUtil.buidDialog, which builds the wait dialog
	 * shown while uploading.
	 */
	private ProgressDialog dialog;
	private SaleLisAdapter adapter;
	private ListView mListView;
	String msgResult;
	private String errmsgResult;
	private TextView up_in_savatime;
	private TextView up_in_box;
	private TextView up_in_pice;
	/**
	 * Box and item counts recomputed by setValue; uploadData sends them to the success screen as
	 * string extras.
	 */
	private int box;
	private int pic;
	private String time;
	private Button deleteAll;
	private Button uploadAll;
	LinearLayout layout1;
	/**
	 * list holds the stored records and strings holds their codes; both are indexed the same way,
	 * so every removal must hit both lists at the same position.
	 */
	List<StoreInfo> list;
	ArrayList<String> strings;
	SharedPreferences sp;
	/**
	 * Assigned in setValue; the upload-success and delete-all paths write creat_time1 through it,
	 * so setValue must have run first.
	 */
	SharedPreferences.Editor edit;
	LinearLayout layout;
	ImageView img1, img2, img3, img4;
	TextView text1, text2, text3, text4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		layout1 = (LinearLayout) View.inflate(getActivity(), R.layout.fm_upload_in, null);
		mListView = (ListView) layout1.findViewById(R.id.lv_upload_in_activity);
		initView();
		dialog = new ProgressDialog(getActivity());
		// "1" is the record class used throughout: the same key is cleared after upload or
		// delete-all and sent as AddClass.
		list = StoreInfoUtil.selectStoreInfo("1");
		// Needs list loaded and the views bound by initView, since it writes the counts straight
		// into the TextViews.
		setValue();
		strings = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getCode();
			strings.add(s);
		}
		initListView();
		return layout1;
	}

	private void initView() {
		deleteAll = (Button) layout1.findViewById(R.id.in_delete_all);
		deleteAll.setOnClickListener(this);
		uploadAll = (Button) layout1.findViewById(R.id.in_upload_all);
		uploadAll.setOnClickListener(this);
		up_in_box = (TextView) layout1.findViewById(R.id.up_in_box);
		up_in_pice = (TextView) layout1.findViewById(R.id.up_in_pice);
		up_in_savatime = (TextView) layout1.findViewById(R.id.up_in_savatime);
		img1 = (ImageView) layout1.findViewById(R.id.error_color1);
		img2 = (ImageView) layout1.findViewById(R.id.error_color2);
		img3 = (ImageView) layout1.findViewById(R.id.error_color3);
		img4 = (ImageView) layout1.findViewById(R.id.error_color4);
		text1 = (TextView) layout1.findViewById(R.id.error_text1);
		text2 = (TextView) layout1.findViewById(R.id.error_text2);
		text3 = (TextView) layout1.findViewById(R.id.error_text3);
		text4 = (TextView) layout1.findViewById(R.id.error_text4);
		layout = (LinearLayout) layout1.findViewById(R.id.error_layout);
	}

	private void initListView() {
		// The adapter gets the current error list from GVariables, whose entries are a barcode
		// joined to a color, so rebuilding the adapter is how new upload errors become visible.
		adapter = new SaleLisAdapter(getActivity(), strings, GVariables.getInstance().getErrorlist2());
		Log.i("DD", "=============" + strings.toString() + "");
		adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick() {
			@Override
			public void onDiyClick(View v, int position) {
				// Deletes the persisted record before dropping it from both parallel lists at the
				// same position; setValue then recounts boxes and items from the shortened list.
				list.get(position).delete();
				strings.remove(position);
				list.remove(position);
				setValue();
				adapter.notifyDataSetChanged();
			}
		});
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Colors are applied and the adapter is rebuilt on every resume, so error markings saved
		// in GVariables by an earlier upload reappear after returning to this screen.
		WriteColor();
		initView();
		initListView();
		adapter.notifyDataSetChanged();
	}


	private void setValue() {
		// Counters are reset on each call because setValue runs again after each single delete.
		// For example, codes of length 18, 18 and 20 give box 2 and pic 1.
		box = 0;
		pic = 0;
		time = "";
		for (StoreInfo info : list) {
			String s = info.getCode();
			// 18-character codes are box codes, everything else counts as a single item
			if (s.length() == 18) {
				box++;
			} else {
				pic++;
			}
		}
		sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		up_in_box.setText("" + box);
		up_in_pice.setText("" + pic);
		// "." is the default when no time was saved and is shown as blank; the reset values "" and
		// " " written elsewhere also show as blank text.
		time = sp.getString("creat_time1", ".");
		if (time.equals(".")) {
			up_in_savatime.setText("");
		} else {
			up_in_savatime.setText("" + time);
		}
	}

	private void WriteColor() {
		// The legend is shown only once color0 holds more than one character, which onSuccess sets
		// to "#" plus the server value so Color.parseColor gets a "#"-prefixed string.
		if (GVariables.getInstance().getColor0().length() > 1) {
			layout.setVisibility(View.VISIBLE);
			img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor0()));
			img2.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor1()));
			img3.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor2()));
			img4.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor3()));
			text1.setText(GVariables.getInstance().getDesc0());
			text2.setText(GVariables.getInstance().getDesc1());
			text3.setText(GVariables.getInstance().getDesc2());
			text4.setText(GVariables.getInstance().getDesc3());
		}
	}

	String path1;
	JSONObject postData;
	JSONObject info;

	/**
	 * Builds a body where the inner object is serialized to a string and stored under
	 * "parameters", e.g. {"parameters":"{\"SessionId\":...,\"Data\":[{\"GoodsCode\":\"...\"}]}"},
	 * then posts it asynchronously; results arrive only through the callback.
	 */
	private void uploadData() throws UnsupportedEncodingException {
		try {
			path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAdd.do";
			JSONObject js = new JSONObject();
			js.put("SessionId", GVariables.getInstance().getSessionId());
			js.put("StoreId", GVariables.getInstance().mStoreId);
			js.put("AddClass", "1");
			JSONArray goodsCodeArray = new JSONArray();
			// With a null list the loop is skipped and Data is sent as an empty array.
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject goodsCode = new JSONObject();
				goodsCode.put("GoodsCode", list.get(i).getCode());
				goodsCodeArray.put(goodsCode);
			}
			js.put("Data", goodsCodeArray);
			postData = new JSONObject();
			postData.put("parameters", js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The UTF-8 charset given to StringEntity is why this method declares
		// UnsupportedEncodingException.
		StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		params.setBodyEntity(entity);
		// 60000 ms timeout for the request.
		HttpUtils http = new HttpUtils(60000, null);
		http.send(HttpRequest.HttpMethod.POST, path1, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.i("DD", "++++++++++++-=========>>" + path1 + "}}" + postData.toString());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("DD", "++++++++++++-=========>>" + responseInfo.result + "");
				try {
					// The reply must contain State, a ColorList with at least four entries,
					// ErrorList and a non-empty Data array; a missing key or a shorter array
					// throws and ends up in the catch branch below.
					info = new JSONObject(responseInfo.result.toString());
					int state = info.optInt("State");
					JSONArray colorList = info.getJSONArray("ColorList");
					GVariables.getInstance().setColor0("#" + colorList.getJSONObject(0).getString("Value").toString());
					GVariables.getInstance().setColor1("#" + colorList.getJSONObject(1).getString("Value").toString());
					GVariables.getInstance().setColor2("#" + colorList.getJSONObject(2).getString("Value").toString());
					GVariables.getInstance().setColor3("#" + colorList.getJSONObject(3).getString("Value").toString());
					GVariables.getInstance().setDesc0(colorList.getJSONObject(0).getString("Desc").toString());
					GVariables.getInstance().setDesc1(colorList.getJSONObject(1).getString("Desc").toString());
					GVariables.getInstance().setDesc2(colorList.getJSONObject(2).getString("Desc").toString());
					GVariables.getInstance().setDesc3(colorList.getJSONObject(3).getString("Desc").toString());
					// Each entry joins Barcode and Color, e.g. "123" and "FF0000" give
					// "123FF0000"; the list is saved globally so later resumes keep the markings.
					errorlist = new ArrayList<>();
					JSONArray errors = info.getJSONArray("ErrorList");
					for (int i = 0; i < errors.length(); i++) {
						errorlist.add(errors.getJSONObject(i).getString("Barcode") + errors.getJSONObject(i).getString("Color"));
					}
					GVariables.getInstance().setErrorlist2(errorlist);
					// The list is rebuilt with the new errors before State is checked, so marked
					// codes show even when the upload is rejected.
					initListView();

					JSONArray data = info.getJSONArray("Data");
					JSONObject object = data.getJSONObject(0);
					String creat_date = "";
					String stockid = "";
					creat_date = object.optString("StockDate");
					String ProductCount = object.optString("ProductCount");
					stockid = object.optString("StockId");
					msgResult = object.optString("Msg");
					errmsgResult = object.optString("ErrorCodeMsg");

					/*
					 * 上传成功之后就删除集合
					 */
					if (state == 1) {
						ToastUtil.showShort(getActivity(), "上传成功");
						StoreInfoUtil.clearStoreInfo("1");
						if (getActivity() == null) return;// 页面已离开，不再跳转
						Intent intent = new Intent(getActivity(), UpLoadSucActivity.class);
						intent.putExtra("panpass.intent.params4", "1");
						intent.putExtra("box", "" + box);
						intent.putExtra("pic", "" + pic);
						intent.putExtra("Msg", msgResult);
						intent.putExtra("ErrMsg", errmsgResult);
						intent.putExtra("creat_date", creat_date);
						intent.putExtra("stockid", stockid);
						intent.putExtra("fromwhere", "1");
						edit.putString("creat_time1", "");
						edit.commit();
						mydialog.dismiss();
						startActivity(intent);
						getActivity().finish();
					} else {
						ToastUtil.showShort(getActivity(), msgResult);
						if (getActivity() == null) return;// 页面已离开，不再提示
						// On a non-success State the records are kept; the dialog's OK button
						// re-enables upload, reapplies the colors from the reply and rebuilds the
						// list.
						Dialog alertDialog = new AlertDialog.Builder(getActivity()).
								setTitle("提示").setMessage(msgResult).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								uploadAll.setClickable(true);
								WriteColor();
								initListView();
								adapter.notifyDataSetChanged();
							}
						}).create();
						alertDialog.show();
						uploadAll.setClickable(true);
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getActivity(), "上传失败");
					if (getActivity() == null) return;// 页面已离开，不再提示
					// The message comes from the parsed reply if parsing got that far, otherwise
					// it is empty.
					Dialog alertDialog = new AlertDialog.Builder(getActivity()).
							setTitle("提示").setMessage(info == null ? "" : info.optString("Msg")).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadAll.setClickable(true);
							WriteColor();
							initListView();
							adapter.notifyDataSetChanged();
						}
					}).create();
					alertDialog.show();
					uploadAll.setClickable(true);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure nothing is cleared, so the same records can be uploaded
				// again once the button is re-enabled.
				ToastUtil.showShort(getActivity(), "上传失败");
				uploadAll.setClickable(true);
				mydialog.dismiss();
			}
		});

	}

	/**
	 * Assigned in onClick before uploadData runs; the success and network-failure callbacks
	 * dismiss it.
	 */
	Dialog mydialog;
	List<String> errorlist = new ArrayList<>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.in_delete_all:
				// Nothing happens on an empty list. The positive button has a null listener and
				// only closes the dialog; the negative button performs the deletion.
				if (list.size() > 0) {
					new AlertDialog.Builder(getActivity()).setTitle("确认删除吗?"
					).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears all class "1" records, stores a single space as the saved
							// time, and restarts UploadMainActivity instead of refreshing this
							// list.
							StoreInfoUtil.clearStoreInfo("1");
							edit.putString("creat_time1", " ");
							edit.commit();
							Intent intent = new Intent();
							intent.setClass(getActivity(), UploadMainActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					}).show();
				}
				break;
			case R.id.in_upload_all:
				if (list.size() > 0) {
					// Disables the button so a second tap can't start another upload; every
					// callback outcome sets it clickable again.
					uploadAll.setClickable(false);
					mydialog = DialogUtil.buidDialog(dialog, "", "正在上传…请稍等");
					mydialog.show();

					try {
						uploadData();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShort(getActivity(), "您尚未添加任何箱码或追溯码");
				}
				break;
			default:
				break;
		}
	}


}
