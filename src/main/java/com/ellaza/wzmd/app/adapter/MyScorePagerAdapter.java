/*
 * Serves ViewPager pages straight from a fixed Fragment array, so the page count is the array
 * length and page i is always element i.
 */
package com.ellaza.wzmd.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyScorePagerAdapter extends FragmentPagerAdapter {
	private Fragment[] mData;

	public MyScorePagerAdapter(Fragment[] data, FragmentManager fm) {
		super(fm);
		mData = data;
	}

	@Override
	public Fragment getItem(int position) {
		return mData[position];
	}

	@Override
	public int getCount() {
		return mData.length;
	}

}
