/*
 * Presents two score-related fragments in a ViewPager under the title "在线充值", with two TextView
 * indicators kept in step with the pager. A tap on an indicator moves the pager, and a swipe moves
 * the highlight. Both paths update the shared preBtnIndex. The indicators are set up before the
 * pager, so btns already exists when any page callback reads it.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.MyScorePagerAdapter;
import com.ellaza.wzmd.app.charge.MyScoreFragment;
import com.ellaza.wzmd.app.charge.ScoreListFragment;

public class MyChargeActivity extends FragmentActivity {
	
	private ViewPager viewPager;
	private Class<?>[] fragments;
	private MyScorePagerAdapter mAdapter;
	
	// indicator bind..
	private TextView[] btns;
	/**
	 * Index of the highlighted indicator; it starts at 0 to match the pager's first page.
	 */
	private int preBtnIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		
		initNav("在线充值", 0, 0);
		
		initIndicatorBtns();
		try {
			initFragments();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	private void initFragments() throws InstantiationException,IllegalAccessException {
		// Position in this array matches the indicator index, so Btn_tab_1 maps to page 0. Each
		// class needs an accessible no-argument constructor for newInstance.
		fragments = new Class[] { MyScoreFragment.class, ScoreListFragment.class };
		Fragment[] mData = new Fragment[fragments.length];
		for (int i = 0; i < fragments.length; i++) {
			mData[i] = (Fragment) fragments[i].newInstance();
		}

		mAdapter = new MyScorePagerAdapter(mData,
				getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Also fires after setCurrentItem from a tap; by then preBtnIndex already equals
				// pos, so the same button is deselected and reselected and nothing changes.
				btns[preBtnIndex].setSelected(false);
				btns[pos].setSelected(true);
				preBtnIndex = pos;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initIndicatorBtns() {
		btns = new TextView[2];
		btns[0] = (TextView)findViewById(R.id.Btn_tab_1);
		btns[1] = (TextView)findViewById(R.id.Btn_tab_2);
		
		for (int i = 0; i < btns.length; i++) {
			final int index = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected indicator is ignored; otherwise the highlight moves
					// first and then the pager follows.
					if (index != preBtnIndex) {
						btns[preBtnIndex].setSelected(false);
						btns[index].setSelected(true);
						viewPager.setCurrentItem(index);
						preBtnIndex = index;
					}
				}
			});
		}
		// Starts with the first indicator highlighted, in line with page 0.
		btns[0].setSelected(true);
		btns[1].setSelected(false);
	}
	
	/**
	 * Sets the title and hides both right-hand icons whatever values are passed in; the left
	 * button closes the activity.
	 */
	protected void initNav(String title, int rightResId1, int rightResId2) {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);

		ImageView rBtn1 = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		rBtn1.setVisibility(View.INVISIBLE);

		ImageView rBtn2 = (ImageView) findViewById(R.id.Nav_Btn_right_2);
		rBtn2.setVisibility(View.INVISIBLE);
		// 返回键
		View lBtn = findViewById(R.id.Nav_Btn_left);
		lBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
}
