/*
 * Runs the new-customer screen: it collects consumer and baby details, a relationship role, a
 * member source and a list of scanned product codes, checks them, and posts one stock-out request
 * to the server. onCreate wires the views, builds the code list from the shared GVariables code
 * list, and starts a background fetch of member sources that fills the source spinner. Radio
 * groups switch between birth-date and due-date modes, and the mode decides which baby fields are
 * shown and which validator runs on submit. record and the shared code list carry state across the
 * date picker, the validators, uploadData and the result screen.
 */
package com.example.panpass.fragmain;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.panpass.adapter.SaleLisAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.entity.NewC;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.RegexesUtil;
import com.example.panpass.util.StrUtil;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.util.WcfNetUtil;
import com.google.zxing.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the date views, the scan button and the submit button, and
 * as the listener for all three radio groups, so onClick and onCheckedChanged dispatch on view id.
 */
public class NewCuActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	ImageView ivBack;
	protected TextView tvLeft;
	protected TextView tvRight;
	TextView tvTitle;
	/**
	 * Source names shown in the qudao spinner, index-aligned with listSourceId; both arrays are
	 * filled only by getMemberSource and stay null until its response arrives.
	 */
	String[] listqudao;

	private EditText etName;
	private EditText etBabyName;
	private EditText etPhone;
	private EditText etPhone2;
	private EditText etEmail; 
	private EditText etAddres;
	private EditText etBabynum;
	private EditText etMamaid;
	private EditText etBeizhu;
	private TextView tvBbBirth;
	private TextView tvBbEDD;
	private RadioButton rbBabyBirth;
	private RadioButton rbBabyEDD;
	private RadioButton rbBabyMan;
	private RadioButton rbBabyWomen;
	private RadioButton rbNewCMan;
	private RadioButton rbNewCWomen;
	private TextView tvSaler;
	private TextView tvStorname;
	private LinearLayout tvSubmit;
	private LinearLayout scanCode;
	private ListView mListView;
	private SaleLisAdapter adapter;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	String userName;

	private Spinner qudao;
	private Spinner mySpinner;

	private TextView goodspice;
	private TextView goodsbox;
	private CheckBox acted;
	private TextView baby_number_checked;
	/**
	 * Sent as IsJoin: 1 while the participation box is checked, 2 once it is unchecked; it also
	 * makes checkNotNull demand a 10-character birth certificate number.
	 */
	private int acted_true=1;
	/**
	 * Box and item counts for the current code list, recomputed by initListview and by the delete
	 * callback, and passed to the result screen as text.
	 */
	private int box;
	private int pic;

	/**
	 * Created in initData and filled piece by piece: the date picker stores dates, the radio
	 * listener stores the baby gender, and getNewC copies the text fields right before upload.
	 */
	private NewC record;
	ScrollView sv;
	private String msgResult;
	/**
	 * Progress dialog created in initView1; DialogUtil.buidDialog turns it into mydialog at submit
	 * time, and onDestroy dismisses it.
	 */
	private ProgressDialog dialog;
	private Boolean hasErrorCode;
	private String errmsgResult;
	
	/**
	 * Consumer gender code sent as Gender: "1" for the male radio button, "2" for the female one,
	 * set in onCheckedChanged.
	 */
	String gender = "1";

	/**
	 * Working copy of the scanned codes; it is rebuilt from the shared code list on every
	 * initListview call, so edits made here survive only if they are also written back to
	 * GVariables.
	 */
	List<String> list1;
	/**
	 * Replaced on each successful parse with one entry per ErrorList item, each entry being the
	 * barcode with its colour string appended.
	 */
	List<String> errorlist = new ArrayList<String>();
	JSONObject info;
	LinearLayout salelayout;
	ImageView img1, img2, img3;
	TextView text1, text2, text3;

	@Override
	public void initTitle(String Left, String Title, String Right) {
		// Scrolls the form back to the top before the title bar is set up.
		sv=(ScrollView) findViewById(R.id.sv);
		sv.smoothScrollTo(0, 0);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvLeft = (TextView) findViewById(R.id.tv_left_text);
		tvRight = (TextView) findViewById(R.id.tv_right_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		// Text on the left is shown only when both Left and Title are non-empty; otherwise the
		// back image stays and closes the screen. initView1 passes an empty Left, so the back
		// image path is the one taken.
		if (!TextUtils.isEmpty(Left) && !TextUtils.isEmpty(Title)) {
			ivBack.setVisibility(View.GONE);
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(Left);
			tvLeft.setOnClickListener(this);
		} else {
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		}
		if (Title != null) {
			tvTitle.setText(Title);
		}
		if (Right != null) {
			tvRight.setText(Right);
			tvRight.setOnClickListener(this);
		}
	}

	/**
	 * Relationship labels from the relationship array resource, loaded in initSpinner.
	 */
	String[] list;
	/**
	 * Role code derived from the relationship spinner position; see the mapping in initSpinner.
	 */
	String spinnerSelected = "";
	/**
	 * Position of the chosen member source as text, later parsed back to an int to index
	 * listSourceId; it stays empty until the source spinner reports a selection.
	 */
	String spinnerSelected1 = "";
	/**
	 * Mode flag: 1 for birth-date mode (full validator checkNotNull), 2 for due-date mode
	 * (checkNotNull2, which skips the hidden baby fields).
	 */
	int checked =1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps below must keep this order: initView1 finds the views that initListview writes
		// counts into, and initData creates record, which the radio and date listeners use later.
		// getMemberSource only starts a thread, so its results arrive after onCreate returns.
		setContentView(R.layout.activity_new_cu1);
		sp = getSharedPreferences("preferences",MODE_PRIVATE);
		edit = sp.edit();
		userName = sp.getString("UserName", "");
		mListView = (ListView) findViewById(R.id.salescode_listView);
		initView1();
		initListview();
		getMemberSource();
		initData();


		// Starts each visit with empty shared error lists, so codes flagged during an earlier
		// upload are not marked again in this list.
		GVariables.getInstance().setErrorlist1(new ArrayList<String>());
		GVariables.getInstance().setErrorlist2(new ArrayList<String>());
		GVariables.getInstance().setErrorlist3(new ArrayList<String>());
		GVariables.getInstance().setErrorlist4(new ArrayList<String>());
		GVariables.getInstance().setErrorlist5(new ArrayList<String>());
	}

	/**
	 * Builds the request from record and list1, then posts it asynchronously; the callbacks decide
	 * whether to stay on this screen with flagged codes or move to the result screen. The caller
	 * must have disabled submit and shown mydialog, because every exit path re-enables submit and
	 * dismisses mydialog.
	 */
	private void uploadData() throws UnsupportedEncodingException {

		try {

			path2 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockOut3.do";

			JSONObject js = new JSONObject();

			// Copies the form into record first, so every field below reads current input.
			getNewC();

			js.put("Remark", record.getBeizhu());
			js.put("BirthCertificateCode", record.getBaby_num());
			js.put("MomID", record.getMama_id());
			js.put("ConsumerName", record.getName());
			js.put("MobilePhone", record.getMobile());
			js.put("SecondTelNum", record.getMobile2());
			js.put("Gender", record.getNewcgender());

			js.put("ClientTimestamp", StrUtil.getDate());

			js.put("FamilyRole", record.getRelationship());

			js.put("BName", record.getBaby_name());

			js.put("BGender", record.getBaby_gender());

			js.put("BBirthDay", record.getBaby_birthday());
			js.put("DueDate", record.getEDD());
			js.put("IsNewMember", 1);

			js.put("IsJoin", acted_true);

			js.put("Address", record.getNewc_addr());
			js.put("Email", record.getNewc_email());
			// Maps the chosen spinner position back to its source id, for example position 2 sends
			// listSourceId[2]. If no source was ever selected, spinnerSelected1 is empty, parseInt
			// throws, and the catch below re-enables submit and shows the offline toast without
			// sending.
			js.put("MemberSource",listSourceId[Integer.parseInt(spinnerSelected1)]);

			JSONArray goodsCodeArray = new JSONArray();

			// Each scanned code becomes an object with a single GoodsCode key in the Data array; a
			// null list1 yields an empty array.
			for (int i = 0; list1 != null && i < list1.size(); i++) {
				JSONObject goodsCode = new JSONObject();
				goodsCode.put("GoodsCode", list1.get(i));

				goodsCodeArray.put(goodsCode);
			}

			js.put("Data", goodsCodeArray);


			postData2 = new JSONObject();

			// The server takes a List, here holding just this one record, and parameters is sent
			// as a JSON string nested inside the outer object, not as a nested object.
			JSONArray list = new JSONArray();
			JSONObject pra = new JSONObject();
			list.put(js);

			pra.put("SessionId", GVariables.getInstance().getSessionId());
			pra.put("StoreId", GVariables.getInstance().mStoreId);
			pra.put("OutClass", "1");
			pra.put("List", list);

			postData2.put("parameters", pra.toString());

			
		}catch (Exception e) {
			e.printStackTrace();
			tvSubmit.setClickable(true);
			mydialog.dismiss();
			ToastUtil.showShort(NewCuActivity.this, "未联网状态下无法新开客");
			return;
		}
		
		RequestParams params = new RequestParams();
		// The body is the JSON text encoded as UTF-8 with a JSON content type; the client allows
		// 60000 ms.
		StringEntity entity = new StringEntity(postData2.toString(), "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		params.setBodyEntity(entity);

		HttpUtils http = new HttpUtils(60000, null);

		http.send(HttpRequest.HttpMethod.POST, path2, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.i("DD", "++++++++++++-=========>>" + path2);

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("DD",
								"++++++++++++-=========>>" + responseInfo.result);


						try {
							// Expected response: State, ColorList with the flag colour and its
							// description at index 0, ErrorList with Barcode and Color per flagged
							// code, and Data whose first element carries the messages and stock
							// id. Any missing array throws into the catch below.
							info = new JSONObject(responseInfo.result
									.toString());

					int state = info.optInt("State");
					JSONArray colorList = info.getJSONArray("ColorList");
					// The colour is stored with a leading "#" so WriteColor can parse it; an empty
					// Value leaves just "#".
					GVariables.getInstance().setSalecolor1("#"+colorList.getJSONObject(0).getString("Value").toString());
					GVariables.getInstance().setSaledesc1(colorList.getJSONObject(0).getString("Desc").toString());
							errorlist = new ArrayList<String>();
							JSONArray errors = info.getJSONArray("ErrorList");
							for (int n = 0; n < errors.length(); n++) {
								errorlist.add(errors.getJSONObject(n).getString(
										"Barcode")
										+ errors.getJSONObject(n).getString(
												"Color"));
							}
							
							// The error list is stored before initListview runs, because
							// initListview hands GVariables.getErrorlist3 to the new adapter so
							// flagged codes can be marked.
							GVariables.getInstance().setErrorlist3(errorlist);
							
							initListview();
							JSONArray data = info.getJSONArray("Data");
							
							JSONObject object = data.getJSONObject(0);
							object.optString("ProductCount");
							 errmsgResult = object.optString("ErrorCodeMsg");
							 hasErrorCode = object.optBoolean("HasErrorCode");
							msgResult = object.optString("Msg");
							String creat_date = object.optString("StockDate");
							String stockid = object.optString("StockId");
							
							// Any State other than 1 keeps the user here with the codes still
							// listed; closing the dialog shows the colour legend and rebuilds the
							// list so the flagged codes can be removed before trying again.
							if (state!=1) {
								tvSubmit.setClickable(true);
								
								String titleString="提示";
								String messageString=msgResult;
								// A plain Boolean is unboxed here; optBoolean never returns null,
								// so this is safe once the line above has run.
								if (hasErrorCode) {
									messageString=msgResult+ " "+errmsgResult;
								}
								String confirmString = "确定";
								AlertDialog.Builder dialog2=
										new AlertDialog.Builder(NewCuActivity.this)
								.setTitle(titleString)
								.setMessage(messageString)
								.setCancelable(true)
								.setPositiveButton(confirmString,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												tvSubmit.setClickable(true);
												WriteColor();
												initListview();
												adapter.notifyDataSetChanged();
											}
										});							
								dialog2.create().show();
								mydialog.dismiss();	
								
							}
							

							else {
							sv.smoothScrollTo(0, 0);

								// On success the list is cleared and the counts, messages, stock
								// date, id and record go to UpLoadSucActivity; this screen then
								// finishes. The shared code list itself is cleared in onDestroy.
								list1.clear();
								adapter.notifyDataSetChanged();
								Intent intent = new Intent(NewCuActivity.this,
										UpLoadSucActivity.class);
								
								
								intent.putExtra("panpass.intent.params4","3");
								intent.putExtra("box", box+"");
								intent.putExtra("pic", pic+"");
								intent.putExtra("Msg",msgResult);
								intent.putExtra("HasErrorCode",hasErrorCode);
								intent.putExtra("ErrMsg",errmsgResult);
								intent.putExtra("creat_date", creat_date);
								intent.putExtra("stockid", stockid);
								intent.putExtra("fromwhere", "newmember");
								intent.putExtra("Person", record);
								startActivity(intent);
								NewCuActivity.this.finish();
								mydialog.dismiss();

							}

						} catch (Exception e1) {
							// Reached on any parse error, including a missing array or an empty
							// Data; the dialog shows whatever msgResult holds at this point, which
							// may be null or left over from an earlier response.
							e1.printStackTrace();
							dissmissPd();
							tvSubmit.setClickable(true);
							
							String titleString="提示";
							String messageString=msgResult;
							String confirmString = "确定";
							AlertDialog.Builder dialog2=
									new AlertDialog.Builder(NewCuActivity.this)
							.setTitle(titleString)
							.setMessage(messageString)
							.setCancelable(true)
							.setPositiveButton(confirmString,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											tvSubmit.setClickable(true);
											WriteColor();
											initListview();
											adapter.notifyDataSetChanged();
										}
									});							
							dialog2.create().show();
							mydialog.dismiss();	
						}


					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure: submit is re-enabled so the user can retry, and the
						// list is left as it was.
						tvSubmit.setClickable(true);
						mydialog.dismiss();
						ToastUtil.showShort(NewCuActivity.this, "未联网状态下无法新开客");
					}
				});
	}
	
	String path2;

	JSONObject postData2;
	@Override
	protected void initView() {
		ViewUtils.inject(this);

	}

	/**
	 * Finds and configures every form view; onClick and onCheckedChanged cover the date views, the
	 * scan and submit buttons, and the three radio groups. The phone field is pre-filled from the
	 * MobileNum intent extra.
	 */
	private void initView1() {
		dialog = new ProgressDialog(NewCuActivity.this);
		etName = (EditText) findViewById(R.id.et_consumer_name);
		etBabyName = (EditText) findViewById(R.id.et_babyname);
		etPhone = (EditText) findViewById(R.id.et_consumer_phone);
		etPhone.setText(getIntent().getStringExtra("MobileNum"));
		
		etPhone2 = (EditText) findViewById(R.id.et_consumer_phone2);
		etEmail = (EditText) findViewById(R.id.et_consumer_email);
		etAddres = (EditText) findViewById(R.id.et_consumer_add);
		// These four calls let the address wrap onto several lines with text starting at the top.
		etAddres.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		etAddres.setGravity(Gravity.TOP);
		etAddres.setSingleLine(false);
		etAddres.setHorizontallyScrolling(false);
		etBabynum = (EditText) findViewById(R.id.et_baby_number);
		etMamaid = (EditText) findViewById(R.id.et_mama_id);
		etBeizhu = (EditText) findViewById(R.id.new_member_beizhu);
		tvSubmit = (LinearLayout) findViewById(R.id.tv_nc_add_submit);
		scanCode = (LinearLayout) findViewById(R.id.scancode);
		tvSaler = (TextView) findViewById(R.id.saler);
		tvSaler.setText(userName);
		tvStorname = (TextView) findViewById(R.id.store_name);
		tvStorname.setText(GVariables.get_instance().getAgencyId());	
		goodsbox = (TextView) findViewById(R.id.goodsbox);
		goodspice = (TextView) findViewById(R.id.goodspice);
		acted=(CheckBox) findViewById(R.id.participat_act);
		baby_number_checked=(TextView) findViewById(R.id.baby_number_checked);
		// Toggling participation also shows or hides baby_number_checked, the note next to the
		// birth certificate field.
		acted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					if (isChecked) {
					 acted_true=1;
					 baby_number_checked.setVisibility(View.VISIBLE);
					}else {
					acted_true=2;
					 baby_number_checked.setVisibility(View.GONE);
					}
			}
		});
		initTitle("", "开新客", null);
		tvBbBirth = (TextView) findViewById(R.id.tv_baby_birth);
		tvBbEDD = (TextView) findViewById(R.id.tv_baby_edd);
		tvBbEDD.setText("点我选择日期");
		tvBbBirth.setText("点我选择日期");
		mySpinner = (Spinner) findViewById(R.id.sp_relationship);
		qudao = (Spinner) findViewById(R.id.sp_qudao);
		rbBabyBirth = (RadioButton) findViewById(R.id.rb_baby_birth);
		rbBabyEDD = (RadioButton) findViewById(R.id.rb_baby_edd);
		rbBabyMan = (RadioButton) findViewById(R.id.rb_baby_man);
		rbBabyWomen = (RadioButton) findViewById(R.id.rb_baby_woman);
		rbNewCMan=(RadioButton) findViewById(R.id.nc_cstm_sex_man);
		rbNewCWomen=(RadioButton) findViewById(R.id.nc_cstm_sex_woman);
		
		RadioGroup rgNc=(RadioGroup) findViewById(R.id.nc_cstm_sex);
		rgNc.setOnCheckedChangeListener(this);
		
		RadioGroup rg_b=(RadioGroup) findViewById(R.id.rg_baby_birth);
		rg_b.setOnCheckedChangeListener(this);
		RadioGroup rg_gender=(RadioGroup) findViewById(R.id.rg_baby_gender);
		rg_gender.setOnCheckedChangeListener(this);
		
		
		img1 = (ImageView) findViewById(R.id.error_sale_color1);
		img2 = (ImageView) findViewById(R.id.error_sale_color2);
		img3 = (ImageView) findViewById(R.id.error_sale_color3);
		text1 = (TextView) findViewById(R.id.error_sale_text1);
		text2 = (TextView) findViewById(R.id.error_sale_text2);
		text3 = (TextView) findViewById(R.id.error_sale_text3);
		salelayout = (LinearLayout) findViewById(R.id.error_layout_sale);

		tvBbBirth.setOnClickListener(this);
		tvBbEDD.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		scanCode.setOnClickListener(this);
		
		sp = getSharedPreferences("preferences",MODE_PRIVATE);
		edit = sp.edit();

		}

	/**
	 * Shows the first colour legend entry only when the stored colour has more than one character.
	 * For example "#" plus an empty Value gives "#", length 1, so the legend stays hidden.
	 */
	private void WriteColor() {
		if(GVariables.getInstance().getSalecolor1().length()>1){
			salelayout.setVisibility(View.VISIBLE);
			
			img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getSalecolor1() ));
			text1.setText(GVariables.getInstance().getSaledesc1());
		}
		
	}
	
	String[] listSourceId;
	/**
	 * Loads member sources on a worker thread, because WcfNetUtil.mpost blocks; all view work goes
	 * through runOnUiThread. showPd is paired with dissmissPd on every path.
	 */
	private void getMemberSource(){
		showPd();
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject js = new JSONObject();

					js.put("SessionId", GVariables.getInstance().getSessionId());
		
					String path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/GetMemberSource.do";
					JSONObject postData = new JSONObject();

					postData.put("parameters", js.toString());
					String result0 = WcfNetUtil
							.mpost(path1, postData.toString());
					
					JSONObject info = new JSONObject(result0);
					int state = info.optInt("State");
					msgResult = info.optString("Msg");
					JSONArray data = info.getJSONArray("Data");
					// Both arrays are sized to Data, so a response with no sources leaves an empty
					// spinner and any later lookup of listSourceId by position fails.
					listqudao = new String[data.length()];
					listSourceId = new String[data.length()];
					for (int i = 0; i < data.length(); i++) {
						JSONObject object = data.getJSONObject(i);
							String sourceId= object.optString("SourceId");
							String sourceName = object.optString("SourceName");
							
							listSourceId[i] = sourceId;
							listqudao[i] = sourceName;
						
					}


					// The spinners are filled only on State 1; on any other state, or on an
					// exception, qudao keeps no adapter and listqudao may still be null.
					if (state != 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dissmissPd();
								tvSubmit.setClickable(true);
								String titleString="提示";
								String messageString=msgResult;
								// Checked for null here because this can run before any upload has
								// set hasErrorCode.
								if (hasErrorCode != null && hasErrorCode) {
									messageString=msgResult+" "+errmsgResult;
								}
								String confirmString = "确定";
								AlertDialog.Builder dialog2=
										new AlertDialog.Builder(NewCuActivity.this)
								.setTitle(titleString)
								.setMessage(messageString)
								.setCancelable(true)
								.setPositiveButton(confirmString,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												tvSubmit.setClickable(true);
													
											}
										});							
								dialog2.create().show();
								dissmissPd();
								ToastUtil.showShort(NewCuActivity.this, msgResult);
							}
						});
						
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								sv.smoothScrollTo(0, 0);
								initSpinner();
								dissmissPd();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
			    	// Any failure, including a parse error, is reported with the same offline
			    	// message used by uploadData.
			    	runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dissmissPd();
							tvSubmit.setClickable(true);
							String titleString="提示";
							String confirmString = "确定";
							AlertDialog.Builder dialog2=
									new AlertDialog.Builder(NewCuActivity.this)
							.setTitle(titleString)
							.setMessage("未联网状态下无法新开客")
							.setCancelable(true)
							.setPositiveButton(confirmString,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
													
										}
									});							
							dialog2.create().show();
							
						}
						 });
				}
			}
		}.start();

	}
	
	
	/**
	 * Fills the relationship spinner from resources and the source spinner from listqudao; it is
	 * called only after getMemberSource succeeds, so listqudao is set by then.
	 */
	private void initSpinner() {
		list = getResources().getStringArray(R.array.relationship);
		ArrayAdapter<String> qudaoadapter = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, listqudao);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, list);


		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		qudaoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		
		mySpinner.setAdapter(adapter);

		qudao.setAdapter(qudaoadapter);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// positions 9-12 map to role codes that differ from the list order
				if (position == 9) {
					spinnerSelected = "10";
				} else if (position == 10) {
					spinnerSelected = "11";
				} else if (position == 11) {
					spinnerSelected = "12";
				} else if (position == 12) {
					spinnerSelected = "9";
				} else {
					spinnerSelected = position + "";
				}
				
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		qudao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				

				spinnerSelected1 = position + "";
				
				// Only the position is kept; uploadData converts it to the matching source id.
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	
	/**
	 * Rebuilds list1, the counts and a fresh adapter from the shared code list, so it must run
	 * whenever that list or the shared error list changes. Example: codes of 18, 20 and 12
	 * characters give box=1 and pic=2.
	 */
	private void initListview() {
		list1 = new ArrayList<String>();
		list1.addAll(GVariables.getInstance().getCodelist3());
		
		// 18-character codes are box codes, the rest are single items
		Iterator<String> it=list1.iterator();
		box=0;
		pic=0;
		while (it.hasNext()) {
			String s=it.next();
			if (s.length()==18) {
				box++;
			}else {
				pic++;
			}
		}

		goodsbox.setText(box+"");
		goodspice.setText(pic+"");
	
		adapter = new SaleLisAdapter(this, list1,GVariables.getInstance().getErrorlist3());

		// Deleting a row removes it from list1, writes list1 back as the shared list so onResume
		// keeps the deletion, and recounts boxes and items.
		adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick() {

			@Override
			public void onDiyClick(View v, int position) {

				list1.remove(position);
				GVariables.getInstance().setCodelist3(list1);


				Iterator<String> it=list1.iterator();
				int box=0;
				int pic=0;
				while (it.hasNext()) {
					String s=it.next();
					if (s.length()==18) {
						box++;
						NewCuActivity.this.box=box;
					}else {
						pic++;
						NewCuActivity.this.pic=pic;
					}
				}	
				// Final assignment covers the case where one kind becomes zero, which the in-loop
				// assignments never reach; for example removing the only box code must set box
				// back to 0.
				NewCuActivity.this.box=box;
				NewCuActivity.this.pic=pic;
				 goodsbox.setText(box+"");
				 goodspice.setText(pic+"");
				adapter.notifyDataSetChanged();

			}
		});
		mListView.setAdapter(adapter);
	}

	

	/**
	 * Rebuilds from the shared code list each time the screen comes to the front, including after
	 * the scan screen started by scancode returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initListview();
		adapter.notifyDataSetChanged();
	}


	/**
	 * Starts in birth-date mode: the birthday view is clickable and black, the due-date view
	 * disabled and grey, matching checked=1.
	 */
	private void initData() {

		getIntent();
		record = new NewC();

		tvBbBirth.setClickable(true);
		tvBbBirth.setTextColor(this.getResources().getColor(
				R.color.sg_text_color_black));
		tvBbEDD.setClickable(false);
		tvBbEDD.setTextColor(this.getResources().getColor(
				R.color.sg_text_color_gray));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_baby_edd:
			showDatePickerDialog(this, v);
			break;
		case R.id.tv_baby_birth:
			showDatePickerDialog(this, v);
			break;

		case R.id.scancode:
			Intent it = new Intent(this, CaptureActivity.class);
			it.putExtra("panpass.intent.params4","3");
			startActivity(it);
			break;
		
		// Submit validates for the current mode, disables itself to block a second tap, shows the
		// upload dialog and calls uploadData, whose callbacks re-enable it. When validation fails
		// nothing is disabled or shown.
		case R.id.tv_nc_add_submit:
			if (checked==1) {
			if (checkNotNull()) {

				tvSubmit.setClickable(false);
				mydialog= DialogUtil.buidDialog(dialog,"","正在上传...");
					mydialog.show();
					try {

						uploadData();

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

			}
			}else {
				if (checkNotNull2()) {

					tvSubmit.setClickable(false);
					mydialog= DialogUtil.buidDialog(dialog,"","正在上传...");
						mydialog.show();
						try {

							uploadData();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Asks the server whether record's mobile number belongs to a new member, so getNewC must have
	 * filled record first and mydialog must exist, since every path dismisses it. A new member
	 * goes to NewCu2Activity with list1 and record; an existing one clears the shared code list
	 * and uploads at once.
	 */
	private void checkNewMember() {
		new Thread() {
			@Override
			public void run() {
				try {
					String path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/CheckNewMember.do";
					JSONObject postData = new JSONObject();

					JSONObject pra = new JSONObject();
					pra.put("SessionId",GVariables.getInstance().getSessionId());
					pra.put("Mobile", record.getMobile());

					postData.put("parameters", pra.toString());
					String result0 = WcfNetUtil
							.mpost(path1, postData.toString());
					JSONObject info = new JSONObject(result0);
					int state = info.optInt("State");
					msgResult = info.optString("Msg");			
					final Boolean isNewMember = info.optBoolean("IsNewMember");

					if (state != 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tvSubmit.setClickable(true);
								String titleString="提示";
								String messageString=msgResult;
							
							
								String confirmString = "确定";
								AlertDialog.Builder dialog2=
										new AlertDialog.Builder(NewCuActivity.this)
								.setTitle(titleString)
								.setMessage(messageString)
								.setCancelable(true)
								.setPositiveButton(confirmString,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												tvSubmit.setClickable(true);
													
											}
										});							
								dialog2.create().show();
								mydialog.dismiss();		
								
								ToastUtil.showShort(NewCuActivity.this, msgResult);
							}
						});
						
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (isNewMember) {
									Intent intent = new Intent(NewCuActivity.this,NewCu2Activity.class);
									// list1 is an ArrayList, so the cast lets it travel as a
									// Serializable extra.
									intent.putExtra("list1",(Serializable)list1);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("newC", record);
									intent.putExtras(mBundle);
									startActivity(intent);
									NewCuActivity.this.finish();									
								}
								else {																
									// The shared list is emptied before uploading, but uploadData
									// still sends list1, which keeps its codes here.
									GVariables.getInstance().setCodelist3(new ArrayList<String>());									
									try {
										
										uploadData();

									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
								
								mydialog.dismiss();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
			    	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dissmissPd();
							tvSubmit.setClickable(true);
							String titleString="提示";
							String messageString=info.optString("Msg");
							String confirmString = "确定";
							AlertDialog.Builder dialog2=
									new AlertDialog.Builder(NewCuActivity.this)
							.setTitle(titleString)
							.setMessage(messageString)
							.setCancelable(true)
							.setPositiveButton(confirmString,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											tvSubmit.setClickable(true);
												
										}
									});							
							dialog2.create().show();
							mydialog.dismiss();		
							ToastUtil.showShort(NewCuActivity.this, msgResult);
						}
					});
					
				}
			}
		}.start();
		
	}

	/**
	 * Copies form input into record just before upload. The birthday or due date is taken from its
	 * text view only if the date picker already stored a non-empty value in record; otherwise an
	 * empty string is sent. The baby gender follows the radio buttons only in birth-date mode.
	 */
	public void getNewC() {

		record.setBaby_num(etBabynum.getText().toString());
		record.setMama_id(etMamaid.getText().toString());
		record.setName(etName.getText().toString());
		record.setMobile(etPhone.getText().toString());
		record.setMobile2(etPhone2.getText().toString());
		record.setRelationship(spinnerSelected);

		record.setNewc_email(etEmail.getText().toString());
		record.setNewc_addr(etAddres.getText().toString());
		record.setBaby_name(etBabyName.getText().toString());
		
		record.setNewcgender(gender);
		if (rbBabyBirth.isChecked()) {
			if (record.getBaby_birthday() != null
					&& !record.getBaby_birthday().isEmpty())
				record.setBaby_birthday(tvBbBirth.getText().toString());
			else
				record.setBaby_birthday("");
			if (rbBabyMan.isChecked()) {
				record.setBaby_gender("1");
			} else {
				record.setBaby_gender("2");
			}
		} else {
			if (record.getEDD() != null && !record.getEDD().isEmpty())
				record.setEDD(tvBbEDD.getText().toString());
			else
				record.setEDD("");
			
		}
		record.setCreate_time(StrUtil.getDate());
		record.setBeizhu(etBeizhu.getText().toString());
	}

	/**
	 * Opens a date picker at today's date and checks the chosen date against the clicked view.
	 * DatePicker months start at 0, so the stored text adds 1, for example month 0 is written as
	 * 1. An accepted date is also put in record, and the other date field in record is cleared.
	 */
	public void showDatePickerDialog(Context context, View v) {
		Calendar c = Calendar.getInstance();

		final TextView tv = (TextView) v;
		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						switch (tv.getId()) {
						case R.id.tv_baby_edd:
							// A due date before today (result 0) is rejected, as is one more than
							// ten months ahead; today itself passes both checks.
							if (isEarlierThanCurrentDate(year, monthOfYear,
									dayOfMonth) == 0) {
								showToast("预产期必须比现在晚");
							} else if (isInTenMonth(year, monthOfYear,
									dayOfMonth) == 0) {
								showToast("预产期距离当前不能超过十个月");
							} else {
								tv.setText(year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth);
								record.setEDD(tvBbEDD.getText().toString());
								record.setBaby_birthday(null);
								
								record.setBaby_gender(null);
							}
							break;
						case R.id.tv_baby_birth:
							// A birthday after today (result 2) is rejected; today and earlier
							// dates are accepted.
							if (isEarlierThanCurrentDate(year, monthOfYear,
									dayOfMonth) == 2) {
								showToast("生日必须比现在早");
							} else {
								tv.setText(year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth);
								record.setBaby_birthday(tvBbBirth.getText()
										.toString());
								record.setEDD(null);
							}
							break;

						default:
							break;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Adds months by setting the month field past its range and letting the lenient Calendar roll
	 * over. Example: month index 5 plus 10 gives 15, which normalizes to month 3 of the next year.
	 */
	public static Calendar getDateAfter(Date d, int month) {
		
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.MONTH, now.get(Calendar.MONTH) + month);
		return now;
	}

	// 0 if the date is more than ten months ahead, otherwise 1
	private int isInTenMonth(int year, int monthOfYear, int dayOfMonth) {
		// The limit keeps the current time of day, while the input is midnight of the chosen day,
		// so a date exactly ten months ahead still counts as within range.
		Date now = new Date();
		Calendar time = getDateAfter(now, 10);
		Calendar cInput = Calendar.getInstance();
		cInput.clear();
		cInput.set(year, monthOfYear, dayOfMonth);

		if (time.getTimeInMillis() < cInput.getTimeInMillis()) {
			return 0;
		} else {
			return 1;
		}
	}

	// 0 if before today, 1 if today, 2 if after today
	private int isEarlierThanCurrentDate(int year, int monthOfYear,
			int dayOfMonth) {
		// Both calendars are cleared before being set, so the comparison uses midnight of each day
		// and any time of day on today's date returns 1.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(System.currentTimeMillis());
		Calendar cNow = Calendar.getInstance();
		cNow.clear();
		cNow.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));

		Calendar cInput = Calendar.getInstance();
		cInput.clear();
		cInput.set(year, monthOfYear, dayOfMonth);

		if (cInput.getTimeInMillis() < cNow.getTimeInMillis()) {
			return 0;
		} else if (cNow.getTimeInMillis() == cInput.getTimeInMillis()) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		// Due-date mode hides the baby gender, name and birth number rows, which checkNotNull2
		// does not check, and resets the birthday text to the prompt so the validators treat it as
		// unpicked.
		case R.id.rb_baby_edd:
			checked=2;
			findViewById(R.id.tr_baby_gender).setVisibility(View.GONE);
			findViewById(R.id.tr_baby_name).setVisibility(View.GONE);
			findViewById(R.id.tr_baby_birnum).setVisibility(View.GONE);
			tvBbBirth.setClickable(false);
			tvBbBirth.setText("点我选择日期");
			tvBbBirth.setTextColor(this.getResources().getColor(
					R.color.sg_text_color_gray));
			tvBbEDD.setClickable(true);
			tvBbEDD.setTextColor(this.getResources().getColor(
					R.color.sg_text_color_black));
			break;
		case R.id.rb_baby_birth:
			findViewById(R.id.tr_baby_gender).setVisibility(View.VISIBLE);
			findViewById(R.id.tr_baby_name).setVisibility(View.VISIBLE);
			findViewById(R.id.tr_baby_birnum).setVisibility(View.VISIBLE);
			checked=1;
			// Entering birth-date mode resets the baby gender in record to "1", the code also used
			// for the male button.
			record.setBaby_gender("1");

			tvBbBirth.setClickable(true);
			tvBbBirth.setTextColor(this.getResources().getColor(
					R.color.sg_text_color_black));
			tvBbEDD.setClickable(false);
			tvBbEDD.setText("点我选择日期");
			tvBbEDD.setTextColor(this.getResources().getColor(
					R.color.sg_text_color_gray));
			break;
		case R.id.rb_baby_man:
			record.setBaby_gender("1");
			break;
		case R.id.rb_baby_woman:
			record.setBaby_gender("2");
			break;
		case R.id.nc_cstm_sex_man:
			gender="1";
			break;
		case R.id.nc_cstm_sex_woman:
			gender="2";
			break;
			

		default:
			break;
		}
		
	}

	/**
	 * Clears the shared box and item counts and the shared code list, so a later visit starts with
	 * no codes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
	GVariables.getInstance().setBox(0);
		GVariables.getInstance().setPic(0);
		GVariables.getInstance().setCodelist3(new ArrayList<String>());
	}

	/**
	 * Upload progress dialog built at submit time; uploadData and checkNewMember dismiss it on
	 * every outcome.
	 */
	Dialog mydialog;
	
	/**
	 * Validator for due-date mode. Rules are tried in order and the first failure shows its toast
	 * and returns false: second phone at most 45 characters, name present and at most 15, phone
	 * empty or 11 characters, a relationship chosen, a valid email if one is given, an address, a
	 * mother ID empty or 18 characters, a date picked, and at least one code. Example: an empty
	 * phone with all else filled passes.
	 */
	private boolean checkNotNull2() {
		boolean rs = false;
		
		if (!etPhone2.getText().toString().equals("") && etPhone2.getText().toString().length() > 45){
			Toast.makeText(NewCuActivity.this, "您输入的第二联系方式号码有误，请重新输入", Toast.LENGTH_SHORT).show();
			
		} else if("".equals(etName.getText().toString())) {
			ToastUtil.showShort(NewCuActivity.this, "消费者姓名不能为空");
			
		} else if (etName.getText().toString().length() > 15) {
			ToastUtil.showShort(NewCuActivity.this, "您输入的姓名文字过长，请检验是否输入正确");
		} else if (etPhone.getText().toString().length() != 11 && etPhone.getText().toString().length() != 0) {
			Toast.makeText(NewCuActivity.this, "您输入的手机号位数有误，请重新输入", Toast.LENGTH_SHORT).show();
			
		} else if (mySpinner.getSelectedItemPosition() == 0) {
			ToastUtil.showShort(NewCuActivity.this, "请选择与宝宝关系");
			
		} else if (!"".equals(etEmail.getText().toString()) && !RegexesUtil.checkEmail(etEmail.getText().toString())) {
			ToastUtil.showShort(NewCuActivity.this, "请输入合法的Email地址");
			
			return rs;
		}
		else  if(etAddres.getText().toString().length()<=0){
			ToastUtil.showShort(NewCuActivity.this, "请输入家庭住址");
			return rs;
		}else if (etMamaid.getText().toString().length() > 0	&& etMamaid.getText().toString().length() != 18) {
			ToastUtil.showShort(NewCuActivity.this, "请输入正确的身份证号");
			return rs;
		}else if ("点我选择日期".equals(tvBbBirth.getText()
				.toString())
				&& "点我选择日期".equals(tvBbEDD
								.getText().toString())) {
			ToastUtil.showShort(NewCuActivity.this, "请选择宝宝生日或预产期");
			rs = false;
		}else if (list1.size() == 0) {
			ToastUtil.showShort(NewCuActivity.this, "您尚未添加任何箱码或追溯码");
			rs = false;
		}
		else {
			rs = true;
		}
		return rs;
	}
	/**
	 * Validator for birth-date mode: the same checks as checkNotNull2 plus a baby name, with the
	 * birth certificate rule depending on participation. The first failing rule shows its toast
	 * and returns false.
	 */
	private boolean checkNotNull() {
		boolean rs = false;
		
		if (!etPhone2.getText().toString().equals("") && etPhone2.getText().toString().length() > 45){
			Toast.makeText(NewCuActivity.this, "您输入的第二联系方式号码有误，请重新输入", Toast.LENGTH_SHORT).show();
			
		} else if("".equals(etName.getText().toString())) {
			ToastUtil.showShort(NewCuActivity.this, "消费者姓名不能为空");
			
		} else if (etName.getText().toString().length() > 15) {
			ToastUtil.showShort(NewCuActivity.this, "您输入的姓名文字过长，请检验是否输入正确");
		} else if (etPhone.getText().toString().length() != 11 && etPhone.getText().toString().length() != 0) {
			Toast.makeText(NewCuActivity.this, "您输入的手机号位数有误，请重新输入", Toast.LENGTH_SHORT).show();
			
		} else if (mySpinner.getSelectedItemPosition() == 0) {
			ToastUtil.showShort(NewCuActivity.this, "请选择与宝宝关系");
			
		} else if (!"".equals(etEmail.getText().toString()) && !RegexesUtil.checkEmail(etEmail.getText().toString())) {
			ToastUtil.showShort(NewCuActivity.this, "请输入合法的Email地址");
			
			return rs;
		}
		else if (etMamaid.getText().toString().length() > 0
				&& etMamaid.getText().toString().length() != 18) {
			ToastUtil.showShort(NewCuActivity.this, "请输入正确的身份证号");

		} 
		else  if(etBabyName.getText().toString().length()<=0){
			ToastUtil.showShort(NewCuActivity.this, "请输入宝宝姓名");
			return rs;
		}
		else  if(etAddres.getText().toString().length()<=0){
			ToastUtil.showShort(NewCuActivity.this, "请输入家庭住址");
			return rs;
		}
		else {
			// joining the activity requires the birth certificate number
			if (acted_true==1) {
				if (etBabynum.getText().toString().length()!=10) {
					ToastUtil.showShort(NewCuActivity.this, "请输入正确的10位宝宝出生证明编号");
					return rs;
				}
			}
			else if (etBabynum.getText().toString().length()>0
					&& etBabynum.getText().toString().length()!=10) {
				ToastUtil.showShort(NewCuActivity.this, "请输入正确的10位宝宝出生证明编号");
				return rs;
			}
			if ("点我选择日期".equals(tvBbBirth.getText()
					.toString())
					&& "点我选择日期".equals(tvBbEDD
									.getText().toString())) {
				ToastUtil.showShort(NewCuActivity.this, "请选择宝宝生日或预产期");
				rs = false;
			}else if (list1.size() == 0) {
				ToastUtil.showShort(NewCuActivity.this, "您尚未添加任何箱码或追溯码");
				rs = false;
			}
			else {
				rs = true;
			}
		}
		return rs;
	}
	
}
