/*
 * Shows a searchable, paged stock list for the current store and lets the user start a store stock
 * count. onCreate sets up the title bar, then initView1 wires the search box, the search button
 * and the pull-to-refresh list, whose adapter is bound to beansList. Every load goes through
 * getData, which posts the search text and pageindex as JSON, and whose callback either replaces
 * beansList (pull-down mode) or appends to it (pull-up mode). Search, onResume and pull-down reset
 * to page 1; pull-up moves to the next page, and a failed request moves pageindex back.
 */
package com.example.panpass.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.FeiHe;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowStockActivity extends BaseActivity {
    public  static final String TAG= ShowStockActivity.class
            .getSimpleName();
    ImageView showstock_btn_select;
    EditText et_showstock;
    ImageView ivBack;
    protected TextView tvLeft;
    protected TextView tvRight;
    TextView tvTitle;
    private PullToRefreshListView pullListView;
    private StockAdapter madapter;
    private ArrayList<FeiHe> beansList = new ArrayList<FeiHe>();
    private ArrayList<FeiHe> beansList1 = new ArrayList<FeiHe>();
    /**
     * One-based page number sent as PageIndex; it is reset to 1 for every fresh load and raised by
     * one for each pull-up.
     */
    int pageindex = 1;
    /**
     * The callback reads this field when the response arrives, not when the request is sent, so a
     * mode change in between decides whether the result replaces or extends the list.
     */
    public int mRefreshMode = REFRESH_MODE_DOWN;
    public static final int REFRESH_MODE_DOWN = 0;
    public static final int REFRESH_MODE_UP = 1;
    /**
     * Holds the raw body of the most recent successful response; each success overwrites it.
     */
    String response = "";
    JSONObject postData;
    String selectName;
    Handler handler;

    /**
     * Overrides the base title setup so the back arrow leads to MainActivity instead of simply
     * closing this screen.
     */
    @Override
    public void initTitle(String left, String title, String right)
    {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLeft = (TextView) findViewById(R.id.tv_left_text);
        tvRight = (TextView) findViewById(R.id.tv_right_text);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // onCreate passes null for left, so this branch runs. The other branch hides the arrow and
        // sends left-text clicks to onClick, which has no case for that view.
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(title)) {
            ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ShowStockActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(this);
        }

        // A null title or right keeps whatever text the layout already holds, and a null right
        // also leaves the right text without a click handler.
        if (title != null) {
            tvTitle.setText(title);
        }
        if (right != null) {
            tvRight.setText(right);
            tvRight.setOnClickListener(this);
        }
    }

    /**
     * After the default back handling, MainActivity is started explicitly and this activity is
     * finished, which matches the back-arrow behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setClass(ShowStockActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_stock);
        // Starts empty; no code shown here reads it, because the search text comes straight from
        // et_showstock.
        selectName = "";
        // The right title text becomes the button for the stock count action that onClick handles.
        initTitle(null, "库存管理", "盘点");
        initView1();
    }


    @Override
    protected void initView() {
    }

    /**
     * onResume also runs right after onCreate, so the first display loads page 1 here as well as
     * in initView1. It also reloads page 1 when the user returns from StoreInActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageindex = 1;
        mRefreshMode = REFRESH_MODE_DOWN;
        try {
            getData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: et_showstock must already be assigned, because the search text is read on
     * every call. initView1 assigns it before its own call.
     */
    private void getData() throws UnsupportedEncodingException {
        try {
            JsonString js = new JsonString() {
            };
            js.addElement("SessionId", GVariables.getInstance().getSessionId());
            js.addElement("StoreId", GVariables.getInstance().mStoreId);
            // An empty search box sends an empty SelectName. The request still goes out, without
            // filtering on the client side.
            js.addElement("SelectName", "" + et_showstock.getText().toString());
            js.addElement("PageIndex", "" + pageindex);

            postData = new JSONObject();
            // The inner parameters object is stored as a string, so the body is
            // {"parameters":"<escaped json>"} and not a nested object.
            postData.put("parameters", js.jsonToString());


            RequestParams params = new RequestParams();

            // The body is encoded as UTF-8 and labelled as JSON so that the Chinese search text
            // reaches the server intact.
            StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            params.setBodyEntity(entity);

            HttpUtils http = new HttpUtils();
            // The request is asynchronous, and the callbacks run later on the UI thread.
            // pullListView and madapter must therefore exist by the time a response arrives.
            http.send(HttpRequest.HttpMethod.POST, GVariables.server() + "/AppWebApi.svc/webapi/ST/StockList.do", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    Log.i("DD", "++++++++++++-=========>>http://203.0.113.10:8080/AppWebApi.svc/webapi/ST/StockList.do}}");

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {


                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("DD", "++++++++++++-=========>>http://203.0.113.10:8080/AppWebApi.svc/webapi/ST/" + responseInfo.result + "}}");
                    try {
                        response = responseInfo.result.toString();
                        JSONObject info1 = new JSONObject(response);
                        int State = info1.optInt("State");
                        // Only State 1 is treated as success. Any other value shows the server's
                        // Msg and stops the refresh spinner, leaving the list unchanged.
                        if (State == 1) {
                            // pull-down replaces the list, pull-up appends the next page
                            if (mRefreshMode == REFRESH_MODE_DOWN) {
                                // The list is cleared before parsing so that a pull-down or search
                                // shows only page 1. It is cleared in place because the adapter
                                // holds this same list object.
                                beansList.clear();
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONArray jsonArr = json.getJSONArray("Data");
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject temp = jsonArr.getJSONObject(i);
                                        String GoodsId = temp.optString("GoodsId");
                                        String GoodsName = temp.optString("GoodsName");
                                        String TotalNow = temp.optString("TotalNow");
                                        boolean IsStockAlarm = temp.optBoolean("IsStockAlarm");
                                        StockBean stockBean = new StockBean(GoodsId, GoodsName, TotalNow, IsStockAlarm);
                                        beansList.add(stockBean);
                                    }
                                    // Calling notifyDataSetChanged redraws the rows from the
                                    // changed beansList, and onRefreshComplete hides the pull
                                    // indicator. Both run only after every item in Data has
                                    // parsed.
                                    madapter.notifyDataSetChanged();
                                    pullListView.onRefreshComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // In append mode each new page is added after the rows already
                                // shown. For example, 20 rows from pages 1 and 2 plus 10 from page
                                // 3 give 30 rows.
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONArray jsonArr = json.getJSONArray("Data");
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject temp = jsonArr.getJSONObject(i);
                                        String GoodsId = temp.optString("GoodsId");
                                        String GoodsName = temp.optString("GoodsName");
                                        String TotalNow = temp.optString("TotalNow");
                                        boolean IsStockAlarm = temp.optBoolean("IsStockAlarm");
                                        StockBean stockBean = new StockBean(GoodsId, GoodsName, TotalNow, IsStockAlarm);
                                        beansList.add(stockBean);
                                    }
                                    madapter.notifyDataSetChanged();
                                    pullListView.onRefreshComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            ToastUtil.showShort(ShowStockActivity.this, info1.optString("Msg"));
                            pullListView.onRefreshComplete();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // Handles network-level failures only, not server responses with State other than
                // 1.
                @Override
                public void onFailure(HttpException error, String msg) {
                    // This undoes the increment made in onPullUpToRefresh, so the next pull-up
                    // asks for the same page again. For example, page 3 becomes 4 on the pull,
                    // drops back to 3 on failure, and the retry asks for 4.
                    if (mRefreshMode == REFRESH_MODE_UP) pageindex--;
                    pullListView.onRefreshComplete();
                    showToast(getString(R.string.http_error_1));
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starting a search resets paging, so the filtered results replace the list from page
            // 1.
            case R.id.showstock_btn_select:

                pageindex = 1;
                mRefreshMode = REFRESH_MODE_DOWN;
                try {
                    getData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_right_text:
                Intent intent = new Intent(this, StoreInActivity.class);
                // The string "4", the int 10 under JHfromwhere and a title are passed as extras.
                // Their keys and types must match what StoreInActivity reads.
                intent.putExtra("panpass.intent.params4", "4");
                intent.putExtra("JHfromwhere", 10);
                intent.putExtra("panpass.intent.params2", "门店盘点");
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    protected void initView1() {
        // Performs xUtils annotation injection on this activity before the views are looked up by
        // id below.
        ViewUtils.inject(this);
        et_showstock = (EditText) findViewById(R.id.et_showstock);
        // The request starts before the list and adapter are created here, so it relies on the
        // response arriving after the rest of this method has finished.
        try {
            getData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showstock_btn_select = (ImageView) findViewById(R.id.showstock_btn_select);
        showstock_btn_select.setOnClickListener(this);
        pullListView = (PullToRefreshListView) findViewById(R.id.showStock_pullToRefreshListView1);

        // The adapter is given beansList itself, so the callbacks must change that list in place
        // rather than replace the field.
        madapter = new StockAdapter(this, R.layout.codlist, beansList, null);

        pullListView.getRefreshableView().setAdapter(madapter);

        // BOTH turns on both gestures: pulling down reloads from page 1 and pulling up loads the
        // next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageindex = 1;
                mRefreshMode = REFRESH_MODE_DOWN;
                Toast.makeText(ShowStockActivity.this, "下拉刷新成功", Toast.LENGTH_SHORT).show();
                try {
                    getData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                Toast.makeText(ShowStockActivity.this, "上拉加载更多", Toast.LENGTH_SHORT).show();

                mRefreshMode = REFRESH_MODE_UP;
                // The page is raised before the request is sent, and onFailure lowers it again if
                // the request fails.
                pageindex = pageindex + 1;
                try {
                    getData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
