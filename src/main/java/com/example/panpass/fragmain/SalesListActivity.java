/*
 * Runs the store-sales screen. The operator enters consumer details (name, phone, family role from
 * a spinner, and either a baby birthday with gender or a due date) next to a list of scanned codes
 * kept in the GVariables codelist3 list. Scanning happens in CaptureActivity. Whenever this screen
 * resumes, initListview rebuilds list1 from codelist3, recounts boxes and pieces, and attaches a
 * fresh SaleLisAdapter. Pressing submit runs uploadData, which checks the form through getOrder,
 * POSTs a stock-out JSON request and stores the returned colour legend and error list in
 * GVariables. It then shows an alert on failure or opens UpLoadSucActivity on success. Pressing
 * save stores the Order and codes locally. The fields list1, adapter, box, pic and record are
 * shared by all of these paths.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.example.panpass.db.model.Order;
import com.example.panpass.entity.SalesList;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.DialogUtil;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.StrUtil;
import com.example.panpass.util.ToastUtil;
import com.google.zxing.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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
 * Acts as its own click listener for the title, date fields and action buttons, and as the change
 * listener for both radio groups, so onClick and onCheckedChanged dispatch on view ids.
 */
public class SalesListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Created once in initView1. It is passed to DialogUtil.buidDialog to build mydialog on each
     * submit and is dismissed in onDestroy.
     */
    ProgressDialog dialog;
    private static final int submit_success = 0x0;
    private static final int submit_fail = 0x01;
    private static final int submit_error = 0x02;
    private static final int unactivated = 0x03;
    private static final int locked = 0x04;
    /**
     * Holds the dates chosen in the pickers. getOrder sends a date only when record holds one, not
     * merely when the text view shows something.
     */
    private SalesList record;
    private EditText etName;
    private EditText etPhone;
    private EditText etRelation;
    private TextView tvBbBirth;
    private TextView tvBbEDD;
    private TextView tvStorname;
    private RadioButton rbBabyBirth;
    private RadioButton rbBabyEDD;
    private RadioButton rbBabyMan;
    private RadioButton rbBabyWomen;
    private Spinner mySpinner;
    /**
     * Its clickable flag blocks repeat submits. onClick turns it off before uploading, and every
     * failure or validation path in uploadData turns it back on.
     */
    private LinearLayout tvSubmit;
    private LinearLayout scanCode;
    private LinearLayout savatodb;
    private TextView tvSaler;

    private TextView goodsbox;
    private TextView goodspice;
    private ListView mListView;
    private SaleLisAdapter adapter;

    /**
     * Upload progress dialog, rebuilt on every submit. Each outcome of uploadData dismisses it.
     */
    Dialog mydialog;
    /**
     * Codes shown in the list. initListview replaces it with a new copy of codelist3, and the
     * adapter built there holds this same object, so edits here show after notifyDataSetChanged.
     */
    List<String> list1;
    String path1;
    JSONObject postData;
    protected TextView tvLeft;
    protected TextView tvRight;
    ImageView ivBack;
    ImageView img1,img2,img3;
    TextView text1,text2,text3;
    LinearLayout salelayout;
    TextView tvTitle;
    /**
     * Code counts: box counts codes of length 18, pic counts all other codes. initListview and the
     * delete callback recompute them.
     */
    private int box;
    private int pic;
    /**
     * Last parsed server response, kept as a field so the exception handler in onSuccess can take
     * its Msg for the alert.
     */
    JSONObject info;
    private String errmsgResult;
    private String msgResult;
    /**
     * Set from optBoolean in onSuccess, so it is never null once a response has been read that
     * far. It is auto-unboxed in the failure branch.
     */
    private Boolean hasErrorCode;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    String userName;
    /**
     * Rebuilt from each response's ErrorList as barcode-plus-colour strings and published through
     * setErrorlist3.
     */
    List<String> errorlist = new ArrayList<>();
    ScrollView sv;
    /**
     * 重写父类initTitle方法.
     */
    @Override
    public void initTitle(String left, String title, String right) {
        // Resets the scroll position to the top each time the title is set up; onSuccess does the
        // same before leaving.
        sv =(ScrollView)findViewById(R.id.sv);
        sv.smoothScrollTo(0,0);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLeft = (TextView) findViewById(R.id.tv_left_text);
        tvRight = (TextView) findViewById(R.id.tv_right_text);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // A text button replaces the back arrow only when both left and title are non-empty.
        // initView1 passes an empty left, so this screen uses the back arrow, which finishes the
        // activity.
        if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(title)) {
            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(this);
        } else {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SalesListActivity.this.finish();
                }
            });
        }
        if (title != null)
            tvTitle.setText(title);
        // A null right text leaves the right view untouched and without a listener.
        if (right != null) {
            tvRight.setText(right);
            tvRight.setOnClickListener(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call. userName is read before initView1
        // because initView1 writes it into the seller field, and initData runs after initView1
        // because it changes the date views.
        setContentView(R.layout.activity_sale);
        mListView = (ListView) findViewById(R.id.salescode_listView);
        sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        edit = sp.edit();
        userName = sp.getString("UserName", "");
        initView1();
        initData();
    }
    /**
     * 上传销售出库数据
     * @throws UnsupportedEncodingException
     */
    private void uploadData() throws UnsupportedEncodingException {
        // Builds the StockOut2 request from the form and list1, then sends it asynchronously. UI
        // state is restored in the callbacks, not here.
        try {
            path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockOut2.do";
            JSONObject js = new JSONObject();
            Order order = getOrder();
            // getOrder has already shown a toast explaining the rejection, so only the submit
            // button and the progress dialog need restoring.
            if (order == null) {
                tvSubmit.setClickable(true);
                mydialog.dismiss();
                return;
            }
            try {
                js.put("ConsumerName", order.getName());
                js.put("MobilePhone", order.getPhone());
                // Gender is always sent empty, and BName repeats the consumer name from the form.
                js.put("Gender", "");
                js.put("ClientTimestamp", StrUtil.getDate());
                js.put("FamilyRole", order.getRelationship());
                js.put("BName", order.getName());
                js.put("BGender", order.getBbgender());
                js.put("BBirthDay", order.getBbir());
                js.put("DueDate", order.getEdd());

                JSONArray goodsCodeArray = new JSONArray();

                // Each code becomes its own object with a GoodsCode key. The null check on list1
                // stops the loop when the list was never built.
                for (int i = 0; list1 != null && i < list1.size(); i++) {
                    JSONObject goodsCode = new JSONObject();
                        goodsCode.put("GoodsCode", list1.get(i));
                        goodsCodeArray.put(goodsCode);
                }

                js.put("Data", goodsCodeArray);
                postData = new JSONObject();
                JSONArray list = new JSONArray();
                JSONObject pra = new JSONObject();
                list.put(js);
                // Wraps the single consumer record in an envelope with session id, store id,
                // OutClass "1" and the List. The parameters value is the envelope's string form,
                // so the body is JSON containing a JSON string.
                pra.put("SessionId", GVariables.getInstance().getSessionId());
                pra.put("StoreId",GVariables.getInstance().mStoreId);
                pra.put("OutClass","1");
                pra.put("List" ,list);

                postData.put("parameters", pra.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //httputils:
            RequestParams params = new RequestParams();
            // The StringEntity constructor with a charset name declares
            // UnsupportedEncodingException, which is why this method declares it.
            StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            params.setBodyEntity(entity);
            // Uses a 60000 ms timeout. The callbacks run on the main thread, so they can touch
            // views directly.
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
                    try {
                        Log.i("DD", "++++++++++++-=========>>" + responseInfo.result);
                        // Every getJSONArray and getJSONObject below throws when its key or
                        // element is missing. A missing array sends control to the catch block,
                        // which shows the server's Msg or a generic failure text.
                        info = new JSONObject(responseInfo.result.toString());
                        int state = info.optInt("State");
                        JSONArray colorList = info.getJSONArray("ColorList");
                        // Only the first ColorList entry is used. Its Value gets a "#" prefix so
                        // WriteColor can hand it to Color.parseColor, and its Desc becomes the
                        // legend text.
                        String value = colorList.getJSONObject(0).getString("Value").toString();
                        GVariables.getInstance().setSalecolor1("#" + value);
                        GVariables.getInstance().setSaledesc1(colorList.getJSONObject(0).getString("Desc").toString());
                        errorlist = new ArrayList<String>();
                        JSONArray errors = info.getJSONArray("ErrorList");

                        for(int n=0;n<errors.length();n++){

                            // Each error becomes one string, the barcode followed by its colour
                            // value. The adapter receives this list in initListview to mark the
                            // listed codes.
                            errorlist.add(errors.getJSONObject(n).getString("Barcode")+errors.getJSONObject(n).getString("Color"));
                        }
                        GVariables.getInstance().setErrorlist3(errorlist);
                        // Rebuilds the list and adapter so the error markings from this response
                        // show even before the result is known.
                        initListview();
                        JSONArray data = info.getJSONArray("Data");
                        // Only the first Data element is read. optString and optBoolean fall back
                        // to empty or false for keys it lacks.
                        JSONObject object = data.getJSONObject(0);

                        String count = object.optString("ProductCount");
                        errmsgResult = object.optString("ErrorCodeMsg");
                        msgResult = object.optString("Msg");
                        hasErrorCode = object.optBoolean("HasErrorCode");
                        String creat_date = object.optString("StockDate");
                        String stockid = object.optString("StockId");
                        // State 1 means success; any other value, including a missing State read
                        // as 0, takes the failure branch.
                        if (state != 1) {
                            //失败
                            dissmissPd();
                            tvSubmit.setClickable(true);
                            String title = "提示";
                            String message = msgResult;
                            // When the server flags an error code, the detail is appended, e.g.
                            // Msg "A" and ErrorCodeMsg "B" give the message "A B".
                            if(hasErrorCode){ message=msgResult+" "+errmsgResult;}
                            String confirm = "确定";
                            // Pressing OK shows the colour legend and rebuilds the list so the
                            // failed codes stay visible for correction.
                            new AlertDialog.Builder(SalesListActivity.this).setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    tvSubmit.setClickable(true);
                                    adapter.notifyDataSetChanged();
                                    WriteColor();
                                    initListview();
                                    adapter.notifyDataSetChanged();

                                }
                            }).create().show();
                            mydialog.dismiss();
                            ToastUtil.showShort(SalesListActivity.this, msgResult);

                        } else {

                            //成功
                            sv.smoothScrollTo(0,0);
                            // Clears the shown list. codelist3 itself is reset in onDestroy, which
                            // runs after the finish call below.
                            list1.clear();
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent(SalesListActivity.this, UpLoadSucActivity.class);
                            intent.putExtra("panpass.intent.params4", "3");
                            // box is taken from the displayed count text while pic comes from the
                            // field; both were set together by the last count.
                            intent.putExtra("box", "" + goodsbox.getText().toString());
                            intent.putExtra("pic", "" + pic);
                            intent.putExtra("Msg", msgResult);
                            intent.putExtra("HasErrorCode", hasErrorCode);
                            intent.putExtra("ErrMsg", errmsgResult);
                            intent.putExtra("creat_date", creat_date);
                            intent.putExtra("stockid", stockid);
                            intent.putExtra("fromwhere", "sales");
                            startActivity(intent);
                            finish();
                            mydialog.dismiss();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dissmissPd();
                        tvSubmit.setClickable(true);
                        String title = "提示";
                        // info is null only if the response text itself failed to parse; otherwise
                        // its Msg is shown.
                        String message = info == null ? "上传失败" : info.optString("Msg");
                        String confirm = "确定";
                        new AlertDialog.Builder(SalesListActivity.this).setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                tvSubmit.setClickable(true);
                                WriteColor();
                                initListview();
                                adapter.notifyDataSetChanged();

                            }
                        }).create().show();
                        mydialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    tvSubmit.setClickable(true);
                    mydialog.dismiss();
                    ToastUtil.showShort(SalesListActivity.this, "上传失败");
                }
            });

        } catch (Exception e){}
    }

    @Override
    protected void initView() {
        // Only runs the xUtils view injection. This screen's views are looked up by hand in
        // initView1.
        ViewUtils.inject(this);

    }

    private void initView1() {
        dialog = new ProgressDialog(this);
        etName = (EditText) findViewById(R.id.et_consumer_name);
        etPhone = (EditText) findViewById(R.id.et_consumer_phone);
        etRelation = (EditText) findViewById(R.id.et_consumer_relation);
        tvBbBirth = (TextView) findViewById(R.id.tv_baby_birth);
        tvBbEDD = (TextView) findViewById(R.id.tv_baby_edd);
        tvSubmit = (LinearLayout) findViewById(R.id.tv_nc_add_submit);
        scanCode = (LinearLayout) findViewById(R.id.scancode);
        savatodb = (LinearLayout) findViewById(R.id.savatodb);
        tvSaler = (TextView) findViewById(R.id.saler);
        tvSaler.setText(userName);
        tvStorname = (TextView) findViewById(R.id.store_name);
        // The store-name field shows the agency id from the singleton, not a name.
        tvStorname.setText(GVariables.get_instance().getAgencyId());
        goodsbox = (TextView) findViewById(R.id.goodsbox);
        goodspice = (TextView) findViewById(R.id.goodspice);
        initTitle("", "门店销售", null);
        // Placeholder text shown until a date is picked. onCheckedChanged writes it back when the
        // mode changes.
        tvBbEDD.setText("点我选择日期");
        tvBbBirth.setText("点我选择日期");
        rbBabyBirth = (RadioButton) findViewById(R.id.rb_baby_birth);
        rbBabyEDD = (RadioButton) findViewById(R.id.rb_baby_edd);
        rbBabyMan = (RadioButton) findViewById(R.id.rb_baby_man);
        rbBabyWomen = (RadioButton) findViewById(R.id.rb_baby_woman);
        RadioGroup rg1 = (RadioGroup) findViewById(R.id.rg_baby_birth);
        // Both radio groups report to onCheckedChanged, which switches between birthday and
        // due-date mode and records the chosen gender.
        rg1.setOnCheckedChangeListener(this);
        RadioGroup rg2 = (RadioGroup) findViewById(R.id.rg_baby_gender);
        rg2.setOnCheckedChangeListener(this);
        tvBbBirth.setOnClickListener(this);
        tvBbEDD.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        savatodb.setOnClickListener(this);
        scanCode.setOnClickListener(this);
        img1 = (ImageView)findViewById(R.id.error_sale_color1);
        img2 = (ImageView)findViewById(R.id.error_sale_color2);
        img3 = (ImageView)findViewById(R.id.error_sale_color3);
        text1  = (TextView)findViewById(R.id.error_sale_text1);
        text2 = (TextView)findViewById(R.id.error_sale_text2);
        text3 = (TextView)findViewById(R.id.error_sale_text3);
        salelayout = (LinearLayout)findViewById(R.id.error_layout_sale);
        initSpinner();
        // Repeats the preference lookup done in onCreate; both refer to the same "preferences"
        // file.
        sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    /**
     * Shows only the first legend slot. The stored colour always starts with "#", so a length
     * above one means a colour value was received after that prefix.
     */
    private void WriteColor() {
        if (GVariables.getInstance().getSalecolor1().length()>1){
            salelayout.setVisibility(View.VISIBLE);
            img1.setBackgroundColor(Color.parseColor(GVariables.getInstance().getSalecolor1()));
            text1.setText(GVariables.getInstance().getSaledesc1());
        }
    }

    /**
     * Family role code sent by getOrder. It stays empty until the spinner reports a selection.
     */
    String spinnerSelected = "";

    private void initSpinner() {

        mySpinner = (Spinner) findViewById(R.id.sp_relationship);

        String[] list = getResources().getStringArray(R.array.relationship);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mySpinner.setAdapter(adapter);

        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // 将下拉位置映射为家庭角色编码
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions 0 to 8 are sent unchanged as text, positions 9 to 11 are sent as one
                // higher, and position 12 is sent as "9". For example, position 10 gives "11" and
                // position 3 gives "3".
                if (arg2 == 9) {
                    spinnerSelected = "10";
                } else if (arg2 == 10) {
                    spinnerSelected = "11";
                } else if (arg2 == 11) {
                    spinnerSelected = "12";
                } else if (arg2 == 12) {
                    spinnerSelected = "9";
                } else {
                    spinnerSelected = arg2 + "";
                }
                arg0.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Copies codelist3 into a new list1, counts boxes and pieces, and attaches a new adapter with
     * the current error list. It needs goodsbox, goodspice and mListView to exist already.
     */
    private void initListview(){
        list1 = new ArrayList<String>();

        list1.addAll(GVariables.getInstance().getCodelist3());
        Iterator<String> iterator = list1.iterator();
        String s;
        box = 0;
        pic = 0;
        while(iterator.hasNext()) {
            s = iterator.next();
            // Code length alone decides the class. For example, codes of lengths 18, 18 and 20
            // give box 2 and pic 1.
            if(s.length()==18){
                box = box+1;
            }else{
                pic = pic+1;
            }
        }
        goodsbox.setText(box+"");
        goodspice.setText(pic+"");
        adapter = new SaleLisAdapter(this,list1,GVariables.getInstance().getErrorlist3());
        adapter.setClick(new SaleLisAdapter.DiyProductDeleteOnClick(){
            // Writes the shortened list back to codelist3 so the deletion survives the rebuild in
            // onResume, then recounts.
            public void onDiyClick(View v,final int position){
                list1.remove(position);
                GVariables.getInstance().setCodelist3(list1);
                int box1 = 0;
                int pic1 = 0;
                Iterator<String> iterator = list1.iterator();
                String s;
                while(iterator.hasNext()) {
                    s = iterator.next();
                    if(s.length()==18){
                        box1 = box1+1;
                        box = box1;
                    }else{
                        pic1 = pic1+1;
                        pic = pic1;
                    }
                }
                // The loop updates box and pic only when it meets a code of that kind, so these
                // assignments are what bring a count to zero, e.g. after deleting the last
                // 18-character code.
                box = box1;
                pic = pic1;
                goodsbox.setText(box1+"");
                goodspice.setText(pic1+"");
                adapter.notifyDataSetChanged();
            }
        });
                mListView.setAdapter(adapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from CaptureActivity, so newly scanned codes in codelist3 appear
        // here.
        initListview();
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // A fresh SalesList starts with no dates. The screen opens in due-date mode, with the
        // birthday picker grey and unclickable and the due-date picker active.
        record = new SalesList();
        tvBbBirth.setClickable(false);
        tvBbBirth.setTextColor(getResources().getColor(R.color.sg_text_color_gray));
        tvBbEDD.setClickable(true);
        tvBbEDD.setTextColor(getResources().getColor(R.color.sg_text_color_black));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_baby_edd:
                // Both date views share one picker; the listener tells them apart by the view id.
                showDatePickerDialog(this, v);
                break;
            case R.id.tv_baby_birth:
                showDatePickerDialog(this, v);
                break;
            case R.id.savatodb:
                // list1 is rebuilt by onResume before any click can arrive, so it is not null
                // here.
                if(list1.size() == 0) {
                    ToastUtil.showShort(this, "您尚未添加任何追溯码或箱码");
                    break;
                }
                // Clears all five error lists in the singleton before saving.
                GVariables.getInstance().setErrorlist2(new ArrayList<String>());
                GVariables.getInstance().setErrorlist1(new ArrayList<String>());
                GVariables.getInstance().setErrorlist3(new ArrayList<String>());
                GVariables.getInstance().setErrorlist4(new ArrayList<String>());
                GVariables.getInstance().setErrorlist5(new ArrayList<String>());
                // getOrder returns null after showing a toast for a bad name or phone. In that
                // case nothing is saved and the list stays.
                Order order = getOrder();
                if (order != null) {
                    order.save();
                    String retStrFormatNowDate = StrUtil.getDate();
                    GVariables.getInstance().setCreatetime1(retStrFormatNowDate);
                    // The save time goes both to the singleton and to the creat_time3 preference
                    // so it outlasts the process.
                    edit.putString("creat_time3", retStrFormatNowDate);
                    edit.commit();
                    // The codes are stored under type "3" with the order's own creation time,
                    // which can differ slightly from the time saved above.
                    StoreInfoUtil.saveStoreInfo(list1, "3", order.getCreatetime());
                    // Both the shared list and list1 are emptied so a later onResume rebuild does
                    // not bring the saved codes back.
                    GVariables.getInstance().setCodelist3(new ArrayList<String>());
                    list1.clear();
                    showToast("保存成功");
                    goodsbox.setText("0");
                    goodspice.setText("0");
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.scancode:
                Intent it = new Intent(this, CaptureActivity.class);
                it.putExtra("panpass.intent.params4", "3");
                startActivity(it);
                break;
            case R.id.tv_nc_add_submit:
                if(list1.size() > 0) {
                    tvSubmit.setClickable(false);
                    // A new progress dialog is built for each attempt. uploadData dismisses it on
                    // every exit path.
                    mydialog = DialogUtil.buidDialog(dialog,
                            "", "正在上传...");
                    mydialog.show();
                    try {
                        uploadData();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }else {
                    ToastUtil.showShort(this,"您尚未添加任何追溯码或箱码");
                }
                break;
        }
    }
    /**
     * Returns null, after a toast, when the name has more than 15 characters or the phone has
     * neither 0 nor 11 characters. For example, a 10-digit phone is rejected and an empty one is
     * accepted. Otherwise it returns an unsaved Order.
     */
    public Order getOrder() {
        // 初始化要存储体的类
        Order order = new Order();
        if (etName.getText().toString().length() > 15) {
            Toast.makeText(this, "您输入的姓名文字过长，请检验是否输入正确", Toast.LENGTH_SHORT).show();
            order = null;
        } else {
            order.setName(etName.getText().toString());
            if (etPhone.getText().toString().length() != 11 && etPhone.getText().toString().length() != 0) {
                Toast.makeText(this, "您输入的手机号位数有误，请重新输入", Toast.LENGTH_SHORT).show();
                order = null;
            } else {
                order.setPhone(etPhone.getText().toString());
                order.setRelationship(spinnerSelected);
                // Birthday mode sends the birthday only if record holds one, and always sends
                // gender "1" for the male button and "2" otherwise. Due-date mode sets no gender.
                if (rbBabyBirth.isChecked()) {
                    if (record.getBaby_birthday() == null || record.getBaby_birthday().isEmpty()) {
                        order.setBbir("");    //宝宝生日
                    } else {
                        order.setBbir("" + tvBbBirth.getText().toString());    //宝宝生日
                    }

                    if (rbBabyMan.isChecked()) {
                        order.setBbgender("" + 1);    //宝宝性别
                    } else {
                        order.setBbgender("" + 2);    //宝宝性别
                    }
                } else {
                    if (record.getEDD() == null || record.getEDD().isEmpty()) {
                        order.setEdd("");  //宝宝预产期
                    } else {
                        order.setEdd("" + tvBbEDD.getText().toString());  //宝宝预产期
                    }
                }
                // Every valid order gets the current time from StrUtil.getDate as its creation
                // time.
                order.setCreatetime(StrUtil.getDate());
            }
        }
        return order;
    }

    /**
     * Opens a picker set to today. Validation happens in the listener, so a rejected date only
     * shows a toast and leaves the text and record unchanged.
     */
    public void showDatePickerDialog(Context context, View v) {
        final Calendar c = Calendar.getInstance();
        final TextView tv = (TextView) v;
        DatePickerDialog dialog = null;
        DatePickerDialog.OnDateSetListener listener = null;
        listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                switch (tv.getId()) {
                    case R.id.tv_baby_edd:
                        // A due date before today (0) or later than ten months from now (0 from
                        // isInTenMonth) is rejected; today itself passes.
                        if (isEarlierThanCurrentDate(year, monthOfYear, dayOfMonth) == 0) {
                            showToast("预产期必须比现在晚");
                        } else if (isInTenMonth(year, monthOfYear, dayOfMonth) == 0) {
                            showToast("预产期距离当前不能超过十个月");
                        } else {
                            // DatePicker months start at zero, hence the plus one: year Y, month
                            // index 2 and day 5 become "Y-3-5", with no zero padding.
                            tv.setText("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            // Storing the due date clears the birthday and gender in record, so
                            // getOrder never finds both kinds of date there.
                            record.setEDD(tvBbEDD.getText().toString());
                            record.setBaby_birthday(null);
                            record.setBaby_gender(null);
                        }
                        break;
                    case R.id.tv_baby_birth:
                        // Only a future date (2) is rejected, so a birthday of today is accepted.
                        if (isEarlierThanCurrentDate(year, monthOfYear, dayOfMonth) == 2) {
                            showToast("生日必须比现在早");
                        } else {
                            tv.setText("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            record.setBaby_birthday(tvBbBirth.getText().toString());
                            record.setEDD(null);
                        }
                        break;
                }
            }
        };
        dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c
                .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Calendar is lenient by default, so a month past December carries into the next year. For
     * example, month index 11 plus 10 becomes index 9 of the following year.
     */
    public static Calendar getDateAfter(Date d, int month) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.MONTH, now.get(Calendar.MONTH) + month);
        return now;
    }

    /**
     * Returns 0 when the chosen day, taken at midnight, is after the moment exactly ten months
     * from now, and 1 otherwise. The limit keeps the current time of day.
     */
    private int isInTenMonth(int year, int monthOfYear, int dayOfMonth) {
        int index = 0;
        Date date = new Date();
        Calendar time = getDateAfter(date, 10);
        Calendar cInput = Calendar.getInstance();
        cInput.clear();
        cInput.set(year, monthOfYear, dayOfMonth);
        if (time.getTimeInMillis() < cInput.getTimeInMillis()) {
            index = 0;
        } else {
            index = 1;
        }

        return index;
    }
    /**
     * Compares only calendar days by building both values at midnight, so picking today counts as
     * equal. It returns 0 for earlier, 1 for the same day and 2 for later.
     */
    private int isEarlierThanCurrentDate(int year, int monthOfYear, int dayOfMonth) {
        int index = 1;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(System.currentTimeMillis());

        Calendar cNow = Calendar.getInstance();
        cNow.clear();
        cNow.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        Calendar cInput = Calendar.getInstance();
        cInput.clear();
        cInput.set(year, monthOfYear, dayOfMonth);

        com.activeandroid.util.Log.e("时间戳", "" + cInput.getTimeInMillis());

        if (cInput.getTimeInMillis() < cNow.getTimeInMillis()) {    //小于当前时间
            index = 0;
        } else if (cNow.getTimeInMillis() == cInput.getTimeInMillis()) {   //等于当前时间
            index = 1;
        } else {   //大于当前时间
            index = 2;
        }

        return index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching mode hides or shows the gender row, resets the other date field to its
        // placeholder and moves the clickable, black style to the active picker.
        switch (checkedId) {
            case R.id.rb_baby_edd:
                //去掉性别选择
                findViewById(R.id.tr_baby_gender).setVisibility(View.GONE);
                findViewById(R.id.divide_bb_gender).setVisibility(View.GONE);

                tvBbBirth.setClickable(false);
                tvBbBirth.setText("点我选择日期");
                tvBbBirth.setTextColor(getResources().getColor(R.color.sg_text_color_gray));
                tvBbEDD.setClickable(true);
                tvBbEDD.setTextColor(getResources().getColor(R.color.sg_text_color_black));
                break;
            case R.id.rb_baby_birth:
                //显示性别选择
                findViewById(R.id.tr_baby_gender).setVisibility(View.VISIBLE);
                findViewById(R.id.divide_bb_gender).setVisibility(View.VISIBLE);
                //默认选择男
                record.setBaby_gender("男");

                tvBbBirth.setClickable(true);
                tvBbBirth.setTextColor(getResources().getColor(R.color.sg_text_color_black));
                tvBbEDD.setClickable(false);
                tvBbEDD.setText("点我选择日期");
                tvBbEDD.setTextColor(getResources().getColor(R.color.sg_text_color_gray));
                break;
            case R.id.rb_baby_man:
                record.setBaby_gender("男");
                break;
            case R.id.rb_baby_woman:
                record.setBaby_gender("女");
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the colour legend on every pause. It reappears only when an upload dialog calls
        // WriteColor.
        salelayout.setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the singleton's box and pic counts and codelist3, so codes scanned on this visit
        // do not appear the next time this screen opens.
        dialog.dismiss();
        GVariables.getInstance().setBox(0);
        GVariables.getInstance().setPic(0);
        GVariables.getInstance().setCodelist3(new ArrayList<String>());
    }
}
