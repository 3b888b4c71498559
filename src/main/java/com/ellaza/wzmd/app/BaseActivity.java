/*
 * Shared base for screens with a common navigation bar. initNav sets the title and wires up to two
 * right-hand image buttons to rightNavBtnBack and the left button to leftNavBtnBack, which are
 * hooks a subclass can override. The class also ends pull-to-refresh list states, shows a login
 * prompt dialog and hides the soft keyboard. initNav and setNavTitle look views up by id, so they
 * must run after setContentView with a layout that holds the nav views.
 */
package com.ellaza.wzmd.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.util.DateTimeUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.ellaza.wzmd.app.widget.xlistview.XListView2;

public class BaseActivity extends Activity {

	/**
	 * A resource id of 0 hides that button; INVISIBLE rather than GONE keeps its space, so the
	 * title does not shift. Clicks report index 0 for the first right button and 1 for the second.
	 */
	protected void initNav(String title, int rightResId1, int rightResId2) {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);

		ImageView rBtn1 = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		if (rightResId1 != 0) {
			rBtn1.setVisibility(View.VISIBLE);
			rBtn1.setImageResource(rightResId1);
			rBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rightNavBtnBack(0);
				}
			});
		} else {
			rBtn1.setVisibility(View.INVISIBLE);
		}

		ImageView rBtn2 = (ImageView) findViewById(R.id.Nav_Btn_right_2);
		if (rightResId2 != 0) {
			rBtn2.setVisibility(View.VISIBLE);
			rBtn2.setImageResource(rightResId2);
			rBtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rightNavBtnBack(1);
				}
			});
		} else {
			rBtn2.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.Nav_Btn_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						leftNavBtnBack();
					}
				});
	}

	protected void setNavTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.Nav_title);
		titleTxt.setText(title);
	}

	/**
	 * Does nothing by default, so a screen that shows right buttons must override this to react to
	 * the index.
	 */
	protected void rightNavBtnBack(int which) {
	}

	/**
	 * The default left-button action closes the current screen.
	 */
	protected void leftNavBtnBack() {
		finish();
	}

	protected void reLogin(Context context) {
		new AlertDialog.Builder(context).setTitle("提醒")
				.setMessage("抱歉，您还没有登录！")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * State 1 calls stopRefresh, 0 calls updateBack, and any other value, for example 2 or -1,
	 * calls stopLoadMore. Only states 1 and 0 stamp the current time as the refresh time.
	 */
	public void onComplete(XListView listview, int state) {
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

	/**
	 * Uses the same state mapping as onComplete, applied to XListView2.
	 */
	public void onComplete2(XListView2 listview, int state) {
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

	/**
	 * Takes the window token from the given field, so the EditText must be attached to a window
	 * for the call to apply.
	 */
	protected void collapseSoftInputMethod(EditText inputText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}
}
