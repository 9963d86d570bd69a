/*
 * Each button starts StoreInActivity with its workstate and title and then finishes this screen;
 * back starts MainActivity fresh.
 */
package com.example.panpass.fragmain;

import android.content.Intent;
import android.view.View;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;

/**
 * 退货: 门店退货 (workstate "2") or 消费者退货 (workstate "5"), both in StoreInActivity, which comes
 * back here (JHfromwhere 2). MainActivity is not under this screen, so back restarts it.
 */
public class ReturnActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_return);
		String title = getIntent().getStringExtra("panpass.intent.params2");
		// The title falls back to "退货" when the caller passes none.
		initTitle("", title == null ? "退货" : title, null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_store_return).setOnClickListener(this);
		findViewById(R.id.btn_customer_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_store_return://门店退货
			startStoreIn("2", "门店退货");
			break;
		case R.id.btn_customer_return://消费者退货
			startStoreIn("5", "消费者退货");
			break;
		default:
			break;
		}
	}

	/**
	 * workstate goes in "panpass.intent.params4" and the title in "panpass.intent.params2".
	 * Because this screen finishes, nothing of it stays on the stack, so getting back here depends
	 * on the JHfromwhere 2 extra.
	 */
	private void startStoreIn(String workstate, String title) {
		Intent intent = new Intent(this, StoreInActivity.class);
		intent.putExtra("panpass.intent.params4", workstate);
		intent.putExtra("panpass.intent.params2", title);
		intent.putExtra("JHfromwhere", 2);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
