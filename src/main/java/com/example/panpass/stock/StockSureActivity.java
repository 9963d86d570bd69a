/*
 * Shows the stock-check result passed in by the intent. The confirm button posts
 * ConfirmCheckStock.do on a worker thread, and the answer comes back on the UI thread. On success
 * it clears the check scan state and moves to ShowStockActivity; on failure it shows the server's
 * message in a dialog. initView reads CheckOrderId, fromwhere and Msg once, and confirm uses the
 * stored values later. The button stays unclickable from the tap until the answer arrives.
 */
package com.example.panpass.stock;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.CheckBean;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.WcfNetUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点确认: the stock-check rows (CheckBean) and Msg; 确认 confirms order CheckOrderId
 * (ConfirmCheckStock.do), clears the scanned check codes and shows the stock.
 * "fromwhere" 1 = the offline list (StoreStoFragment), whose saved rows go too; 0 = StoreInActivity.
 */
public class StockSureActivity extends BaseActivity {

	/**
	 * Sent as CheckOrderId in the confirm request; null when the intent lacks it.
	 */
	private String checkOrderId;
	/**
	 * Defaults to 0 when the extra is absent, so only an explicit 1 triggers the offline-list
	 * steps.
	 */
	private int fromwhere;
	private View btnSure;

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		setContentView(R.layout.activity_stocksure);
		initTitle("", "盘点确认", null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		btnSure = findViewById(R.id.btn_stock_sure);
		btnSure.setOnClickListener(this);
		Intent i = getIntent();
		checkOrderId = i.getStringExtra("CheckOrderId");
		fromwhere = i.getIntExtra("fromwhere", 0);
		String msg = i.getStringExtra("Msg");
		((TextView) findViewById(R.id.tv_stock_sure_msg)).setText(msg == null ? "" : msg);

		List<String> rows = new ArrayList<String>();
		// The extra must be a serialized list of CheckBean; when it is absent the list stays
		// empty. For example, a bean with stock 10, checked 8 and difference 2 gives "X\n账面：10
		// 盘点：8  差异：2", where X is its goods name.
		List<CheckBean> beans = (List<CheckBean>) i.getSerializableExtra("CheckBean");
		if (beans != null) {
			for (CheckBean b : beans) {
				rows.add(b.getGoodsName() + "\n账面：" + b.getStockQty() + "  盘点：" + b.getCheckedQty()
						+ "  差异：" + b.getDiffCount());
			}
		}
		ListView lv = (ListView) findViewById(R.id.lv_stock_sure);
		// simple_list_item_1 puts each string into one TextView, so the newline splits the name
		// and the figures onto two lines.
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_stock_sure:
			// Blocks a second tap while the request is in flight; the UI-thread callback makes the
			// button clickable again.
			btnSure.setClickable(false);
			showPd();
			confirm();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (fromwhere == 1) {
			startActivity(new Intent(this, MainActivity.class));// the upload screen has finished
		}
		finish();
	}

	/* 确认盘点 */
	private void confirm() {
		// The network call cannot run on the UI thread, so it runs on a plain thread and hands its
		// result back through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				// ok stays false and msg becomes 服务器异常 whenever posting, reading or parsing
				// throws. A non-200 answer gives null text, which the JSONObject constructor
				// cannot parse, so that case ends in the catch too.
				boolean ok = false;
				String msg;
				try {
					// An instance-initializer block on an anonymous JsonString subclass adds the
					// three elements in this order.
					JsonString js = new JsonString() {{
						addElement("SessionId", GVariables.getInstance().getSessionId());
						addElement("StoreId", GVariables.getInstance().mStoreId);
						addElement("CheckOrderId", checkOrderId);
					}};
					JSONObject postData = new JSONObject();
					// parameters holds the elements' JSON text as a string value inside the outer
					// object, not as a nested object.
					postData.put("parameters", js.jsonToString());
					JSONObject info = new JSONObject(WcfNetUtil.mpost(
							GVariables.server() + "/AppWebApi.svc/webapi/ST/ConfirmCheckStock.do", postData.toString()));
					// optInt gives 0 when State is missing or not a number, and that counts as
					// failure; only State 1 is success, and Msg is shown either way.
					ok = info.optInt("State") == 1;
					msg = info.optString("Msg");
				} catch (Exception e) {
					msg = "服务器异常";
				}
				// Copied into final locals because the Runnable can capture only effectively final
				// variables.
				final boolean success = ok;
				final String message = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dissmissPd();
						btnSure.setClickable(true);
						if (success) {
							// A new empty list replaces the check scan list, so the next check
							// starts with no codes.
							GVariables.getInstance().setCodelist4(new ArrayList<String>());
							if (fromwhere == 1) {
								// Also drops the saved offline rows under type 4, but only when
								// this check came from the offline list.
								StoreInfoUtil.clearStoreInfo("4");
							}
							showToast(message);
							startActivity(new Intent(StockSureActivity.this, ShowStockActivity.class));
							// Finishing removes this screen, so going back from ShowStockActivity
							// does not return to an already confirmed check.
							finish();
						} else {
							// On failure the screen stays and the button is clickable again, so
							// the clerk can retry.
							new AlertDialog.Builder(StockSureActivity.this).setTitle("提示").setMessage(message)
									.setPositiveButton("确定", null).show();
						}
					}
				});
			}
		}.start();
	}
}
