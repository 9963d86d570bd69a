/*
 * Shows the result of a sales upload: the overall Msg, a "共N箱M个" total from the box and pic
 * extras, and a plain list with one multi-line row per UpLoadGoods. Back and the main button both
 * start MainActivity and finish.
 */
package com.example.panpass.fragmain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.entity.UpLoadGoods;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售单上传成功: the totals, the last Msg and one row per uploaded order (UpLoadGoods, extra
 * "CheckBean"), and a button back to MainActivity. Its caller's host has finished.
 */
public class UpLoadSalSucActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		setContentView(R.layout.activity_uploadsalsuc);
		initTitle("", "上传成功", null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_upload_sal_main).setOnClickListener(this);
		Intent i = getIntent();
		((TextView) findViewById(R.id.tv_upload_sal_msg)).setText(text(i.getStringExtra("Msg")));
		((TextView) findViewById(R.id.tv_upload_sal_count)).setText("共" + text(i.getStringExtra("box")) + "箱"
				+ text(i.getStringExtra("pic")) + "个");

		List<String> rows = new ArrayList<String>();
		// Unchecked cast of the "CheckBean" extra; a missing extra leaves rows empty and the list
		// blank.
		List<UpLoadGoods> goods = (List<UpLoadGoods>) i.getSerializableExtra("CheckBean");
		if (goods != null) {
			for (UpLoadGoods g : goods) {
				// Every field goes through text(), so a null becomes an empty string instead of
				// the word null in the row.
				String row = text(g.getGoodsName())
						+ "\n单号：" + text(g.getExchangeId())
						+ "\n日期：" + text(g.getDate())
						+ "\n门店：" + text(g.getStoreName())
						+ "\n店员：" + text(g.getExchangeName())
						+ "\n数量：" + text(g.getCount());
				// The error text is added only when the flag is set and the text is non-empty; an
				// ErrMsg on its own is ignored.
				if (g.getHasErrorCode() && !TextUtils.isEmpty(g.getErrMsg())) {
					row += "\n" + g.getErrMsg();
				}
				rows.add(row);
			}
		}
		ListView lv = (ListView) findViewById(R.id.lv_upload_sal);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Maps null to "" so joined strings never contain "null". For example, box "2" with pic null
	 * gives "共2箱个".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.btn_upload_sal_main:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
