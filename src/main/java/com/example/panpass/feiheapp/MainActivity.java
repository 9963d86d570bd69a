/*
 * Main screen showing three fragments in a ViewPager, kept in step with a three-button RadioGroup
 * in both directions. initView injects the annotated views, enables the push agent, builds the
 * pages through findView and creates the handler used by the double-press Back exit. reflash
 * rebuilds the pages from scratch.
 */
package com.example.panpass.feiheapp;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.panpass.adapter.MainViewAdapter;
import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.BaseFragment;
import com.example.panpass.employee.FragmentEmployee;
import com.example.panpass.fragmain.FragementMain;
import com.example.panpass.owner.FragmentMine;
import com.example.panpass.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

/**MainActivity 主页
 */
@ContentView(R.layout.ac_main)
public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private ViewPager viewPager;// 用来放置界面切换
	/**
	 * The list order is the page order and must match the radioButton array built in findView.
	 */
	private ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();// 将要分页显示的View装入数组中
	public int currentFragmentIndex = 0;// 当前fragment的index

    /**
     * Clears the list first, because findView adds three new fragments and would otherwise leave
     * six; it also installs a new adapter and listeners.
     */
    public void reflash(){
		list.clear();
		currentFragmentIndex = 0;
		this.findView();
	}

	@ViewInject(R.id.radio_group)
	private RadioGroup rg;// 3个按钮的RadioGroup
	private RadioButton[] radioButton;// 3个radiobutton
	@ViewInject(R.id.door_manager_radio_btn)
	private RadioButton door_manager_radio_btn;
	@ViewInject(R.id.clerk_manager_radio_btn)
	private RadioButton clerk_manager_radio_btn;
	@ViewInject(R.id.my_center_radio_btn)
	private RadioButton my_center_radio_btn;
	private PushAgent mPushAgent;
	private LoadingDialog mLdDialog = null;
	private void findView(){
		 list.add(new FragementMain());
		 list.add(new FragmentEmployee());
		 list.add(new FragmentMine());

		MainViewAdapter adapter = new MainViewAdapter(getSupportFragmentManager(), list);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);// 为viewpager设置适配器
		viewPager.setCurrentItem(currentFragmentIndex);// 设置当前的页面
		// Index i in this array matches page i in list, which both listeners below depend on.
		radioButton = new RadioButton[] { door_manager_radio_btn, clerk_manager_radio_btn, my_center_radio_btn };
		
		// Radio to page: finds the index of the checked button's id and shows that page.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				for (int i = 0; i < radioButton.length; i++) {
					if (radioButton[i].getId() == arg1) {
						viewPager.setCurrentItem(i);// 设置当前的页面
					}
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			/**
			 * arg0:当前页面，及你点击滑动的页面 arg1：当前页面偏移的百分比 arg2：当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page to radio: checking the button fires the group listener, which selects the
				// page already showing.
				radioButton[arg0].setChecked(true);// 当滑动结束时，也滑动到这一页时，要把相应的按钮变成不一样的颜色
			}

		});
	}


	@Override
	public void onClick(View v) {// 所有点击事件在这里处理
		switch (v.getId()) {// 根据不同ID 分开处理事件
		default:
			break;
		}
		// Every click resets the pager to currentFragmentIndex.
		viewPager.setCurrentItem(currentFragmentIndex);

	}

	/**
	 * True during the two seconds after the first Back press.
	 */
	private boolean mTag = false;

	/**
	 * A first Back shows a toast and arms mTag; a second Back within 2000 ms finishes. For
	 * example, presses at 0 s and 1.5 s exit, while a press at 2.5 s shows the toast again. Other
	 * keys go to the superclass, and Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTag) {
				finish();
			} else {
				Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
				mTag = true;
				handler.postDelayed(new Runnable() {// 提示消失（2秒）后，需重新按两次才退出
					public void run() {
						mTag = false;
					}
				}, 2000);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void initView() {
		// Must come before findView, because rg and the radio buttons are injected fields and
		// would be null without it.
		ViewUtils.inject(this);

		 mPushAgent = PushAgent.getInstance(this);
		 mPushAgent.enable();
		// The registration id returned here is not stored.
		UmengRegistrar.getRegistrationId(this);

		findView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

	}



	@Override
	protected void onPause() {
		super.onPause();
	}

}
