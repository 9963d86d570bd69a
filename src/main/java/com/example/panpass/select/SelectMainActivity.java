package com.example.panpass.select;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.panpass.adapter.MainViewAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.feiheapp.R;

import java.util.ArrayList;

/**
 * 业务查询：进货单、退货单、销售单、新客信息四页，每页自带标题栏（返回键关闭本页）。
 */
public class SelectMainActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView[] tabs;
	private ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_selectmain);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_select_in),
				(TextView) findViewById(R.id.tab_select_ret),
				(TextView) findViewById(R.id.tab_select_sales),
				(TextView) findViewById(R.id.tab_select_newmember) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		list.add(new FragmentSelectIn());
		list.add(new FragmentSelectRet());
		list.add(new FragmentSelectSales());
		list.add(new FragmentSelectNewMember());
		viewPager = (ViewPager) findViewById(R.id.vp_select);
		viewPager.setAdapter(new MainViewAdapter(getSupportFragmentManager(), list));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		markTab(0);
	}

	// 当前页的标签蓝色，其余灰色
	private void markTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				viewPager.setCurrentItem(i);
			}
		}
	}
}
