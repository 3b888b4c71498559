/*
 * Shows the splash layout, waits two seconds, then opens the main screen with
 * MainActivity.KEY_NEED_UPDATE set to true.
 */
package com.ellaza.wzmd.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.constants.AppIntent;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = AppIntent.getMainActivity(SplashActivity.this);
				intent.putExtra(MainActivity.KEY_NEED_UPDATE, true);
				startActivity(intent);
				// finish() takes the splash off the back stack, so Back from the main screen does
				// not come here again.
				finish();
			}
		}, 2000);
	}
}
