/*
 * Drives the enterprise and notice screens end to end, opening each either from the home grid
 * through homeCate or directly with open, then running the main looper until the backend's replies
 * are rendered. Assertions read both what the screens show, through texts, and what the backend
 * stored in its tables or recorded in its request log. Favourite steps depend on login setting the
 * uid before the tap, and on the per-test reset so that table sizes start from the seed.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.EnterPriseCateActivity;
import com.ellaza.wzmd.app.activity.EnterPriseDetailActivity;
import com.ellaza.wzmd.app.activity.EnterpriseListActivity;
import com.ellaza.wzmd.app.activity.NoticeDetailActivity;
import com.ellaza.wzmd.app.activity.NoticeListActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** J17 enterprises, J18 notices, J28 the shop's call button. */
public class EntTest extends AppTestBase {

	/**
	 * Skips the home grid by passing the two extras that the list and detail screens read: the id
	 * under KEY_CATE_ID and the navigation title.
	 */
	private static <T extends Activity> T open(Class<T> c, int cateId, String title) {
		Intent intent = new Intent().putExtra("KEY_CATE_ID", cateId).putExtra("KEY_NAV_TITLE", title);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Taps banner image i of the list's banner row (row 1, after the XListView header). */
	private static void clickBanner(ListView list, int i) {
		// Row 1 holds the banner because XListView puts its header at row 0; callers wait for two
		// banners first, so any other count fails here before a click.
		ImgRollView roll = (ImgRollView) list.getAdapter().getView(1, null, list);
		assertEquals(2, roll.getAdapter().getCount());
		((View) roll.getAdapter().instantiateItem(roll, i)).performClick();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.xlistview);
	}

	/**
	 * The favourites row whose pid matches, or whatever Backend.find returns when none does; tests
	 * read its inid, uid and ti fields.
	 */
	private static JsonObject favourite(int pid) {
		return Backend.find("favourites", "pid", pid);
	}

	private static int favIcon(Activity a) {
		// ImageView has no getter for its resource id, so the icon is identified by the drawable
		// resource it was created from, R.drawable.collect or R.drawable.uncollect.
		return shadowOf(((ImageView) a.findViewById(R.id.Nav_Btn_right_1)).getDrawable()).getCreatedFromResId();
	}

	/** Confirms the latest ConfirmDialog after checking its message; answers the dial intent it started. */
	private static Intent confirmCall(Activity a, String msg) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The message is checked before confirming, so a dialog left over from an earlier step
		// cannot be confirmed by mistake.
		assertEquals(msg, ((TextView) dlg.findViewById(R.id.TextView_item_content)).getText().toString());
		dlg.findViewById(R.id.Btn_submit).performClick();
		assertFalse(dlg.isShowing());
		// The intent the confirm button started, or null if it started none; callers check that it
		// is ACTION_DIAL with a tel: URI.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void j17EnterprisesBannerShopsDetailImagesFavourite() throws Exception {
		// Home-grid position 3, counted from zero in the seed order 129 130 131 133 134 158, is
		// category 133; the null uid means browsing starts logged out.
		EnterpriseListActivity home = homeCate(null, 3, EnterpriseListActivity.class).setup().get();
		final ListView homeList = list(home);
		waitFor("sub-categories", () -> texts(homeList).contains("生活服务"));
		assertTrue(texts(homeList).containsAll(java.util.Arrays.asList("餐饮美食", "打印复印")));
		// The banner arrives through a request separate from the sub-categories, so it gets its
		// own wait.
		waitFor("banner", () -> ((ImgRollView) homeList.getAdapter().getView(1, null, homeList)).getAdapter()
				.getCount() == 2);
		clickBanner(homeList, 1);
		Intent banner = shadowOf(home).getNextStartedActivity();
		assertEquals(5003, banner.getIntExtra(EnterPriseDetailActivity.KEY_CATE_ID, 0));
		assertEquals("快印图文", banner.getStringExtra(EnterPriseDetailActivity.KEY_NAV_TITLE));

		// List rows are header, banner, then the sub-category grid at row 2; tapping grid item 0
		// opens that sub-category's shops.
		AdapterView<?> grid = (AdapterView<?>) homeList.getAdapter().getView(2, null, homeList);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		EnterPriseCateActivity cate = next(home, EnterPriseCateActivity.class);
		final ListView shops = list(cate);
		waitFor("shops", () -> texts(shops).contains("麦香面包坊"));
		assertTrue(texts(shops).contains("湘味小厨"));
		// The shop list is filtered to the tapped sub-category; this shop belongs to 1332, where
		// the call test finds it.
		assertFalse(texts(shops).contains("快印图文"));
		shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, shops.getAdapter().getItemId(1));

		final EnterPriseDetailActivity detail = next(cate, EnterPriseDetailActivity.class);
		final ListView d = list(detail);
		waitFor("detail", () -> texts(d).contains("学府路12号"));
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("湘味小厨", "正宗湘菜，学生凭证九折", "0571-88880001")));
		assertEquals("0571-88880001", ((TextView) detail.findViewById(R.id.contactPhone)).getText().toString());
		// The user is still logged out here, so the icon must show the uncollected state.
		assertEquals(R.drawable.uncollect, favIcon(detail));

		// Row 3 of the detail list is its image grid; tapping item 1 opens the gallery at the
		// second image, which it labels "2/2".
		AdapterView<?> imgs = (AdapterView<?>) d.getAdapter().getView(3, null, d);
		assertEquals(2, imgs.getAdapter().getCount());
		imgs.performItemClick(imgs.getAdapter().getView(1, null, imgs), 1, 1);
		ScrollImgActivity gallery = next(detail, ScrollImgActivity.class);
		assertTrue(texts(gallery.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("湘味小厨", "2/2")));

		// Logging in only after the detail has loaded works because the favourite tap reads the
		// uid at the moment of the tap.
		login(detail, "1");
		detail.findViewById(R.id.Nav_Btn_right_1).performClick();
		waitFor("favourite saved", () -> "恭喜您，收藏成功！".equals(toast()));
		// The stored inid is 133, the category reached through home-grid position 3 at the start
		// of this test.
		assertEquals(133, favourite(5001).get("inid").getAsInt());
		assertEquals("1", favourite(5001).get("uid").getAsString());
		assertEquals(R.drawable.collect, favIcon(detail));
	}

	@Test
	public void j28ShopCallButtonsDialTheShopsNumber() throws Exception {
		EnterPriseCateActivity cate = open(EnterPriseCateActivity.class, 1332, "打印复印");
		final ListView shops = list(cate);
		waitFor("shops", () -> texts(shops).contains("快印图文"));
		// Only the phone button inside row 1 (the first shop after the header) is tapped, not the
		// row itself, so no detail screen starts.
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.enterprise_item_phone).performClick();
		// The expected message has two spaces before the number and must match exactly.
		Intent dial = confirmCall(cate, "呼叫  0571-88880003？");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880003", dial.getDataString());

		final EnterPriseDetailActivity detail = open(EnterPriseDetailActivity.class, 5004, "商户详情");
		waitFor("detail", () -> texts(list(detail)).contains("校园洗衣房"));
		detail.findViewById(R.id.Btn_call).performClick();
		dial = confirmCall(detail, "呼叫  0571-88880004？");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880004", dial.getDataString());
	}

	@Test
	public void j18NoticesBannerListLoadMorePageFavourite() throws Exception {
		// Home-grid position 5 is category 158 in the seed order, which opens the notice list.
		NoticeListActivity notices = homeCate(null, 5, NoticeListActivity.class).setup().get();
		final ListView list = list(notices);
		waitFor("first page", () -> texts(list).contains("奖学金评定公示"));
		assertTrue(texts(list).contains("期末考试安排通知"));
		// This notice appears only on the second page, so its absence shows that just one page has
		// loaded so far.
		assertFalse(texts(list).contains("寒假离校须知"));
		waitFor("banner", () -> ((ImgRollView) list.getAdapter().getView(1, null, list)).getAdapter().getCount() == 2);
		clickBanner(list, 1);
		assertEquals(6002, shadowOf(notices).getNextStartedActivity().getIntExtra(NoticeDetailActivity.KEY_CATE_ID, 0));

		// The footer is the last adapter row; tapping its content area asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("second page", () -> texts(list).contains("寒假离校须知"));
		// Page indexes start at zero, so the second page is logged as pageIndex=1.
		assertTrue(Backend.LOG.contains("product_bulletinList {pageIndex=1}"));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// rows: header, banner, 6 notices, footer
		assertEquals(9, list.getAdapter().getCount());

		list.getAdapter().getView(2, null, list).performClick();
		NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
		final WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.webview_con)).getChildAt(0);
		// Row 2 was the first notice, 6001; the detail shows it by loading that notice's page URL
		// into the WebView.
		waitFor("page loaded", () -> "http://api.app.example/page/notice6001".equals(shadowOf(web).getLastLoadedUrl()));

		login(detail, "1");
		detail.findViewById(R.id.Nav_Btn_right_1).performClick();
		waitFor("favourite saved", () -> "恭喜您，收藏成功！".equals(toast()));
		// 158 is the notice category from home-grid position 5, and ti holds the notice title.
		assertEquals(158, favourite(6001).get("inid").getAsInt());
		assertEquals("期末考试安排通知", favourite(6001).get("ti").getAsString());
	}

	@Test
	public void noticeListFailingEndsItsFirstLoad() throws Exception {
		// Appends a bare number rather than an object to the notices table; the test then expects
		// both the banner load and the list load to fail, one toast each.
		Backend.table("notices").add(new com.google.gson.JsonPrimitive(1));
		NoticeListActivity notices = open(NoticeListActivity.class, 158, "校园公告");
		final ListView list = list(notices);
		waitFor("banner and list failed", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("抱歉，访问网络异常，请检查网络连接！", toast());
		// Read by reflection because the list exposes no getter; if a failed load left it true,
		// the first pull-to-refresh would never end.
		assertFalse((Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));
	}

	@Test
	public void favouritesNeedLoginAndAreKeptOnce() throws Exception {
		EnterPriseDetailActivity shop = open(EnterPriseDetailActivity.class, 5002, "商户详情");
		// With no login made in this test, the favourite tap opens UserLoginActivity and nothing
		// reaches the favourites table.
		shop.findViewById(R.id.Nav_Btn_right_1).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(0, Backend.table("favourites").size());

		final NoticeDetailActivity first = open(NoticeDetailActivity.class, 6003, "详情");
		login(first, "1");
		// Waiting for the icon means the notice's state has arrived before the tap.
		waitFor("notice", () -> favIcon(first) == R.drawable.uncollect);
		first.findViewById(R.id.Nav_Btn_right_1).performClick();
		waitFor("saved", () -> "恭喜您，收藏成功！".equals(toast()));

		final NoticeDetailActivity again = open(NoticeDetailActivity.class, 6003, "详情");
		// A fresh screen for the same notice must read the stored favourite and show it as
		// collected; a second tap is refused and the table keeps a single row for pid 6003.
		waitFor("collected shown", () -> favIcon(again) == R.drawable.collect);
		again.findViewById(R.id.Nav_Btn_right_1).performClick();
		waitFor("refused", () -> "您已经收藏过了".equals(toast()));
		assertEquals(1, Backend.where("favourites", "pid", 6003).size());
	}
}
