/*
 * Account management screen with two entries: the user_manage row opens UserInfoActivity and the
 * alter_pwd row opens UserAlterActivity. The activity itself is the click listener for both rows.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;

/**
 * 账户管理
 */
public class UserManageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		initNav(getResources().getString(R.string.user_manage), 0, 0);
		findViewById(R.id.user_manage).setOnClickListener(this);
		findViewById(R.id.alter_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two rows registered in onCreate send clicks here, so any other id falls through
		// and does nothing.
		switch (v.getId()) {
		case R.id.user_manage:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case R.id.alter_pwd:
			startActivity(new Intent(this, UserAlterActivity.class));
			break;
		}
	}
}
