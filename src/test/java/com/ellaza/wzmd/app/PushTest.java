package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.NoticeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.receiver.JPushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J27: a notification opened leads through MainActivity to its item's detail screen, or to the splash. */
public class PushTest extends AppTestBase {

	private static Intent open(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		if (extra != null) {
			opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		new JPushReceiver().onReceive(app, opened);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationShowsItsItem() throws Exception {
		Intent toMain = open("{\"proId\":1001,\"type\":129}");
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		final Pro2ShopDetailActivity product = next(main, Pro2ShopDetailActivity.class);
		waitFor("product shown", () -> texts(product.getWindow().getDecorView()).contains("晨光中性笔12支装"));

		main = Robolectric.buildActivity(MainActivity.class, open("{\"proId\":6002,\"type\":158}")).setup().get();
		final NoticeDetailActivity notice = next(main, NoticeDetailActivity.class);
		final WebView web = (WebView) ((LinearLayout) notice.findViewById(R.id.webview_con)).getChildAt(0);
		waitFor("notice page", () -> "http://api.app.example/page/notice6002".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void openedWithoutExtrasStartsSplash() {
		Intent intent = open(null);
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
