/*
 * Fills two text views once: the app name from resources, and "版本号：v" followed by the version name
 * VersionUtil returns for this context.
 */
package com.example.panpass.owner;

import android.view.View;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.VersionUtil;

/**
 * 关于我们: the app's name and version.
 */
public class AboutWeActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_aboutwe);
		initTitle("", "关于我们", null);
		((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_about_version)).setText("版本号：v" + VersionUtil.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// only the title bar's back arrow is clickable here, and BaseActivity.initTitle handles it
	}
}
