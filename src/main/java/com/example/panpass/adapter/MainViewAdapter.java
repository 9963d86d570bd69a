/*
 * Supplies a ViewPager with the caller's fragment list, page i being element i. The list is held
 * by reference, so the page count follows its current size. FragmentPagerAdapter calls getItem
 * only for pages it has not yet created.
 */
package com.example.panpass.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的适配器，第 i 页是列表中的第 i 个 Fragment。
 */
public class MainViewAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> list;

	public MainViewAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
