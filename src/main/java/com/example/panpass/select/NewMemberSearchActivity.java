/*
 * Collects a date range and a mobile number and passes them to NewMemberRecordActivity under
 * panpass.starttime, panpass.endtime and panpass.keyword. The dates come from
 * SearchActivity.pickDate as yyyy-MM-dd.
 */
package com.example.panpass.select;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.feiheapp.R;


/**
 * 新客查询条件：开始、结束日期和手机号，查询后进入 NewMemberRecordActivity。
 */
public class NewMemberSearchActivity extends BaseActivity {

	private TextView tvStart;
	private TextView tvEnd;
	private EditText etMobile;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_newmembersearch);
		initTitle(null, "新客信息查询", null);
		tvStart = (TextView) findViewById(R.id.tv_search_start);
		tvEnd = (TextView) findViewById(R.id.tv_search_end);
		etMobile = (EditText) findViewById(R.id.et_search_mobile);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_start:
			SearchActivity.pickDate(this, tvStart);
			break;
		case R.id.tv_search_end:
			SearchActivity.pickDate(this, tvEnd);
			break;
		case R.id.btn_search:
			// Values are sent as displayed: an unpicked date sends whatever the layout shows, and
			// only the mobile is trimmed. This screen stays open, so back from the results returns
			// here with the same inputs.
			Intent it = new Intent(this, NewMemberRecordActivity.class);
			it.putExtra("panpass.starttime", tvStart.getText().toString());
			it.putExtra("panpass.endtime", tvEnd.getText().toString());
			it.putExtra("panpass.keyword", etMobile.getText().toString().trim());
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
