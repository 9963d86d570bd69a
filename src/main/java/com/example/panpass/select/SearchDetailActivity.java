/*
 * Shows one document and its codes. The row passed in is drawn with the layout the query list
 * uses; then a worker thread posts SessionId and STOCK_ID to StockDetail.do, and showCodes fills
 * the list on the UI thread. A progress dialog covers the request. codes is the list the adapter
 * shows, so it is changed in place and then announced with notifyDataSetChanged.
 */
package com.example.panpass.select;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.FeiHeBaseAdapter;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.FeiHe;
import com.example.panpass.entity.SelectGoods;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.WcfNetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单据详情：上方是列表中的那一行单据，下方是 StockDetail.do 返回的单据内的码。
 */
public class SearchDetailActivity extends BaseActivity {

	private List<String> codes = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvCount;
	private String stockId;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_searchdetail);
		String title = getIntent().getStringExtra("panpass.intent.params2");
		initTitle(null, title + "详情", null);
		stockId = getIntent().getStringExtra("STOCK_ID");

		// 单据按查询列表中的行样式显示
		int typeId = getIntent().getIntExtra("TYPE_ID", 1);
		// Type 1 uses item_select, type 3 uses item_select_sale, and every other value, for
		// example 2, uses item_select_re.
		int layout = typeId == 1 ? R.layout.item_select
				: typeId == 3 ? R.layout.item_select_sale : R.layout.item_select_re;
		ArrayList<FeiHe> doc = new ArrayList<FeiHe>();
		doc.add((FeiHe) getIntent().getSerializableExtra("panpass.intent.params1"));
		LinearLayout llDoc = (LinearLayout) findViewById(R.id.ll_detail_document);
		// The adapter gets a one-element list and is asked for view 0 with the layout as parent.
		// This gives a single row identical to the list's, without needing a ListView.
		llDoc.addView(new FeiHeBaseAdapter(this, layout, doc, SelectGoods.filedName).getView(0, null, llDoc));

		tvCount = (TextView) findViewById(R.id.tv_detail_count);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codes);
		((ListView) findViewById(R.id.lv_detail_codes)).setAdapter(adapter);
		// showPd must come before getData because showCodes closes the dialog as its first step.
		showPd();
		getData();
	}

	private void getData() {
		new Thread() {
			public void run() {
				String result = null;
				try {
					JsonString js = new JsonString() {
					};
					js.addElement("SessionId", GVariables.getInstance().getSessionId());
					js.addElement("StockId", stockId);
					JSONObject jb = new JSONObject();
					jb.put("parameters", js.jsonToString());
					result = WcfNetUtil.mpost(GVariables.server() + "/AppWebApi.svc/webapi/ST/StockDetail.do",
							jb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String answer = result;
				runOnUiThread(new Runnable() {
					public void run() {
						showCodes(answer);
					}
				});
			}
		}.start();
	}

	private void showCodes(String answer) {
		// The dialog is closed before parsing so it goes away on every path, including a failed
		// request whose null answer makes the parse fail.
		dissmissPd();
		try {
			JSONObject jb = new JSONObject(answer);
			if (jb.optInt("State") != 1) {
				showToast(jb.optString("Msg"));
				return;
			}
			JSONArray data = jb.getJSONArray("Data");
			// The list is cleared before refilling so a second answer does not append duplicates.
			codes.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				String code = item.optString("GoodsCode");
				// 18 位是箱码，其余是追溯码
				codes.add((code.length() == 18 ? "箱码：" : "追溯码：") + code + "\n" + item.optString("GoodsName"));
			}
			adapter.notifyDataSetChanged();
			tvCount.setText("共" + codes.size() + "个码");
		} catch (Exception e) {
			e.printStackTrace();
			showToast("读取单据详情失败，请检查后重试");
		}
	}

	@Override
	public void onClick(View v) {
	}
}
