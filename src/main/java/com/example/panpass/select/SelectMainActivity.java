/*
 * Hosts four query pages in a ViewPager with a tab row above. initPages ties tab i to page i, so
 * the tab ids and the fragments must be listed in the same order.
 */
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
import java.util.Arrays;

/**
 * 业务查询：进货单、退货单、销售单、新客信息四页，每页自带标题栏（返回键关闭本页）。
 */
public class SelectMainActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView[] tabs;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_selectmain);
		initPages(R.id.vp_select, new int[] { R.id.tab_select_in, R.id.tab_select_ret, R.id.tab_select_sales,
				R.id.tab_select_newmember }, new FragmentSelectIn(), new FragmentSelectRet(),
				new FragmentSelectSales(), new FragmentSelectNewMember());
	}

	/** 标签栏 + 分页：点标签或滑动切换，当前页的标签蓝色。 */
	protected void initPages(int pagerId, int[] tabIds, BaseFragment... pages) {
		tabs = new TextView[tabIds.length];
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = (TextView) findViewById(tabIds[i]);
			tabs[i].setOnClickListener(this);
		}
		viewPager = (ViewPager) findViewById(pagerId);
		viewPager.setAdapter(new MainViewAdapter(getSupportFragmentManager(),
				new ArrayList<BaseFragment>(Arrays.asList(pages))));
		// The listener keeps the colours right after swipes as well as tab taps.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// The first page is not reported through onPageSelected, so tab 0 is coloured here.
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
			// Tabs are matched by identity against the clicked view. When the page changes,
			// setCurrentItem triggers onPageSelected, which recolours the tabs.
			if (v == tabs[i]) {
				viewPager.setCurrentItem(i);
			}
		}
	}
}
