package com.example.panpass.upload;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.panpass.adapter.MainViewAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;

import java.util.ArrayList;

/**
 * 离线上传：门店进货、门店退货、门店销售、消费者退货、门店盘点五个离线列表。
 * 打开本页时主页已关闭，所以返回时重新打开主页。
 */
public class UploadMainActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView[] tabs;
	private ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_uploadmain);
		initTitle(null, "离线上传", null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_upload_in),
				(TextView) findViewById(R.id.tab_upload_re),
				(TextView) findViewById(R.id.tab_upload_sal),
				(TextView) findViewById(R.id.tab_upload_salren),
				(TextView) findViewById(R.id.tab_upload_sto) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		list.add(new StoreInFragment());
		list.add(new StroeReFragment());
		list.add(new StoreSalFragment());
		list.add(new StoreSalRenFragment());
		list.add(new StoreStoFragment());
		viewPager = (ViewPager) findViewById(R.id.vp_upload);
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

	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		goMain();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			goMain();
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				viewPager.setCurrentItem(i);
			}
		}
	}
}
