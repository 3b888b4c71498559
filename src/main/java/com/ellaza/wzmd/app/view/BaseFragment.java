/*
 * Base class for the app's fragments. It fills in a navigation bar inside the fragment's own view
 * and ends XListView refresh or load animations. initNav and setNavTitle read views through
 * getView(), so they only work after onCreateView has returned a view.
 */
package com.ellaza.wzmd.app.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.util.DateTimeUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;

public class BaseFragment extends Fragment {

	protected void initNav(String title, boolean ignoreIcon, int res1, int res2) {
		TextView titleTxt = (TextView) getView()
				.findViewById(R.id.Nav_title);
		titleTxt.setText(title);
		ImageView rBtn = (ImageView) getView().findViewById(
				R.id.Nav_Btn_right_1);
		// A resource id of 0 hides the button with INVISIBLE, so it keeps its space in the bar. A
		// non-zero id shows the button and routes its clicks to rightNavBtnBack(0).
		if (res1 != 0) {
			rBtn.setVisibility(View.VISIBLE);
			rBtn.setImageResource(res1);
			rBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightNavBtnBack(0);
				}
			});
		} else {
			rBtn.setVisibility(View.INVISIBLE);
		}
		
		rBtn = (ImageView) getView().findViewById(R.id.Nav_Btn_right_2);
		if (res2 != 0) {
			rBtn.setVisibility(View.VISIBLE);
			rBtn.setImageResource(res2);
			rBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightNavBtnBack(1);
				}
			});
		} else {
			rBtn.setVisibility(View.INVISIBLE);
		}
		
		// When false, the icon keeps whatever visibility the layout gave it.
		if (ignoreIcon) {
			getView().findViewById(
					R.id.Nav_icon).setVisibility(View.GONE);
		}
	}

	protected void setNavTitle(String title) {
		TextView titleTxt = (TextView) getView()
				.findViewById(R.id.Nav_title);
		titleTxt.setText(title);
	}

	/**
	 * Hook for the two right buttons: 0 means the first button and 1 the second. It does nothing
	 * unless a subclass overrides it.
	 */
	protected void rightNavBtnBack(int which) {

	}

	public void onComplete(XListView listview, int state) {
		// State 1 ends a pull-to-refresh and state 0 ends a first load through updateBack; both
		// stamp the current time. Any other value ends a load-more without touching the refresh
		// time.
		if (state == 1) {
			listview.stopRefresh();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else if (state == 0) {
			listview.updateBack();
			listview.setRefreshTime(DateTimeUtil.getCurrentTime());
		} else {
			listview.stopLoadMore();
		}
	}
}
