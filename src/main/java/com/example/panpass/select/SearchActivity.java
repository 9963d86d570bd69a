/*
 * Collects a start and end date for one document type and opens SearchRecordActivity with TYPE_ID,
 * the title and both dates. NewMemberSearchActivity also uses pickDate.
 */
package com.example.panpass.select;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.feiheapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 单据查询条件：开始、结束日期，查询后进入 SearchRecordActivity。
 */
public class SearchActivity extends BaseActivity {

	private TextView tvStart;
	private TextView tvEnd;
	private int typeId;
	private String title;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		// TYPE_ID defaults to 1 when absent and is forwarded unchanged.
		typeId = getIntent().getIntExtra("TYPE_ID", 1);
		title = getIntent().getStringExtra("panpass.intent.params2");
		initTitle(null, title + "查询", null);
		tvStart = (TextView) findViewById(R.id.tv_search_start);
		tvEnd = (TextView) findViewById(R.id.tv_search_end);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	// 选择日期，写成 yyyy-MM-dd
	static void pickDate(Context context, final TextView target) {
		// The dialog opens on today's date.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence month + 1, so a January pick prints month
				// "01". Locale.US keeps the digits ASCII whatever the device language.
				target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_start:
			pickDate(this, tvStart);
			break;
		case R.id.tv_search_end:
			pickDate(this, tvEnd);
			break;
		case R.id.btn_search:
			// This screen is not finished, so back from the results returns here with the picked
			// dates kept.
			Intent it = new Intent(this, SearchRecordActivity.class);
			it.putExtra("TYPE_ID", typeId);
			it.putExtra("panpass.intent.params2", title);
			it.putExtra("panpass.starttime", tvStart.getText().toString());
			it.putExtra("panpass.endtime", tvEnd.getText().toString());
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
