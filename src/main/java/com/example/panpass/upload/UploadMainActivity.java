/*
 * Hosts the five offline-upload list fragments in a pager with their tabs. Both the back key and
 * the back icon go to goMain, which restarts MainActivity and then finishes this screen.
 */
package com.example.panpass.upload;

import android.content.Intent;
import android.view.View;

import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.select.SelectMainActivity;

/**
 * 离线上传：门店进货、门店退货、门店销售、消费者退货、门店盘点五个离线列表。
 * 打开本页时主页已关闭，所以返回时重新打开主页。
 */
public class UploadMainActivity extends SelectMainActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_uploadmain);
		initTitle(null, "离线上传", null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// Tab ids and fragments are passed in the same order, five of each.
		initPages(R.id.vp_upload, new int[] { R.id.tab_upload_in, R.id.tab_upload_re, R.id.tab_upload_sal,
				R.id.tab_upload_salren, R.id.tab_upload_sto }, new StoreInFragment(), new StroeReFragment(),
				new StoreSalFragment(), new StoreSalRenFragment(), new StoreStoFragment());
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
		// Every other click goes to SelectMainActivity's handler.
		super.onClick(v);
	}
}
