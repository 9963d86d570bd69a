/*
 * Shows one uploaded document: a type name from the code in params4, the counts, date, id and Msg,
 * plus an error line and a customer line that stay hidden unless their conditions hold. The main
 * button always starts MainActivity and finishes. Back does the same, except that when fromwhere
 * is "2" it only finishes, so the StoreInActivity below shows again.
 */
package com.example.panpass.fragmain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.entity.NewC;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;

/**
 * 上传成功: the document the caller uploaded (type from params4, boxes, pieces, date, document id,
 * Msg, ErrMsg, the customer for "newmember") and a button back to MainActivity.
 * "fromwhere" "2" = StoreInActivity, which stays open under this screen; the other callers finish.
 */
public class UpLoadSucActivity extends BaseActivity {

	private String fromwhere;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_uploadsuc);
		initTitle("", "上传成功", null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_upload_suc_main).setOnClickListener(this);
		Intent i = getIntent();
		fromwhere = i.getStringExtra("fromwhere");
		((TextView) findViewById(R.id.tv_upload_suc_type)).setText("类型：" + typeName(i.getStringExtra("panpass.intent.params4")));
		((TextView) findViewById(R.id.tv_upload_suc_msg)).setText(text(i.getStringExtra("Msg")));
		((TextView) findViewById(R.id.tv_upload_suc_stockid)).setText("单号：" + text(i.getStringExtra("stockid")));
		((TextView) findViewById(R.id.tv_upload_suc_date)).setText("日期：" + text(i.getStringExtra("creat_date")));
		((TextView) findViewById(R.id.tv_upload_suc_count)).setText(text(i.getStringExtra("box")) + "箱"
				+ text(i.getStringExtra("pic")) + "个");

		// 异常码说明：有 HasErrorCode 时按它，没有时按 ErrMsg 是否为空
		String errMsg = i.getStringExtra("ErrMsg");
		// With HasErrorCode false and ErrMsg "有异常码" this gives false; with no HasErrorCode extra
		// and the same ErrMsg it gives true.
		boolean hasError = i.hasExtra("HasErrorCode") ? i.getBooleanExtra("HasErrorCode", false) : !TextUtils.isEmpty(errMsg);
		TextView tvErr = (TextView) findViewById(R.id.tv_upload_suc_errmsg);
		// Even when the flag is true, an empty ErrMsg hides the line instead of showing a blank
		// one.
		if (hasError && !TextUtils.isEmpty(errMsg)) {
			tvErr.setText(errMsg);
		} else {
			tvErr.setVisibility(View.GONE);
		}

		TextView tvPerson = (TextView) findViewById(R.id.tv_upload_suc_person);
		NewC person = (NewC) i.getSerializableExtra("Person");
		// The customer line needs both fromwhere "newmember" and a Person extra; for any other
		// caller it is hidden.
		if ("newmember".equals(fromwhere) && person != null) {
			tvPerson.setText("顾客：" + text(person.getName()) + "  " + text(person.getMobile()));
		} else {
			tvPerson.setVisibility(View.GONE);
		}
	}

	/**
	 * Codes 1, 2, 3 and 5 map to names. Any other value, for example "4", is shown as is, and null
	 * shows as empty.
	 */
	private static String typeName(String type) {
		if ("1".equals(type)) return "门店进货";
		if ("2".equals(type)) return "门店退货";
		if ("3".equals(type)) return "门店销售";
		if ("5".equals(type)) return "消费者退货";
		return text(type);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_upload_suc_main:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if ("2".equals(fromwhere)) {
			finish();// StoreInActivity is underneath
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
