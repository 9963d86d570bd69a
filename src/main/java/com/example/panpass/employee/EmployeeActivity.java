/*
 * Shows one clerk's details from the Employee carried in the launching intent. initView sets the
 * layout, the title with its back arrow, and six labelled fields.
 */
package com.example.panpass.employee;

import android.view.View;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.entity.Employee;
import com.example.panpass.feiheapp.R;

/**
 * 店员详情: the clerk FragmentEmployee passed as params1, with this month's volumes.
 */
public class EmployeeActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_employee);
		initTitle("", "店员详情", null);
		// Employee is Serializable through FeiHe, which is what lets it travel as an intent extra.
		Employee e = (Employee) getIntent().getSerializableExtra("panpass.intent.params1");
		setText(R.id.tv_employee_name, "姓名：" + e.getRealName());
		setText(R.id.tv_employee_id, "工号：" + e.getEmployeeId());
		setText(R.id.tv_employee_mobile, "手机号码：" + e.getMobilePhone());
		setText(R.id.tv_employee_sales, "本月销量：" + e.getMonthSalesVolume());
		setText(R.id.tv_employee_exsales, "本月新客销量：" + e.getMonthExSalesVolume());
		setText(R.id.tv_employee_return, "本月退货量：" + e.getMonthReturnVolume());
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		// only the title bar's back arrow is clickable here, and BaseActivity.initTitle handles it
	}
}
