package com.tornerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tornerio.common.BaseFragement;

import java.util.List;

/**
 * ViewPager的Fragment适配器，页面顺序即列表顺序
 */
public class MyPageAdapter extends FragmentPagerAdapter {
	private ViewPager viewPager;
	private List<BaseFragement> fragements;

	public MyPageAdapter(FragmentManager fm, ViewPager viewPager, List<BaseFragement> fragements) {
		super(fm);
		this.viewPager = viewPager;
		this.fragements = fragements;
	}

	@Override
	public Fragment getItem(int position) {
		return fragements.get(position);
	}

	@Override
	public int getCount() {
		return fragements == null ? 0 : fragements.size();
	}
}
