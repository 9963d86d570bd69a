/*
 * Lists the stores saved in preferences. On a tap it copies the chosen store, the saved session,
 * the user name and the mobile into GVariables, then opens MainActivity and finishes.
 */
package com.example.panpass.feiheapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;

/**
 * 门店列表: the stores Login saved (liststor names, liststorList ids); choosing one sets the
 * store, clerk and session in GVariables and opens MainActivity.
 */
public class StoreActivity extends BaseActivity {

	private SharedPreferences sp;
	private String[] names;// 门店名称
	private String[] ids;// 门店ID

	@Override
	protected void initView() {
		setContentView(R.layout.activity_store);
		initTitle("", "选择门店", null);
		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String stores = sp.getString("liststor", "");
		// Splitting an empty string on "," would give one blank entry, so an empty "liststor"
		// yields no rows instead.
		names = stores.length() == 0 ? new String[0] : stores.split(",");
		// ids is read at the same position as names, so both preferences must list the stores in
		// the same order.
		ids = sp.getString("liststorList", "").split(",");
		ListView lv = (ListView) findViewById(R.id.lv_store);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseStore(position);
			}
		});
	}

	private void chooseStore(int position) {
		GVariables g = GVariables.getInstance();
		g.mStoreId = ids[position];
		g.setAgencyId(names[position]);
		String sessionId = sp.getString("SessionId", "");
		// An empty saved SessionId leaves whatever session GVariables already holds.
		if (!TextUtils.isEmpty(sessionId)) {
			g.setSessionId(sessionId);
		}
		g.setUserSN(sp.getString("UserName", ""));
		g.setCustomerMobile(sp.getString("Mobile", ""));
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		// no view here is given this listener: the list uses its item listener
	}
}
