package com.ellaza.wzmd.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.view.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J1: the launcher opens MainActivity, whose home tab is filled from the backend. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHomeFilledFromBackend() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		final MainActivity main = next(splash, MainActivity.class);
		assertTrue(main.getIntent().getBooleanExtra(MainActivity.KEY_NEED_UPDATE, false));

		final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.contanierMain);
		assertTrue(home instanceof HomeFragment);
		final ListView list = (ListView) home.getView().findViewById(R.id.xlistview);
		waitFor("home filled", () -> texts(list).contains("文具用品"));
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("二手市场", "校园公告", "零食饮料")));
	}
}
