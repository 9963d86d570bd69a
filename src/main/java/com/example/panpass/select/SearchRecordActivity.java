/*
 * Lists stock, return or sale records for the current store in a pull-to-refresh list, choosing
 * the server endpoint from the TYPE_ID extra and filtering by optional start and end dates.
 * initView1 reads the type and title, initData reads the dates and starts the first load, and each
 * pull sets mRefreshMode and pageIndex before calling requestNCList. That method shows the
 * progress bar and runs getData on a worker thread. getData posts the filters with a one-based
 * page number, turns each Data item into a SelectGoods row, and replaces or extends records.
 * MyHandler then refreshes the shared adapter on the main thread or, on failure, rolls back a page
 * advance.
 */
package com.example.panpass.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.panpass.adapter.SelectRecordAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.SelectGoods;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.LogUtil;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.util.WcfNetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list of the adapter. It is replaced on pull-down loads and appended to on pull-up
     * loads, so tvCount shows its running total.
     */
    private List<SelectGoods> records;
    private PullToRefreshListView lvGoods;
    private TextView tvCount;
    private SelectRecordAdapter adapter;
    private ProgressBar pb;
    private TextView tvTips;
    /**
     * Set by the refresh listener before each request. getData reads it to choose between replace
     * and append, and MyHandler reads it to decide whether to undo a page advance.
     */
    public int mRefreshMode = REFRESH_MODE_DOWN;
    public static final int REFRESH_MODE_DOWN = 0;  // 下拉刷新  
    public static final int REFRESH_MODE_UP = 1;      // 上滑加载更多

    /**
     * 业务员的订单类型
     */
    private int mOrderType = 0;
    /**
     * Zero-based page counter, sent as pageIndex + 1; 0 requests page 1.
     */
    int pageIndex = 0;
    /**
     * Title from the params2 extra. It is shown as the screen title with a suffix and passed on to
     * the detail screen.
     */
    private String titile;

    private static final int getrecord_success = 0;
    private static final int getrecord_fail = 1;
    private static final int unactivated = 2;   // 账户未激活，不能查看业绩
    private static final int locked = 3;  // 账户已冻结，不能查看业绩
    /**
     * Built during construction on the main thread, so messages from the worker are handled where
     * views may be changed.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Empty unless the Intent carries both date extras. The worker thread reads these fields
     * rather than requestNCList's arguments.
     */
    private String mStartTime = "";
    private String mEndTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nc_record);
        // initView1 must run first, because it sets mOrderType and titile and looks up lvGoods and
        // pb, which initData and requestNCList use.
        initView1();
        initData();
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {

    }

    private void initView1() {
        mOrderType = getIntent().getIntExtra("TYPE_ID", 1);
        // getSerializableExtra returns null when the extra is absent, and the string concatenation
        // below then shows "null" before the suffix.
        titile = (String) getIntent().getSerializableExtra("panpass.intent.params2");
        initTitle(null, titile + "查询", "");
        lvGoods = (PullToRefreshListView) findViewById(R.id.lv_nc_record_activity);
        initPullListView();
        pb = (ProgressBar) findViewById(R.id.pb_nc_record_activity);
        tvCount = (TextView) findViewById(R.id.tv_search_count);
        tvTips = (TextView) findViewById(R.id.tv_record_tips_activity);
        findViewById(R.id.iv_back).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Stamps the pull header with the current date and time, abbreviated, as its last-updated
     * label.
     */
    protected void updateFreshTime(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // 更新显示的label  
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * Sets the labels for pulling from the bottom, enables pulling at both ends and routes each
     * gesture to a request with the stored date filters.
     */
    private void initPullListView() {
        lvGoods = (PullToRefreshListView) findViewById(R.id.lv_nc_record_activity);
        lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load));
        lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        lvGoods.setMode(PullToRefreshBase.Mode.BOTH);

        lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load));
        lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));

        lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                mRefreshMode = REFRESH_MODE_DOWN;
                updateFreshTime(refreshView);
                // Resetting the page makes getData send PageIndex 1 and, in DOWN mode, replace
                // every row.
                pageIndex = 0;
                Toast.makeText(SearchRecordActivity.this, "下拉刷新成功", Toast.LENGTH_SHORT).show();
                requestNCList(mStartTime, mEndTime);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRefreshMode = REFRESH_MODE_UP;
                // 上拉加载更多
                Toast.makeText(SearchRecordActivity.this, "上拉加载更多", Toast.LENGTH_SHORT).show();
                updateFreshTime(refreshView);
                // Advanced before the fetch; MyHandler decrements it again if the fetch fails.
                pageIndex++;
                requestNCList(mStartTime, mEndTime);
            }
        });
        lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        records = new ArrayList<SelectGoods>();
        adapter = new SelectRecordAdapter(this, records);
        lvGoods.setAdapter(adapter);
        lvGoods.setOnItemClickListener(this);

        Intent intent = getIntent();
        // Both extras must be present. If only one is present, both filters keep their empty
        // defaults.
        if (intent.hasExtra("panpass.starttime") && intent.hasExtra("panpass.endtime")) {
            mStartTime = intent.getStringExtra("panpass.starttime");
            mEndTime = intent.getStringExtra("panpass.endtime");
        }
        requestNCList(mStartTime, mEndTime);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 maps list row 1 to records index 0, skipping the header row. The same type
        // and title are passed along with the chosen row.
        Intent it = new Intent(this, SearchDetailActivity.class);
        it.putExtra("TYPE_ID", mOrderType);
        it.putExtra("STOCK_ID", records.get(position-1).ExchangeId);
        it.putExtra("panpass.intent.params1", records.get(position - 1));
        it.putExtra("panpass.intent.params2", titile);
        startActivity(it);
    }

    /**
     * 请求记录列表
     */
    private void requestNCList(final String start_time, final String end_time) {
        // Hidden until MyHandler handles the outcome, which shows the list again and hides the
        // progress bar.
        lvGoods.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            org.apache.commons.httpclient.NameValuePair[] params = new org.apache.commons.httpclient.NameValuePair[0];

            public void run() {
                try {
                    // Any exception from the request or from parsing becomes getrecord_fail.
                    getData(mStartTime, mEndTime);
                    mHandler.sendEmptyMessage(getrecord_success);
                } catch (Exception e) {
                    LogUtil.d(SearchRecordActivity.class, e.toString());
                    mHandler.sendEmptyMessage(getrecord_fail);
                }
            }
        }.start();
    }

    /**
     * 按类型请求记录列表
     */
    private void getData(String start_time, String end_time) throws Exception {
        try {
            String path = "";
            JsonString js = new JsonString() {};
            // Any type other than 1, 2, 3 or 5 leaves path empty. Type 5 shares the stock-add
            // endpoint and differs only by the AddStockClass element, which is added before the
            // common ones.
            switch (mOrderType) {
                case 1:
                    path = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAddList.do";
                    break;
                case 2:
                    path = GVariables.server() + "/AppWebApi.svc/webapi/ST/ReturnGoodsList.do";
                    break;
                case 5:
                    path = GVariables.server() + "/AppWebApi.svc/webapi/ST/StockAddList.do";
                    js.addElement("AddStockClass", "2");
                    break;
                case 3:
                    path = GVariables.server() + "/AppWebApi.svc/webapi/ST/SaleList.do";
                    break;
            }

            js.addElement("SessionId", GVariables.getInstance().getSessionId());
            js.addElement("StoreId", GVariables.getInstance().mStoreId);
            // Converts to the server's one-based page; for example, pageIndex 1 is sent as "2".
            js.addElement("PageIndex", (pageIndex + 1) + "");// 这里传入的pageIndex是从1开始
            js.addElement("StartDate", start_time);
            js.addElement("EndDate", end_time);
            JSONObject jb = new JSONObject();
            jb.put("parameters", js.jsonToString());
            String mresult = WcfNetUtil.mpost(path, jb.toString());
            JSONObject jb2 = new JSONObject(mresult);
            // No State field is read here. A response without a Data array throws and reaches the
            // failure path.
            JSONArray jsonArray = jb2.getJSONArray("Data");
            List<SelectGoods> temp = new ArrayList<SelectGoods>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String HaseError = "";
                // getBoolean throws if HasErrorCode is missing. true becomes the label 有异常码, and
                // false becomes an empty string.
                if (item.getBoolean("HasErrorCode")) {
                    HaseError = "有异常码";
                }
                // Agency id and user SN come from the global session state, not from the response,
                // so every row carries the same two values. ProductCount is read as an int and
                // then turned into text.
                temp.add(new SelectGoods("" + item.getString("StockId"),"" + HaseError,
                        "" + item.getString("StockDate"),
                        ""+ GVariables.getInstance().getAgencyId(),
                        ""+ GVariables.getInstance().getUserSN(),
                        "" + item.getInt("ProductCount")
                            ));
            }
            // Merged only after the whole page has parsed. A down refresh replaces all rows, and
            // an up load appends; for example, 10 existing rows plus 10 fetched gives 20.
            if (mRefreshMode == REFRESH_MODE_DOWN) {
                records.clear();
                records.addAll(temp);
            } else {
                records.addAll(temp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that the worker thread sends getrecord_fail.
            throw e;
        }
    }

    /**
     * 回调函数
     */
    class MyHandler extends Handler {
        private SearchRecordActivity activity;

        public MyHandler(SearchRecordActivity activity) {
            this.activity = activity;

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case getrecord_success:
                    // Ends the pull animation on both outcomes so the header does not stay in its
                    // refreshing state.
                    lvGoods.onRefreshComplete();
                    activity.adapter.notifyDataSetChanged();
                    activity.lvGoods.setVisibility(View.VISIBLE);
                    activity.pb.setVisibility(View.GONE);
                    // Shows records.size(), which is the total loaded across all pages so far.
                    activity.tvCount.setText("总计：" + activity.records.size() + "条");
                    break;
                case getrecord_fail:
                    lvGoods.onRefreshComplete();
                    // Undoes the page advance so a retry asks for the same page. A failed
                    // pull-down keeps pageIndex at 0 and the old rows.
                    if (activity.mRefreshMode == REFRESH_MODE_UP) activity.pageIndex--;
                    activity.lvGoods.setVisibility(View.VISIBLE);
                    activity.pb.setVisibility(View.GONE);
                    ToastUtil.showShort(activity, "读取业绩数据过程中出错，请检查后重试");
                    break;
                case unactivated:
                    activity.pb.setVisibility(View.GONE);
                    activity.tvTips.setVisibility(View.VISIBLE);
                    activity.tvTips.setText("账户未激活，请激活后重试");
                    break;
                case locked:
                    activity.pb.setVisibility(View.GONE);
                    activity.tvTips.setVisibility(View.VISIBLE);
                    activity.tvTips.setText("账户已冻结，不能查看业绩");
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
