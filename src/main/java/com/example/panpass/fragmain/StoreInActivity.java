/*
 * Lists the goods codes scanned for one work mode and lets the user delete them, save them on the
 * device or submit them to the server. The mode comes from the "panpass.intent.params4" extra as
 * "1", "2", "4" or "5". The codes and the server's error markings for each mode are kept in the
 * GVariables singleton. initListview copies them into list and errorlist, builds the
 * SaleLisAdapter and counts boxes against single items. Submitting posts JSON through xUtils
 * HttpUtils, writes the returned colour legend and error lists back into GVariables according to
 * JHfromwhere, then opens a result screen or shows a dialog.
 */
package com.example.panpass.fragmain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.adapter.SaleLisAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.entity.CheckBean;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.stock.ShowStockActivity;
import com.example.panpass.stock.StockSureActivity;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.ToastUtil;
import com.google.zxing.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreInActivity extends BaseActivity {

	LinearLayout backlayout;
	LinearLayout layout;

	LinearLayout pandianlayout;
	SharedPreferences sp;
	SharedPreferences.Editor edit;

	private LinearLayout tvSubmit;
	ImageView ivBack;
	TextView tvTitle;
	protected TextView tvLeft;
	protected TextView tvRight;
	private ProgressDialog dialog;

	/**
	 * Message codes for MyHandler; the only one sent in this class is submit_error, from the HTTP
	 * failure callback.
	 */
	private static final int submit_success = 0;
	private static final int submit_fail = 1;
	private static final int submit_error = 2;
	private static final int unactivated = 3;
	private static final int locked = 4;
	/**
	 * Counts of box codes and item codes, recomputed whenever the list is rebuilt or an entry is
	 * deleted, and passed as strings to UpLoadSucActivity.
	 */
	private int box;
	private int pic;
	/**
	 * Mode string taken from the intent. It is parsed with Integer.parseInt and switched on as a
	 * String, so a null or non-numeric value throws at those points.
	 */
	private String workstate;
	private String title;
	private TextView goodsbox, goodspice;
	private LinearLayout savatodb;
	private LinearLayout scanCode;
	
	private String msgResult;
	private String errmsgResult;
	private List<CheckBean> listbean;
	private SaleLisAdapter adapter;
	JSONObject postData;
	private static final int MSG_OK = 0;
	private static final int MSG_FAIL = 1;
	/**
	 * Created while the activity is being built, so it uses that thread's Looper.
	 */
	private Handler mHandler = new MyHandler(this);
	private ListView mListView;
	/**
	 * Working copy of the current mode's codes. initListview replaces it with a new ArrayList each
	 * time, so a deletion has to be written back to GVariables explicitly.
	 */
	List<String> list;
	/**
	 * JHfromwhere extra, default 0. It picks the legend to draw: WriteColor2 for 2, WriteColor3
	 * for 10, WriteColor for any other value.
	 */
	int wherefrom;

	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
	ImageView img5;
	ImageView img6;
	ImageView img7;
	ImageView img8;
	ImageView img9;

	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	TextView text5;
	TextView text6;
	TextView text7;
	TextView text8;
	TextView text9;
	
	/**
	 * Entries are a Barcode joined directly to its Color, as built in onSuccess; handed to
	 * SaleLisAdapter.
	 */
	List<String> errorlist = new ArrayList<String>();

	@Override
	public void initTitle(String left, String title, String right) {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvLeft = (TextView) findViewById(R.id.tv_left_text);
		tvRight = (TextView) findViewById(R.id.tv_right_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(title)) {
			ivBack.setVisibility(View.GONE);
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(left);
			tvLeft.setOnClickListener(this);
		} else {
			ivBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int fromwhere = getIntent().getIntExtra("JHfromwhere", 0);
					if (fromwhere == 1) {
						Intent intent = new Intent();
						intent.setClass(StoreInActivity.this, MainActivity.class);
						startActivity(intent);
						StoreInActivity.this.finish();
					} else if (fromwhere == 2) {
						Intent intent = new Intent();
						intent.setClass(StoreInActivity.this, ReturnActivity.class);
						startActivity(intent);
						StoreInActivity.this.finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(StoreInActivity.this, ShowStockActivity.class);
						startActivity(intent);
						StoreInActivity.this.finish();
					}
				}
			});
		}
		if (null != title) {
			tvTitle.setText(title);
		}
		if (null != right) {
			tvRight.setText(right);
			tvRight.setOnClickListener(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Calls the default back handling first, then follows the same JHfromwhere routing as the
		// back icon.
		super.onBackPressed();
		int fromwhere = getIntent().getIntExtra("JHfromwhere", 0);
		if (fromwhere == 1) {
			Intent intent = new Intent();
			intent.setClass(StoreInActivity.this, MainActivity.class);
			startActivity(intent);
			StoreInActivity.this.finish();
		} else if (fromwhere == 2) {
			Intent intent = new Intent();
			intent.setClass(StoreInActivity.this, ReturnActivity.class);
			startActivity(intent);
			StoreInActivity.this.finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(StoreInActivity.this, ShowStockActivity.class);
			startActivity(intent);
			StoreInActivity.this.finish();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_in);
		// Both extras are read as Serializable and cast to String.
		workstate = (String) getIntent().getSerializableExtra("panpass.intent.params4");
		title = (String) getIntent().getSerializableExtra("panpass.intent.params2");
		mListView = (ListView) findViewById(R.id.storecode_listView);
		wherefrom = getIntent().getIntExtra("JHfromwhere", 0);
		// initView1 must run before initListview, because initListview writes the counts into
		// goodsbox and goodspice, which initView1 binds.
		initView1();
		initListview();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list from GVariables so that changes made to the stored code lists while
		// another screen was in front appear here. On first start this runs right after onCreate,
		// so the list is built twice.
		initListview();
		initView1();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Draws the two-colour return legend only after a response has stored color6 as "#" plus a
	 * value (length above 1). Color.parseColor throws IllegalArgumentException if the stored text
	 * is not a colour it accepts.
	 */
	private void WriteColor2() {
		if (GVariables.getInstance().getColor6().length() > 1) {
			backlayout.setVisibility(View.VISIBLE);
			img5.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor6()));
			img6.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor7()));
			text5.setText(GVariables.getInstance().getDesc6());
			text6.setText(GVariables.getInstance().getDesc7());
		}

	}

	/**
	 * Same as WriteColor2, but for the three-colour legend used when JHfromwhere is 10.
	 */
	private void WriteColor3() {

		if (GVariables.getInstance().getColor8().length() > 1) {
			pandianlayout.setVisibility(View.VISIBLE);
			img7.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor8()));
			img8.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor9()));
			img9.setBackgroundColor(Color.parseColor(GVariables.getInstance().getColor10()));
			text7.setText(GVariables.getInstance().getDesc8());
			text8.setText(GVariables.getInstance().getDesc9());
			text9.setText(GVariables.getInstance().getDesc10());
		}
	}

	/**
	 * Default four-colour legend, drawn only once color0 has been filled from a response.
	 */
	private void WriteColor() {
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

	private void initView1() {
		initTitle("", title, null);
		tvSubmit = (LinearLayout) findViewById(R.id.tv_nc_add_submit);
		scanCode = (LinearLayout) findViewById(R.id.scancode);
		savatodb = (LinearLayout) findViewById(R.id.savatodb);
		goodsbox = (TextView) findViewById(R.id.goodsbox);
		goodspice = (TextView) findViewById(R.id.goodspice);

		img1 = (ImageView) findViewById(R.id.error_color1);
		img2 = (ImageView) findViewById(R.id.error_color2);
		img3 = (ImageView) findViewById(R.id.error_color3);
		img4 = (ImageView) findViewById(R.id.error_color4);

		img5 = (ImageView) findViewById(R.id.error_mdback_color1);
		img6 = (ImageView) findViewById(R.id.error_mdback_color2);

		img7 = (ImageView) findViewById(R.id.error_pandian_color1);
		img8 = (ImageView) findViewById(R.id.error_pandian_color2);
		img9 = (ImageView) findViewById(R.id.error_pandian_color3);

		text1 = (TextView) findViewById(R.id.error_text1);
		text2 = (TextView) findViewById(R.id.error_text2);
		text3 = (TextView) findViewById(R.id.error_text3);
		text4 = (TextView) findViewById(R.id.error_text4);

		text5 = (TextView) findViewById(R.id.error_mdback_text1);
		text6 = (TextView) findViewById(R.id.error_mdback_text2);

		text7 = (TextView) findViewById(R.id.error_pandian_text1);
		text8 = (TextView) findViewById(R.id.error_pandian_text2);
		text9 = (TextView) findViewById(R.id.error_pandian_text3);

		layout = (LinearLayout) findViewById(R.id.error_layout);
		backlayout = (LinearLayout) findViewById(R.id.error_layout_mdback);
		pandianlayout = (LinearLayout) findViewById(R.id.error_layout_pandian);
		tvSubmit.setOnClickListener(this);
		savatodb.setOnClickListener(this);
		scanCode.setOnClickListener(this);

		// A new ProgressDialog is created on every call, and onResume calls this again, so
		// MyHandler dismisses whichever instance was created last.
		dialog = new ProgressDialog(StoreInActivity.this);
		sp = StoreInActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
		sp.getString("SessionId", "");
	}

	@Override
	protected void initView() {

	}

	/**
	 * Endpoint chosen by uploadData. A workstate outside 1, 2, 4 and 5 leaves the earlier value in
	 * place, initially "".
	 */
	String path1 = "";

	/**
	 * 提交数据
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void uploadData() throws UnsupportedEncodingException {

		try {
			JSONObject js = new JSONObject();
			// Mode 1 posts StockAdd with AddClass 1. Mode 5 posts StockAddForSaleReturn with
			// AddClass 2. Mode 2 posts ReturnGoods with ReturnType 1. Mode 4 posts CheckStockOrder
			// with no extra field.
			switch (Integer.parseInt(workstate)) {
			case 1:
				path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAdd.do";// 入库
				js.put("AddClass", "1");// 扫码添加
				break;
			case 5:
				path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAddForSaleReturn.do";// 入库
				js.put("AddClass", "2");// 销售退货
				break;
			case 2:
				path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/ReturnGoods.do";// 退货
				js.put("ReturnType", "1");// 扫码添加
				break;
			case 4:
				path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/CheckStockOrder.do";// 盘点提交
				break;
			}

			js.put("SessionId", GVariables.getInstance().getSessionId());
			js.put("StoreId", GVariables.getInstance().mStoreId);
			JSONArray goodsCodeArray = new JSONArray();
			// Each code becomes an object with one field; for example, codes A and B give
			// [{"GoodsCode":"A"},{"GoodsCode":"B"}].
			for (int i = 0; list != null && i < list.size(); i++) {
				JSONObject goodsCode = new JSONObject();
				goodsCode.put("GoodsCode", list.get(i));
				goodsCodeArray.put(goodsCode);
			}
			js.put("Data", goodsCodeArray);

			// The whole request is stored as a string under "parameters", so the body is JSON that
			// contains JSON text.
			postData = new JSONObject();
			postData.put("parameters", js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		params.setBodyEntity(entity);

		// The first argument is the 60000 ms timeout passed to xUtils.
		HttpUtils http = new HttpUtils(60000, null);
		http.send(HttpRequest.HttpMethod.POST, path1, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.i("DD", "++++++++++++-=========>>" + path1);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("DD", "++++++++++++-=========>>" + responseInfo.result);
				try {
					JSONObject info = new JSONObject(responseInfo.result.toString());
					// optInt yields 0 when State is absent, so a missing State follows the failure
					// branch below.
					int state = info.optInt("State");
					
					msgResult = info.optString("Msg");
					
					// getJSONArray throws if ColorList is missing, which jumps to the catch
					// dialog.
					JSONArray colorList = info.getJSONArray("ColorList");
					int fromwhere = getIntent().getIntExtra("JHfromwhere", 0);
					// JHfromwhere 2 reads two legend entries into colour slots 6 and 7 and stores
					// the errors in errorlist5 for mode 5, otherwise in errorlist1. JHfromwhere 10
					// reads three entries into slots 8 to 10 and uses errorlist4. Any other value
					// reads four entries into slots 0 to 3 and uses errorlist2. Each index read
					// must exist, or a JSONException leads to the catch dialog.
					if (fromwhere == 2) {

						String color1 = colorList.getJSONObject(0).getString("Value").toString();
						String color2 = colorList.getJSONObject(1).getString("Value").toString();
						GVariables.getInstance().setColor6("#" + color1);
						GVariables.getInstance().setColor7("#" + color2);
						GVariables.getInstance().setDesc6(colorList.getJSONObject(0).getString("Desc").toString());
						GVariables.getInstance().setDesc7(colorList.getJSONObject(1).getString("Desc").toString());
						
						errorlist = new ArrayList<String>();
						JSONArray errors = info.getJSONArray("ErrorList");
						for (int m=0;m<errors.length();m++) {
							// Barcode "X" with Color "Y" is stored as "XY".
							errorlist.add(errors.getJSONObject(m).getString("Barcode")+
									errors.getJSONObject(m).getString("Color"));
						}
						if (workstate.equals("5")) GVariables.getInstance().setErrorlist5(errorlist); else GVariables.getInstance().setErrorlist1(errorlist);

						// Rebuilds the adapter so that the new error list is read back from
						// GVariables.
						initListview();
					} else {
						if (fromwhere == 10) {
							
							String color1 = colorList.getJSONObject(0).getString("Value").toString();
							String color2 = colorList.getJSONObject(1).getString("Value").toString();
							String color3 = colorList.getJSONObject(2).getString("Value").toString();
							GVariables.getInstance().setColor8("#" + color1);
							GVariables.getInstance().setColor9("#" + color2);
							GVariables.getInstance().setColor10("#" + color3);
							GVariables.getInstance().setDesc8(colorList.getJSONObject(0).getString("Desc").toString());
							GVariables.getInstance().setDesc9(colorList.getJSONObject(1).getString("Desc").toString());
							GVariables.getInstance().setDesc10(colorList.getJSONObject(2).getString("Desc").toString());
							
							errorlist = new ArrayList<String>();
							JSONArray errors = info.getJSONArray("ErrorList");
							for (int m=0;m<errors.length();m++) {
								errorlist.add(errors.getJSONObject(m).getString("Barcode")+
										errors.getJSONObject(m).getString("Color"));
							}
							GVariables.getInstance().setErrorlist4(errorlist);

							initListview();
						} else {
							
							String color0 = colorList.getJSONObject(0).getString("Value").toString();
							String color1 = colorList.getJSONObject(1).getString("Value").toString();
							String color2 = colorList.getJSONObject(2).getString("Value").toString();
							String color3 = colorList.getJSONObject(3).getString("Value").toString();
							GVariables.getInstance().setColor0("#" + color0);
							GVariables.getInstance().setColor1("#" + color1);
							GVariables.getInstance().setColor2("#" + color2);
							GVariables.getInstance().setColor3("#" + color3);
							GVariables.getInstance().setDesc0(colorList.getJSONObject(0).getString("Desc").toString());
							GVariables.getInstance().setDesc1(colorList.getJSONObject(1).getString("Desc").toString());
							GVariables.getInstance().setDesc2(colorList.getJSONObject(2).getString("Desc").toString());
							GVariables.getInstance().setDesc3(colorList.getJSONObject(3).getString("Desc").toString());
							errorlist = new ArrayList<String>();
							JSONArray errors = info.getJSONArray("ErrorList");
							for (int m=0;m<errors.length();m++) {
								errorlist.add(errors.getJSONObject(m).getString("Barcode")+
										errors.getJSONObject(m).getString("Color"));
							}
							GVariables.getInstance().setErrorlist2(errorlist);							
							initListview();
						}
					}

					// Data must have at least one element, or getJSONObject(0) throws. Its first
					// element supplies the date, stock id and error message passed on below.
					JSONArray data = info.getJSONArray("Data");
					JSONObject object = data.getJSONObject(0);
					object.optString("ProductCount", "");
					String creat_date = object.optString("StockDate", "");
					String stockid = object.optString("StockId", "");
					
					errmsgResult = object.optString("ErrorCodeMsg");

					// One CheckBean per Data element; missing fields become empty strings.
					listbean = new ArrayList<CheckBean>();
					for (int m = 0; m < data.length(); m++) {
						CheckBean bean = new CheckBean();
						JSONObject item = data.getJSONObject(m);
						bean.setCheckedQty(item.optString("CheckedQty", ""));
						bean.setDiffCount(item.optString("DiffCount", ""));
						bean.setGoodsName(item.optString("GoodsName", ""));
						bean.setStockQty(item.optString("StockQty", ""));
						listbean.add(bean);
					}
					
					// 提交成功
					if (state == 1) {
						
						// On success the stored codes are cleared for modes 5, 2 and 1; the mode 4
						// list is kept.
						switch (Integer.parseInt(workstate)) {
						case 5:
							GVariables.getInstance().setCodelist5(new ArrayList<String>());
							break;
						case 2:
							GVariables.getInstance().setCodelist2(new ArrayList<String>());
							break;
						case 1:
							GVariables.getInstance().setCodelist1(new ArrayList<String>());
							break;
						}

						// Mode 4 opens StockSureActivity with the check order id, the beans and
						// the message. Every other mode opens UpLoadSucActivity with the counts as
						// strings and fromwhere "2". This activity is not finished in either case.
						if (workstate.equals("4")) {
							Intent intent = new Intent(StoreInActivity.this, StockSureActivity.class);
							intent.putExtra("CheckOrderId", info.optString("CheckOrderId"));
							intent.putExtra("CheckBean", (Serializable) listbean);
							intent.putExtra("Msg", msgResult);
							dissmissPd();
							tvSubmit.setClickable(true);
							startActivity(intent);
						} else {
							Intent intent = new Intent(StoreInActivity.this, UpLoadSucActivity.class);
							intent.putExtra("panpass.intent.params4", workstate);
							intent.putExtra("box", "" + box);
							intent.putExtra("pic", "" + pic);
							intent.putExtra("creat_date", creat_date);
							intent.putExtra("stockid", stockid);
							intent.putExtra("Msg", msgResult);
							intent.putExtra("ErrMsg", errmsgResult);
							intent.putExtra("fromwhere", "2");
							dissmissPd();
							tvSubmit.setClickable(true);
							startActivity(intent);
						}
					} else {
						// A non-1 State re-enables submit and shows the server message. Pressing
						// OK draws the legend chosen by wherefrom and refreshes the list.
						dissmissPd();
						tvSubmit.setClickable(true);

						AlertDialog.Builder builder = new AlertDialog.Builder(StoreInActivity.this);
						builder.setTitle("提示").setMessage(msgResult).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tvSubmit.setClickable(true);
								if (wherefrom == 2) WriteColor2(); else if (wherefrom == 10) WriteColor3(); else WriteColor();
								adapter.notifyDataSetChanged();
							}
						}).create().show();
					}
				} catch (Exception e) {
					// Any parsing exception shows the same dialog. This OK handler also calls
					// initListview, so error lists stored before the exception are picked up.
					e.printStackTrace();
					dissmissPd();
					tvSubmit.setClickable(true);

					AlertDialog.Builder builder = new AlertDialog.Builder(StoreInActivity.this);
					builder.setTitle("提示").setMessage(msgResult).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvSubmit.setClickable(true);
							if (wherefrom==2) {
									WriteColor2();
							} else {
								if (wherefrom==10) {
									WriteColor3();
								} else {
									WriteColor();
								}
							}
							
							initListview();
							adapter.notifyDataSetChanged();
						}
					}).create().show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dissmissPd();
				tvSubmit.setClickable(true);
				mHandler.sendEmptyMessage(submit_error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savatodb:
			// An empty list only shows a toast. Otherwise all five stored error lists are reset
			// before the local save.
			if (list.size() == 0) {
				ToastUtil.showShort(this, "您尚未添加任何箱码或追溯码");
				
			} else {
				GVariables.getInstance().setErrorlist2(new ArrayList<String>());
				GVariables.getInstance().setErrorlist1(new ArrayList<String>());
				GVariables.getInstance().setErrorlist3(new ArrayList<String>());
				GVariables.getInstance().setErrorlist4(new ArrayList<String>());
				GVariables.getInstance().setErrorlist5(new ArrayList<String>());
				
				// Timestamp such as "2000-01-02 03:04:05", stored under creat_time and under a
				// per-mode key. The editor is committed only inside the matching case below, so
				// other modes leave these puts uncommitted.
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				String retStrFormatNowDate = myFmt.format(now);
				GVariables.getInstance().setCreatetime1(retStrFormatNowDate);
				edit.putString("creat_time", retStrFormatNowDate);
				switch (Integer.parseInt(workstate)) {
				case 5:
					GVariables.getInstance().setCodelist5(new ArrayList<String>());
					// Only mode 5 also records a ReturnOrder row carrying the creation time.
					ReturnOrder returnOrder = new ReturnOrder();
					returnOrder.setCreatetime(retStrFormatNowDate);
					returnOrder.save();
					edit.putString("creat_time5", retStrFormatNowDate);
					edit.commit();
					break;
				case 2:
					GVariables.getInstance().setCodelist2(new ArrayList<String>());
					edit.putString("creat_time2", retStrFormatNowDate);
					edit.commit();
					break;
				case 1:
					GVariables.getInstance().setCodelist1(new ArrayList<String>());
					edit.putString("creat_time1", retStrFormatNowDate);
					edit.commit();
					break;
				case 4:
					GVariables.getInstance().setCodelist4(new ArrayList<String>());
					edit.putString("creat_time4", retStrFormatNowDate);
					edit.commit();
					break;
				}
				// Receives the local list, which is cleared only after this call returns.
				StoreInfoUtil.saveStoreInfo(list, workstate, retStrFormatNowDate);

				switch (workstate) {
				case "5":
					GVariables.getInstance().setCodelist5(new ArrayList<String>());
					break;
				case "2":
					GVariables.getInstance().setCodelist2(new ArrayList<String>());
					break;
				case "1":
					GVariables.getInstance().setCodelist1(new ArrayList<String>());
					break;
				case "4":
					GVariables.getInstance().setCodelist4(new ArrayList<String>());
					break;
				}
				showToast("保存成功");
				goodsbox.setText("0");
				goodspice.setText("0");

				// Clearing the local list and notifying the adapter empties the screen. The
				// counters were already set to 0 above.
				list.clear();
				adapter.notifyDataSetChanged();
			}

			break;
		// 扫码
		case R.id.scancode:
			Intent it = new Intent(this, CaptureActivity.class);
			// Passes the mode on to the scanner screen as a string.
			it.putExtra("panpass.intent.params4", "" + workstate);
			startActivity(it);
			break;
		// 提交
		case R.id.tv_nc_add_submit:
			if (list.size() > 0) {
				// Submit is disabled before the request to block repeat taps. Every response path,
				// including errors, re-enables it.
				tvSubmit.setClickable(false);
				showPd();
				try {
					uploadData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShort(this, "您尚未添加任何箱码或追溯码");
			}
			break;
		default:
			break;
		}
	}

	private void initListview() {

		// Mode "1" shows codelist1 with errorlist2, "2" shows codelist2 with errorlist1, and "4"
		// and "5" use their own numbered lists. Any other mode gives an empty list.
		list = new ArrayList<String>();
		errorlist = new ArrayList<String>();
		switch (workstate) {
		case "1":
			list.addAll(GVariables.getInstance().getCodelist1());
			errorlist.addAll(GVariables.getInstance().getErrorlist2());
			break;
		case "2":
			list.addAll(GVariables.getInstance().getCodelist2());
			errorlist.addAll(GVariables.getInstance().getErrorlist1());
			break;
		case "4":
			list.addAll(GVariables.getInstance().getCodelist4());
			errorlist.addAll(GVariables.getInstance().getErrorlist4());
			break;
		case "5":
			list.addAll(GVariables.getInstance().getCodelist5());
			errorlist.addAll(GVariables.getInstance().getErrorlist5());
			break;
		}

		adapter = new SaleLisAdapter(this, list, errorlist);
		Iterator<String> it = list.iterator();
		box = 0;
		pic = 0;
		// 18-character codes count as boxes, all others as single items
		while (it.hasNext()) {
			String s = it.next();

			// For example, one 18-character code and one 13-character code give box 1 and pic 1.
			if (s.length() == 18) {
				box++;
			} else {
				pic++;
			}
		}

		goodsbox.setText(box + "");
		goodspice.setText(pic + "");

		adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick() {
			@Override
			public void onDiyClick(View v, int position) {
				// Removes by index, then stores this same list object back as the mode's code list
				// and recounts boxes and items.
				list.remove(position);
				switch (workstate) {
				case "1":
					GVariables.getInstance().setCodelist1(list);
					break;
				case "2":
					GVariables.getInstance().setCodelist2(list);
					break;
				case "4":
					GVariables.getInstance().setCodelist4(list);
					break;
				case "5":
					GVariables.getInstance().setCodelist5(list);
					break;
				}

				Iterator<String> it = list.iterator();
				box = 0;
				pic = 0;
				while (it.hasNext()) {
					String s = it.next();

					if (s.length() == 18) {
						box++;
					} else {
						pic++;
					}
				}

				goodsbox.setText(box + "");
				goodspice.setText(pic + "");
				adapter.notifyDataSetChanged();
			}
		});

		// A fresh adapter is attached on every rebuild, so earlier adapters are dropped.
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the default and stocktake legends on pause; the return legend stays as it is.
		layout.setVisibility(View.GONE);
		pandianlayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backlayout.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		pandianlayout.setVisibility(View.GONE);
		// Resets the shared counters and clears the stored codes for modes 5, 2 and 1; mode 4
		// codes survive. equals throws if workstate is null.
		GVariables.getInstance().setBox(0);
		GVariables.getInstance().setPic(0);

		if (workstate.equals("5")) {
			GVariables.getInstance().setCodelist5(new ArrayList<String>());
		} else {
			if (workstate.equals("2")) {
				GVariables.getInstance().setCodelist2(new ArrayList<String>());
			} else {
				if (workstate.equals("1")) {
					GVariables.getInstance().setCodelist1(new ArrayList<String>());
				}
			}
		}
	}

	/**
	 * Holds a strong reference to the activity. Every message first dismisses the activity's
	 * current ProgressDialog, then shows the toast for its code; submit_success also returns to
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	static class MyHandler extends Handler {
		private StoreInActivity activity;

		public MyHandler(StoreInActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dialog.dismiss();
			switch (msg.what) {
			// 提交成功
			case submit_success:
				ToastUtil.showShort(activity, "提交成功");
				Intent intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			case submit_fail:
				ToastUtil.showShort(activity, "提交失败，请稍候再试");
				break;
			case submit_error:
				ToastUtil.showShort(activity, "网络异常，请稍候再试");
				break;
			case unactivated:
				ToastUtil.showShort(activity, "账户未激活，请激活后重试");
				break;
			case locked:
				ToastUtil.showShort(activity, "账户已被冻结");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
