/*
 * Robolectric tests for the user's own screens: favourites, own posts, feedback, the about page,
 * and the refusals given without login. Tests seed Backend tables or create data through the app's
 * detail and edit screens, open the user screen as a given user through userRow, and assert on the
 * rows shown and on the backend tables and log. Favourite and post deletion share one flow: enter
 * edit mode, select, tap delete, and confirm the dialog checked by confirmDelete. The local titles
 * helper reads adapter views, not items, so it works for any row layout that has
 * TextView_item_title.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.ContactActivity;
import com.ellaza.wzmd.app.activity.EditPluralizeActivity;
import com.ellaza.wzmd.app.activity.EnterPriseDetailActivity;
import com.ellaza.wzmd.app.activity.FeedbackActivity;
import com.ellaza.wzmd.app.activity.MyFavActivity;
import com.ellaza.wzmd.app.activity.MyPubActivity;
import com.ellaza.wzmd.app.activity.NoticeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeCateActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeSalaryActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** J19 my favourites, J20 my posts, J24 feedback, J25 about us. */
public class MineTest extends AppTestBase {

	private static <T extends Activity> T start(Class<T> c, String key, int id) {
		// setup() runs the full lifecycle, so the screen has already sent its first load when this
		// returns.
		return Robolectric.buildActivity(c, new Intent().putExtra(key, id).putExtra("KEY_NAV_TITLE", "详情")).setup().get();
	}

	/** Favourites the item on its detail screen. */
	private static void collect(Class<? extends Activity> c, String key, final int id) throws Exception {
		// Logs in as user 1 before tapping favourite, because a tap without login opens the login
		// screen instead of saving.
		Activity d = start(c, key, id);
		login(d, "1");
		d.findViewById(R.id.Nav_Btn_right_1).performClick();
		// Backend.find matches on pid alone, so this relies on no other favourites row having the
		// same pid.
		waitFor("favourite " + id, () -> Backend.find("favourites", "pid", id) != null);
	}

	private static List<String> titles(ListView l) {
		List<String> out = new ArrayList<String>();
		// Starts at 1 and stops before the last position to skip the header and footer; rows
		// without a title view are left out, and an empty list gives an empty result.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++) {
			TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.TextView_item_title);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Taps favourite row pos and starts the detail screen it asks for, checking the item id it passes. */
	private static <T extends Activity> T open(MyFavActivity fav, ListView l, int pos, Class<T> c, String key, int id) {
		// Uses a fresh view and the adapter's own item id, so the click reaches the activity's
		// listener the same way a tap would.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		T d = next(fav, c);
		// Checks that the detail screen got the item's id under the key that screen reads.
		assertEquals(id, d.getIntent().getIntExtra(key, 0));
		return d;
	}

	private static void confirmDelete() {
		// The latest dialog must be the delete confirmation; its submit button sends the delete.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗？", ((TextView) dlg.findViewById(R.id.TextView_item_content)).getText().toString());
		dlg.findViewById(R.id.Btn_submit).performClick();
	}

	@Test
	public void j19FavouritesListedOpenedAndDeleted() throws Exception {
		// Seeds eight favourites, pids 1002 to 1009, with collectID = pid - 1001 (1 to 8). Only
		// pid 1009 goes to user 2, so user 1 gets seven here plus four collected below, 11 in all,
		// one more than the first page of 10 shows.
		for (int pid = 1002; pid <= 1009; pid++) {
			// Title and content are copied from the product row so the list shows real product
			// text.
			JsonObject p = Backend.find("products", "id", pid);
			Backend.table("favourites").add(Backend.obj("collectID", pid - 1001, "uid", pid == 1009 ? "2" : "1", "pid", pid,
					"inid", 129, "ti", p.get("ti"), "con", p.get("content"), "dt", "2026-01-01 10:00"));
		}
		// Four kinds of favourite, each saved through its own detail screen; the list shows them
		// newest first, so 3001 lands at position 1 and 1001 at position 4.
		collect(Pro2ShopDetailActivity.class, "KEY_PRO_ID", 1001);
		collect(EnterPriseDetailActivity.class, "KEY_CATE_ID", 5001);
		collect(NoticeDetailActivity.class, "KEY_CATE_ID", 6001);
		collect(Pro2PluralizeDetailActivity.class, "KEY_PRO_ID", 3001);

		final MyFavActivity fav = userRow("1", R.id.View_store, MyFavActivity.class).setup().get();
		final ListView list = (ListView) fav.findViewById(R.id.xlistview);
		waitFor("page 1", () -> titles(list).size() == 10);
		assertEquals(Arrays.asList("初中数学家教", "期末考试安排通知", "湘味小厨", "晨光中性笔12支装", "矿泉水24瓶"), titles(list).subList(0, 5));
		assertTrue(texts(list).containsAll(Arrays.asList("正宗湘菜，学生凭证九折", "2026-01-01 10:00")));
		// Position 11 is the footer, after the header and ten rows; clicking it loads page 2.
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("page 2", () -> titles(list).size() == 11);
		assertEquals("A5笔记本5本装", titles(list).get(10));
		assertFalse(titles(list).contains("USB充电线"));
		// The second-page request carries pgnm=1.
		assertTrue(Backend.LOG.toString().contains("pgnm=1"));

		// Positions 1 to 4 open four different detail screens, each checked for the id it
		// receives.
		final ListView job = (ListView) open(fav, list, 1, Pro2PluralizeDetailActivity.class, "KEY_PRO_ID", 3001).findViewById(R.id.xlistview);
		waitFor("job", () -> texts(job).contains("启明教育"));
		NoticeDetailActivity notice = open(fav, list, 2, NoticeDetailActivity.class, "KEY_CATE_ID", 6001);
		final WebView web = (WebView) ((ViewGroup) notice.findViewById(R.id.webview_con)).getChildAt(0);
		waitFor("notice", () -> "http://api.app.example/page/notice6001".equals(shadowOf(web).getLastLoadedUrl()));
		final ListView shop = (ListView) open(fav, list, 3, EnterPriseDetailActivity.class, "KEY_CATE_ID", 5001).findViewById(R.id.xlistview);
		waitFor("shop", () -> texts(shop).contains("学府路12号"));
		final ListView pro = (ListView) open(fav, list, 4, Pro2ShopDetailActivity.class, "KEY_PRO_ID", 1001).findViewById(R.id.xlistview);
		waitFor("product", () -> texts(pro).contains("12.5元"));

		TextView edit = (TextView) fav.findViewById(R.id.Nav_Btn_right);
		assertEquals("编辑", edit.getText().toString());
		// Edit mode changes the label to 完成 and shows the delete/select-all bar.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.container_btn).getVisibility());
		// In edit mode, tapping row 3 (湘味小厨, id 5001) selects it instead of opening a screen.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 2);
		assertNull(shadowOf(fav).getNextStartedActivity());
		fav.findViewById(R.id.Btn_del).performClick();
		confirmDelete();
		waitFor("one deleted", () -> !titles(list).contains("湘味小厨"));
		assertEquals("删除成功", toast());
		assertNull(Backend.find("favourites", "pid", 5001));
		// 11 favourites minus the deleted one leaves 10, all shown on one page.
		assertEquals(10, titles(list).size());

		TextView all = (TextView) fav.findViewById(R.id.Btn_all_sel);
		// Select all switches its own label to 取消全选, and the delete below removes every row of
		// user 1.
		all.performClick();
		assertEquals("取消全选", all.getText().toString());
		fav.findViewById(R.id.Btn_del).performClick();
		confirmDelete();
		waitFor("all deleted", () -> texts(list).contains("暂无数据"));
		assertEquals(0, Backend.where("favourites", "uid", "1").size());
		// Only user 2's favourite is left, so the delete was limited to the logged-in user.
		assertEquals(1, Backend.table("favourites").size());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		// After leaving edit mode, tapping the first position of the now empty list opens nothing.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertNull(shadowOf(fav).getNextStartedActivity());
	}

	@Test
	public void j20PostListedOpenedEditedAndDeleted() throws Exception {
		// Opens the post form for category 131 to create a post that the list below must show.
		EditPluralizeActivity pub = Robolectric.buildActivity(EditPluralizeActivity.class, new Intent().putExtra("KEY_ID", 131))
				.setup().get();
		login(pub, "1");
		// ids and values are parallel arrays: the field at index i gets values[i].
		int[] ids = { R.id.EditText_title, R.id.EditText_company, R.id.EditText_Request, R.id.EditText_con,
				R.id.EditText_contactor, R.id.EditText_phone };
		String[] values = { "家教急聘", "新东方", "认真负责", "一对一辅导", "刘老师", "13700000000" };
		for (int i = 0; i < ids.length; i++) {
			((TextView) pub.findViewById(ids[i])).setText(values[i]);
		}
		// Category and salary are chosen on their own picker screens, not typed.
		pick(pub, R.id.Btn_row_cate, Pro2PluralizeCateActivity.class, "家教辅导");
		pick(pub, R.id.Btn_row_salary, Pro2PluralizeSalaryActivity.class, "200元/天以上");
		pub.findViewById(R.id.Btn_pub).performClick();
		// The form finishes only after the backend accepts the post.
		waitFor("published", pub::isFinishing);

		ActivityController<MyPubActivity> c = userRow("1", R.id.View_my_pub, MyPubActivity.class).setup();
		MyPubActivity mine = c.get();
		final ListView list = (ListView) mine.findViewById(R.id.xlistview);
		// The new post is listed before the user's existing one.
		waitFor("my posts", () -> titles(list).equals(Arrays.asList("家教急聘", "周末有露天电影")));
		// The type label 兼职招聘 and a view count of 0 appear on the fresh row.
		assertTrue(texts(list).containsAll(Arrays.asList("兼职招聘", "0")));

		list.getAdapter().getView(1, null, list).performClick();
		Pro2PluralizeDetailActivity detail = next(mine, Pro2PluralizeDetailActivity.class);
		final ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(dl).containsAll(Arrays.asList("家教急聘", "新东方", "一对一辅导")));

		// The more button must be tapped before the row's edit button can be used.
		list.getAdapter().getView(1, null, list).findViewById(R.id.Btn_item_more).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.Btn_item_edit).performClick();
		final EditPluralizeActivity ed = next(mine, EditPluralizeActivity.class);
		final TextView title = (TextView) ed.findViewById(R.id.EditText_title);
		// The edit screen fills its fields from the backend, so the wait is for the loaded title.
		waitFor("edit filled", () -> "家教急聘".equals(title.getText().toString()));
		assertEquals("家教辅导", ((TextView) ed.findViewById(R.id.TextView_cate)).getText().toString());
		title.setText("家教急聘（周末）");
		ed.findViewById(R.id.Btn_pub).performClick();
		waitFor("edited", ed::isFinishing);
		// Pausing and resuming makes the list load again, which picks up the edited title.
		c.pause().resume();
		waitFor("edit listed", () -> titles(list).equals(Arrays.asList("家教急聘（周末）", "周末有露天电影")));
		// The view count has risen from 0 to 2 since the post was first listed.
		assertEquals("2", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.TextView_item_lr)).getText().toString());

		// Nav_Btn_right enters edit mode, so the row tap that follows selects rather than opens.
		mine.findViewById(R.id.Nav_Btn_right).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		mine.findViewById(R.id.Btn_del).performClick();
		confirmDelete();
		waitFor("deleted", () -> titles(list).equals(Arrays.asList("周末有露天电影")));
		assertEquals("删除成功", toast());
		// The post's backend row (id 3012) is gone and the partJobs table holds 11 rows.
		assertNull(Backend.find("partJobs", "id", 3012));
		assertEquals(11, Backend.table("partJobs").size());

		// a second-hand row shows the views its detail counts
		MyPubActivity theirs = userRow("21", R.id.View_my_pub, MyPubActivity.class).setup().get();
		final ListView l21 = (ListView) theirs.findViewById(R.id.xlistview);
		waitFor("their posts", () -> titles(l21).contains("高等数学教材（上下册）"));
		// + 1 turns a titles index into an adapter position, since titles skips the header at 0.
		int pos = titles(l21).indexOf("高等数学教材（上下册）") + 1;
		assertEquals("9", ((TextView) l21.getAdapter().getView(pos, null, l21).findViewById(R.id.TextView_item_lr)).getText().toString());
	}

	@Test
	public void j24FeedbackStoredEmptyTextAlerted() throws Exception {
		final FeedbackActivity fb = userRow("1", R.id.View_feedback, FeedbackActivity.class).setup().get();
		// Submitting empty text shows an alert dialog and sends no baseData_feedback request.
		fb.findViewById(R.id.feedback_pub).performClick();
		assertEquals("请输入您宝贵的意见",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_item_content)).getText().toString());
		assertFalse(Backend.LOG.toString().contains("baseData_feedback"));
		((TextView) fb.findViewById(R.id.feedback_txt)).setText("希望增加夜间配送");
		fb.findViewById(R.id.feedback_pub).performClick();
		waitFor("sent", fb::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
		JsonObject f = Backend.table("feedback").get(0).getAsJsonObject();
		// The stored feedback carries the logged-in uid 1 and the typed text.
		assertEquals("1 希望增加夜间配送", f.get("uid").getAsInt() + " " + f.get("content").getAsString());
	}

	@Test
	public void j25AboutPageLoaded() throws Exception {
		ContactActivity us = userRow("1", R.id.View_about, ContactActivity.class).setup().get();
		// The about screen opens with its title and loads its page into the webView.
		assertEquals("关于我们", ((TextView) us.findViewById(R.id.Nav_title)).getText().toString());
		final WebView web = (WebView) us.findViewById(R.id.webView);
		waitFor("about page", () -> "http://api.app.example/page/about".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void withoutLoginNothingIsListedOrStored() throws Exception {
		// No login here, so both screens must refuse.
		final FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) fb.findViewById(R.id.feedback_txt)).setText("建议");
		fb.findViewById(R.id.feedback_pub).performClick();
		waitFor("feedback refused", () -> "请先登录".equals(toast()));
		assertFalse(fb.isFinishing());
		assertEquals(0, Backend.table("feedback").size());

		MyPubActivity pub = Robolectric.buildActivity(MyPubActivity.class).setup().get();
		// Two toasts in total: one from the refused feedback and one from the posts screen.
		waitFor("posts refused", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("请先登录", toast());
		// The posts list shows its empty marker because nothing was loaded.
		assertTrue(texts(pub.findViewById(R.id.xlistview)).contains("暂无数据"));
	}
}
