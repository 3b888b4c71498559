/*
 * Robolectric tests for the mall screens, run against the Backend fake that the tests seed and
 * whose request log they read. The tests follow four routes: the home tab's category grid and ad
 * roller, the product list's sort, filter and load-more controls, the product detail's favourite,
 * comments, gallery and buy actions, and the Employ tab. Each test builds a screen, then waits
 * with waitFor until the backend's reply shows in the views. Next, started and row pick up the
 * screen or row that a tap opened. Assertions check both the views and what Backend stored or
 * logged.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.MainWebDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2CommentActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopListActivity;
import com.ellaza.wzmd.app.activity.ProductOrderActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.view.EmployFragment;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The mall: home routes (J4), product list (J9), product detail (J10), Employ tab (J13). */
public class MallTest extends AppTestBase {

	/**
	 * Set by home() and used by later started/next calls, so any test that reads it must call
	 * home() first.
	 */
	private MainActivity main;

	/** The home tab's list, once the backend's categories are shown. */
	private ListView home() throws Exception {
		// setup() runs the full create/start/resume lifecycle, so the home list's first request is
		// already sent when this returns.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.xlistview);
		// Both category names must appear, because either one alone could come from a partial
		// bind; waiting for both means the whole reply is shown.
		waitFor("home", () -> texts(list).contains("文具用品") && texts(list).contains("校园商城"));
		return list;
	}

	/**
	 * Keeps only ProductBean items, so header, footer and any non-product rows are skipped, and
	 * adapter order is kept; an empty adapter gives an empty list.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ProductBean) {
				out.add(((ProductBean) list.getAdapter().getItem(i)).getTi());
			}
		}
		return out;
	}

	/** Whether the app called that endpoint with these params ("k=v"). */
	private static boolean asked(String call, String... params) {
		// A log line counts only if it starts with the endpoint name and a space, and every param
		// sits between "{" or a space and "," or "}". For example "pageIndex=1" matches
		// "{pageIndex=1, typeId=129}" but not "pageIndex=10". With no params, any line for that
		// call counts.
		for (String l : Backend.LOG) {
			boolean all = l.startsWith(call + " ");
			for (String p : params) {
				// Pattern.quote makes "=" and any other characters in the param match literally;
				// &= keeps the flag false once one param is missing.
				all &= l.matches(".*[{ ]" + java.util.regex.Pattern.quote(p) + "[,}].*");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static Intent started(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start;
		// if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void homeRoutesOpenTheirScreens() throws Exception {
		ListView list = home();
		// Row 2 is the category grid; its first cell opens the list for category 129 titled 校园商城.
		clickRow((AdapterView<?>) row(list, 2), 0);
		Intent cate = started(main, Pro2ShopListActivity.class);
		assertEquals(129, cate.getIntExtra("KEY_CATE_ID", 0));
		assertEquals("校园商城", cate.getStringExtra("KEY_NAV_TITLE"));

		// Row 4, cell 1 opens the recommended list, whose title comes from the tapped entry and
		// whose filter button is hidden.
		clickRow((AdapterView<?>) row(list, 4), 1);
		final Pro2ShopListActivity tj = next(main, Pro2ShopListActivity.class);
		final ListView pros = (ListView) tj.findViewById(R.id.xlistview);
		waitFor("recommended products", () -> titles(pros).size() > 0);
		assertEquals(Arrays.asList("坚果礼盒", "矿泉水24瓶"), titles(pros));
		assertEquals(View.GONE, tj.findViewById(R.id.Btn_Choice).getVisibility());
		assertEquals("零食饮料", ((TextView) tj.findViewById(R.id.Nav_title)).getText().toString());

		// Row 1 is the ad roller; instantiateItem builds the page for an index so its click can be
		// tested without swiping. Page 0 opens product 1001, page 1 opens a web page, and page 2
		// opens the product detail of its linked product.
		ImgRollView ads = (ImgRollView) row(list, 1);
		((View) ads.getAdapter().instantiateItem(ads, 0)).performClick();
		assertEquals(1001, started(main, Pro2ShopDetailActivity.class).getIntExtra("KEY_PRO_ID", 0));
		((View) ads.getAdapter().instantiateItem(ads, 1)).performClick();
		MainWebDetailActivity web = next(main, MainWebDetailActivity.class);
		// The page's WebView is the first child of the webview_con container, not a view with its
		// own id.
		WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_con)).getChildAt(0);
		assertEquals("http://api.app.example/page/singer", shadowOf(page).getLastLoadedUrl());
		((View) ads.getAdapter().instantiateItem(ads, 2)).performClick();
		final Pro2ShopDetailActivity ad = next(main, Pro2ShopDetailActivity.class);
		waitFor("ad's product", () -> texts(ad.findViewById(R.id.xlistview)).contains("荧光笔6色套装"));
	}

	@Test
	public void homeLoadsMoreRecommendedAndOpensAdLinksWithOneScheme() throws Exception {
		// The loop adds eight rows (推荐4 to 推荐11) under type 129, so the recommended rows fill more
		// than one page.
		for (int i = 4; i <= 11; i++) { // 11 recommended: the backend's pages hold 10
			Backend.table("hotCategories").add(Backend.obj("typeId", 129, "categoryId", 1290 + i, "categoryTitle", "推荐" + i));
		}
		// Ad "a" has a link with no scheme and ad "b" has an https link; both are type "2" web
		// ads, checked below to open as http and unchanged https.
		Backend.table("ads").add(Backend.obj("inid", 0, "ti", "a", "type", "2", "lnk", "api.app.example/page/a", "adverType", "1"));
		Backend.table("ads").add(Backend.obj("inid", 0, "ti", "b", "type", "2", "lnk", "https://api.app.example/page/b", "adverType", "1"));
		final ListView list = home();
		ListAdapter a = list.getAdapter();
		// The adapter's last position is the footer; clicking its content asks for the next page.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		// Both the pageIndex=1 request and the last title must be seen, so the second page really
		// came from a new request.
		waitFor("second page", () -> asked("product_headHotList", "pageIndex=1") && texts(list).contains("推荐11"));
		assertTrue(texts(list).containsAll(Arrays.asList("文具用品", "推荐10", "推荐11")));
		// A fresh footer view is hidden once no more pages remain.
		assertEquals(View.GONE, a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).getVisibility());

		ImgRollView ads = (ImgRollView) row(list, 1);
		for (String url : new String[] { "http://api.app.example/page/a", "https://api.app.example/page/b" }) {
			((View) ads.getAdapter().instantiateItem(ads, url.startsWith("https") ? 4 : 3)).performClick();
			MainWebDetailActivity web = next(main, MainWebDetailActivity.class);
			assertEquals(url, shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webview_con)).getChildAt(0)).getLastLoadedUrl());
		}
	}

	@Test
	public void listFiltersSortsLoadsMoreAndOpensDetail() throws Exception {
		clickRow((AdapterView<?>) row(home(), 2), 0);
		final Pro2ShopListActivity act = next(main, Pro2ShopListActivity.class);
		final ListView list = (ListView) act.findViewById(R.id.xlistview);
		waitFor("first page", () -> titles(list).size() == 5);
		// The first request carries the default sort 0 and page 0.
		assertTrue(asked("product_list", "pageIndex=0", "typeId=129", "sortType=0"));

		act.findViewById(R.id.Btn_sort).performClick();
		// Sort option 1 is 价格最低; picking it reloads the list, which then includes USB充电线.
		clickRow((ListView) act.findViewById(R.id.ListView_sort), 1);
		waitFor("sorted by price", () -> titles(list).contains("USB充电线"));
		assertEquals("价格最低", ((TextView) act.findViewById(R.id.TextView_sort)).getText().toString());

		act.findViewById(R.id.Btn_cate).performClick();
		final ListView cates = (ListView) act.findViewById(R.id.ListView_cate);
		// The sub-category list loads separately; its four entries start with 全部.
		waitFor("sub-categories", () -> cates.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("全部", "文具用品", "零食饮料", "数码配件"), texts(cates));
		// Row 1 (文具用品) filters the list; its categoryId 1291 shows up in the load-more request
		// below.
		clickRow(cates, 1);
		waitFor("filtered", () -> !titles(list).contains("USB充电线") && titles(list).size() == 5);
		assertEquals(Arrays.asList("A4文件夹10个", "荧光笔6色套装", "晨光中性笔12支装", "A5笔记本5本装", "科学计算器"),
				titles(list));

		ListAdapter a = list.getAdapter();
		// This load-more adds one product (5 to 6), and the next assertions check that sort and
		// filter are kept and that the footer then hides.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("second page", () -> titles(list).size() == 6);
		assertEquals("双肩学生书包", titles(list).get(5));
		assertTrue(asked("product_list", "pageIndex=1", "typeId=129", "sortType=1", "categoryId=1291"));
		assertEquals(View.GONE, a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).getVisibility());

		// Position 1 opens A4文件夹10个, the first product title, so position 0 is not a product row.
		clickRow(list, 1);
		final Pro2ShopDetailActivity detail = next(act, Pro2ShopDetailActivity.class);
		waitFor("detail", () -> texts(detail.findViewById(R.id.xlistview)).contains("A4文件夹10个"));
	}

	@Test
	public void detailFavouriteCommentsImagesAndBuy() throws Exception {
		// Same extras as the home route's category tap, so the list opens as if reached from home.
		Intent home = new Intent().putExtra("KEY_CATE_ID", 129).putExtra("KEY_NAV_TITLE", "校园商城");
		Pro2ShopListActivity act = Robolectric.buildActivity(Pro2ShopListActivity.class,
				home.setClass(RuntimeEnvironment.getApplication(), Pro2ShopListActivity.class)).setup().get();
		final ListView pros = (ListView) act.findViewById(R.id.xlistview);
		waitFor("list", () -> titles(pros).size() > 0);
		clickRow(pros, 1);
		final Pro2ShopDetailActivity detail = next(act, Pro2ShopDetailActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(list).contains("晨光中性笔12支装"));
		assertTrue(texts(list).containsAll(Arrays.asList("12.5元", "120 人购买", "3人评价", "4.5分")));

		View fav = detail.findViewById(R.id.Nav_Btn_right_1);
		// Without login, the first favourite tap opens the login screen instead of saving.
		fav.performClick();
		started(detail, UserLoginActivity.class);
		login(detail, "1");
		fav.performClick();
		waitFor("saved", () -> "恭喜您，收藏成功！".equals(toast()));
		// One tap after login stores exactly one favourites row for product 1001.
		assertEquals(1, Backend.where("favourites", "pid", 1001).size());
		fav.performClick();
		// A repeat tap is answered 您已经收藏过了 and adds no second row.
		waitFor("already", () -> "您已经收藏过了".equals(toast()));
		assertEquals(1, Backend.where("favourites", "pid", 1001).size());

		// Row 4 of the detail list opens the comments screen.
		row(list, 4).performClick();
		Pro2CommentActivity comments = next(detail, Pro2CommentActivity.class);
		final View cl = comments.findViewById(R.id.xlistview);
		waitFor("comments", () -> texts(cl).contains("送货很快"));
		assertTrue(texts(cl).containsAll(Arrays.asList("小明", "写起来很顺滑，下次还买", "阿杰", "2026-09-05 18:45")));

		ImgRollView imgs = (ImgRollView) row(list, 1);
		((View) imgs.getAdapter().instantiateItem(imgs, 1)).performClick();
		ScrollImgActivity gallery = next(detail, ScrollImgActivity.class);
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString());
		assertEquals("晨光中性笔12支装", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.vp_imgs)).getCurrentItem());

		detail.findViewById(R.id.Btn_buy).performClick();
		// Buy opens a dialog; its submit starts the order form with the product name, the product
		// id under KEY_CATE_ID and the price.
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		Intent order = started(detail, ProductOrderActivity.class);
		assertEquals("晨光中性笔12支装", order.getStringExtra("KEY_NAME"));
		assertEquals(1001, order.getIntExtra("KEY_CATE_ID", 0));
		// A delta of 0 requires the float price to match exactly.
		assertEquals(12.5f, order.getFloatExtra("KEY_DPRI", 0), 0);
	}

	@Test
	public void employTabListsRecruitingProductsAndOpensOne() throws Exception {
		home();
		main.findViewById(R.id.Btn_tab_found).performClick();
		// Fragment commits run later, so the wait needs both the EmployFragment in the container
		// and its view to exist before the list is looked up.
		waitFor("employ tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.contanierMain) instanceof EmployFragment
				&& main.getSupportFragmentManager().findFragmentById(R.id.contanierMain).getView() != null);
		final ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.contanierMain).getView()
				.findViewById(R.id.xlistview);
		waitFor("deliveries", () -> texts(list).contains("校园快递配送员"));
		assertTrue(texts(list).containsAll(Arrays.asList("80元/天", "食堂外卖配送员", "15元/小时")));
		// An ordinary shop product must not appear among the recruiting items.
		assertFalse(texts(list).contains("晨光中性笔12支装"));

		// Row 2 is 食堂外卖配送员, as the detail it opens shows.
		row(list, 2).performClick();
		final Pro2ShopDetailActivity detail = next(main, Pro2ShopDetailActivity.class);
		waitFor("detail", () -> texts(detail.findViewById(R.id.xlistview)).contains("食堂外卖配送员"));
	}

	@Test
	public void productWithoutCommentsShowsNoScoreAndEmptyComments() throws Exception {
		// Product 1002 has no comments, so the counts read zero and the comment list stays empty.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Pro2ShopDetailActivity.class).putExtra("KEY_PRO_ID", 1002);
		Pro2ShopDetailActivity detail = Robolectric.buildActivity(Pro2ShopDetailActivity.class, i).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(list).contains("A5笔记本5本装"));
		assertTrue(texts(list).containsAll(Arrays.asList("0人评价", "0.0分")));
		row(list, 4).performClick();
		Pro2CommentActivity comments = next(detail, Pro2CommentActivity.class);
		final View cl = comments.findViewById(R.id.xlistview);
		// The pull header's 下拉刷新 text shows the comment reply was handled even though it holds no
		// rows.
		waitFor("reply handled", () -> texts(cl).contains("下拉刷新"));
		assertTrue(asked("product_proCommentList", "pid=1002", "pageIndex=0"));
		assertTrue(texts(cl).contains("暂无数据"));
	}
}
