/*
 * Exercises the Hot tab from MainActivity's HotFragment through its detail, comment and edit
 * screens, checking both the rendered rows and the backend's tables and request log. Results
 * between screens are passed by hand: the request intent is peeked before next consumes it, then
 * handed back with receiveResult or returnResult. The mMain controller is kept so that
 * returnResult can pause and resume MainActivity around the result, and comment does the same for
 * a detail controller. Several steps depend on seed contents, such as six posts numbered up to
 * 4006 and seven comments on post 4001.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.EditHotActivity;
import com.ellaza.wzmd.app.activity.HotCommentActivity;
import com.ellaza.wzmd.app.activity.HotDetailActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.Pro2HotCateActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.view.HotFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** J16: the Hot tab: list, filters, load more; detail with praise, comments, images; publish with a photo. */
public class HotTest extends AppTestBase {

	/**
	 * The text of the post this test publishes, used to find it in the reloaded list and in its
	 * detail.
	 */
	private static final String MY_POST = "宿舍楼下的猫生了小猫";

	/**
	 * Set by hotTab or directly by a test; returnResult needs the controller, not only the
	 * activity, to pause and resume it.
	 */
	private ActivityController<MainActivity> mMain;

	/** The Hot tab of MainActivity, its first page shown. */
	private ListView hotTab() throws Exception {
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		// The message tab button shows HotFragment in contanierMain; idling the looper runs the
		// pending fragment transaction before the fragment is looked up.
		mMain.get().findViewById(R.id.Btn_tab_message).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		HotFragment hot = (HotFragment) mMain.get().getSupportFragmentManager().findFragmentById(R.id.contanierMain);
		final ListView list = (ListView) hot.getView().findViewById(R.id.xlistview);
		waitFor("hot list", () -> texts(list).contains("运动会报名开始了"));
		return list;
	}

	/** Starts what `from` started last and keeps its controller (for pause/resume around a result). */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Unlike next, this returns the controller so that a later returnResult can pause and
		// resume this screen.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Hands the finished activity's result back to the one that started it, as the system does. */
	private static void returnResult(ActivityController<?> to, Intent request, Activity finished) {
		// onActivityResult runs while the receiver is paused, and the resume afterwards lets the
		// screen react, for example by reloading its list.
		to.pause();
		shadowOf(to.get()).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		to.resume();
	}

	/** Long-presses a list row (attached to a parent, as a shown row is). */
	private static boolean longPress(ListView list, int pos) {
		View v = row(list, pos);
		new android.widget.FrameLayout(list.getContext()).addView(v);
		// True only when a long-click listener consumed the press; tests expect that only on the
		// logged-in user's own comment.
		return v.performLongClick();
	}

	/** Writes a comment from the detail's top row and hands the result back; waits until it is listed. */
	private static void comment(ActivityController<HotDetailActivity> detail, final ListView dl, final String text)
			throws Exception {
		// Row 1 is the post's top row after the header; its comment button starts
		// HotCommentActivity.
		row(dl, 1).findViewById(R.id.Btn_hot_comment).performClick();
		// Peeking leaves the intent queued for next to consume, while req is kept to deliver the
		// result against.
		Intent req = shadowOf(detail.get()).peekNextStartedActivity();
		final HotCommentActivity com = next(detail.get(), HotCommentActivity.class);
		((TextView) com.findViewById(R.id.Hot_comment)).setText(text);
		com.findViewById(R.id.Hot_pub).performClick();
		// Publishing is asynchronous, and the comment screen finishing marks that the backend
		// accepted it.
		waitFor("commented", com::isFinishing);
		returnResult(detail, req, com);
		waitFor("comment listed", () -> texts(dl).contains(text));
	}

	private static void loadMore(ListView list) {
		// The footer is the list's last adapter row; tapping its content area asks for the next
		// page.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
	}

	private static String dialogMsg() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_item_content)).getText()
				.toString();
	}

	@Test
	public void publishWithPhotoOpenPraiseCommentDeleteAndLoadMore() throws Exception {
		final ListView list = hotTab();
		MainActivity main = mMain.get();
		login(main, "1");
		// With a logged-in user, the right navigation button starts EditHotActivity for a new
		// post.
		main.findViewById(R.id.Nav_Btn_right).performClick();
		Intent pubReq = shadowOf(main).peekNextStartedActivity();
		final EditHotActivity edit = next(main, EditHotActivity.class);

		edit.findViewById(R.id.Btn_hot_cate).performClick();
		Intent cateReq = shadowOf(edit).peekNextStartedActivity();
		Pro2HotCateActivity cate = next(edit, Pro2HotCateActivity.class);
		final ListView cates = (ListView) cate.findViewById(R.id.listview);
		// The picker fills its three sub-categories asynchronously; row 1 is chosen, shown as
		// "失物招领" and stored as categoryId 1322.
		waitFor("categories", () -> cates.getAdapter().getCount() == 3);
		clickRow(cates, 1);
		shadowOf(edit).receiveResult(cateReq, shadowOf(cate).getResultCode(), shadowOf(cate).getResultIntent());
		assertEquals("失物招领", ((TextView) edit.findViewById(R.id.hot_cate)).getText().toString());

		edit.findViewById(R.id.Btn_camera).performClick();
		// Item 0 of the photo-source dialog chooses the album, which starts an ACTION_GET_CONTENT
		// request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(edit).peekNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File png = File.createTempFile("photo", ".png");
		// The base64 bytes are written to a .png temp file whose file Uri is returned as the
		// album's result.
		Files.write(png.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		final GridView photos = (GridView) edit.findViewById(R.id.gridview);
		// The photo is uploaded asynchronously; the grid shows it only after the upload finishes.
		waitFor("photo uploaded", () -> photos.getAdapter().getCount() == 1);
		// The expected URL is IMG_HOST plus "/upload/" plus the name the backend gave the first
		// uploaded file.
		String path = Backend.IMG_HOST + "/upload/" + Backend.db.getAsJsonArray("files").get(0).getAsJsonObject()
				.get("name").getAsString();

		((TextView) edit.findViewById(R.id.hot_comment_con)).setText(MY_POST);
		((TextView) edit.findViewById(R.id.hot_contactor)).setText("QQ 12345");
		edit.findViewById(R.id.hot_pub).performClick();
		waitFor("published", edit::isFinishing);
		assertEquals("发布成功", toast());
		// The seed's posts end at 4006, so the new post gets id 4007.
		JsonObject post = Backend.find("hotPosts", "id", 4007);
		assertEquals(1, post.get("uid").getAsInt());
		assertEquals(1322, post.get("categoryId").getAsInt());
		assertEquals(path, post.getAsJsonArray("items").get(0).getAsJsonObject().get("img").getAsString());

		// Handing the publish result back to MainActivity makes the Hot list reload, which puts
		// the new post in row 1.
		returnResult(mMain, pubReq, edit);
		waitFor("list reloaded", () -> texts(list).contains(MY_POST));
		clickRow(list, 1);
		ActivityController<HotDetailActivity> detailC = open(main, HotDetailActivity.class);
		final HotDetailActivity detail = detailC.get();
		final ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(dl).contains(MY_POST));
		assertTrue(texts(dl).contains("QQ 12345"));

		View top = row(dl, 1);
		top.findViewById(R.id.Btn_hot_praise).performClick();
		waitFor("praised", () -> "点赞成功".equals(toast()));
		// A new post starts at zero praise, so one tap shows "1" in the view and in the backend.
		assertEquals("1", ((TextView) top.findViewById(R.id.Hot_praise)).getText().toString());
		assertEquals(1, Backend.find("hotPosts", "id", 4007).get("praise").getAsInt());

		comment(detailC, dl, "好可爱");
		assertEquals(1, Backend.where("hotComments", "pid", 4007).size());

		// Row 2 is the first comment after the top row; as the user's own comment it accepts a
		// long-press, and confirming the dialog deletes it.
		assertTrue(longPress(dl, 2));
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		waitFor("deleted", () -> "删除成功".equals(toast()));
		assertFalse(texts(dl).contains("好可爱"));
		assertEquals(0, Backend.where("hotComments", "pid", 4007).size());

		// post 4001 is on the list's second page; its comments span two pages
		loadMore(list);
		waitFor("list page 2", () -> texts(list).contains("图书馆三楼新开了自习室"));
		// After the second page loads, row 7 is post 4001, whose seven comments span two pages.
		clickRow(list, 7);
		ActivityController<HotDetailActivity> firstC = open(main, HotDetailActivity.class);
		final HotDetailActivity first = firstC.get();
		final ListView fl = (ListView) first.findViewById(R.id.xlistview);
		waitFor("comments page 1", () -> texts(fl).contains("评论三"));
		// Only the first comment page has loaded, so this older comment is still missing.
		assertFalse(texts(fl).contains("评论二"));
		loadMore(fl);
		waitFor("comments page 2", () -> texts(fl).contains("评论一"));
		List<String> shown = texts(fl);
		for (String c : new String[] { "评论一", "评论二", "评论三", "评论四", "评论五", "评论六", "评论七" }) {
			// Each comment must appear exactly once, so a load-more that repeated rows fails here.
			assertEquals(c, 1, Collections.frequency(shown, c));
		}
		// The latest request must be the second comment page, logged with pageIndex=1.
		String last = Backend.LOG.get(Backend.LOG.size() - 1);
		assertTrue(last, last.startsWith("product_voiceCommentList") && last.contains("pageIndex=1"));

		// a comment written after load more reloads page 0 in place of the list
		comment(firstC, fl, "我也去过");
		shown = texts(fl);
		// The new comment reloads page 0 in place of the list; exact counts of one fail if the
		// reload appended rows instead of replacing them.
		for (String c : new String[] { "我也去过", "评论四", "评论五", "评论六", "评论七" }) {
			assertEquals(c, 1, Collections.frequency(shown, c));
		}

		// The post's image grid sits in row 1; tapping image 0 opens the gallery, which labels it
		// "1/1".
		GridView imgs = (GridView) row(fl, 1).findViewById(R.id.Hot_grid);
		imgs.getAdapter().getView(0, null, imgs).findViewById(R.id.ImageView_hot).performClick();
		ScrollImgActivity gallery = next(first, ScrollImgActivity.class);
		assertTrue(texts(gallery.getWindow().getDecorView()).contains("1/1"));
	}

	@Test
	public void aFailedLoadStillEndsTheRefresh() throws Exception {
		// A bare number appended to the posts table makes the list load fail; the header's time
		// text being set shows that the refresh still ended.
		Backend.table("hotPosts").add(new JsonPrimitive(1));
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		mMain.get().findViewById(R.id.Btn_tab_message).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final View tab = ((HotFragment) mMain.get().getSupportFragmentManager().findFragmentById(R.id.contanierMain)).getView();
		waitFor("list refresh ended", () -> ((TextView) tab.findViewById(R.id.xlistview_header_time)).length() > 0);

		// The same trick on the comments table must also end the detail's refresh and show the
		// network-error toast.
		Backend.table("hotComments").add(new JsonPrimitive(1));
		Intent intent = new Intent().putExtra(HotDetailActivity.KEY_CATE_ID, 4001);
		final HotDetailActivity detail = Robolectric.buildActivity(HotDetailActivity.class, intent).setup().get();
		waitFor("detail refresh ended", () -> ((TextView) detail.findViewById(R.id.xlistview_header_time)).length() > 0);
		assertEquals("抱歉，访问网络异常，请检查网络连接！", toast());
	}

	@Test
	public void subCategoryAndSortFilterTheList() throws Exception {
		final ListView list = hotTab();
		MainActivity main = mMain.get();
		main.findViewById(R.id.Btn_cate).performClick();
		final ListView cates = (ListView) main.findViewById(R.id.ListView_cate);
		// The sub-category list fills asynchronously with four rows; row 2 filters the list to two
		// posts and leaves out the seed's first post.
		waitFor("sub-categories", () -> cates.getAdapter().getCount() == 4);
		clickRow(cates, 2);
		waitFor("filtered", () -> !texts(list).contains("运动会报名开始了")
				&& texts(list).containsAll(java.util.Arrays.asList("食堂捡到一张校园卡", "丢了一把蓝色雨伞")));

		main.findViewById(R.id.Btn_sort).performClick();
		ListView sorts = (ListView) main.findViewById(R.id.ListView_sort);
		clickRow(sorts, 3);
		// Sort row 3 is sent as sortType=3, and the header shows "点赞最多".
		waitFor("sorted by praise", () -> Backend.LOG.get(Backend.LOG.size() - 1).contains("sortType=3"));
		waitFor("sorted", () -> texts(list).indexOf("丢了一把蓝色雨伞") < texts(list).indexOf("食堂捡到一张校园卡"));
		assertEquals("点赞最多", ((TextView) main.findViewById(R.id.TextView_sort)).getText().toString());
		// Sorting keeps the sub-category filter chosen before it in the request.
		assertTrue(Backend.LOG.get(Backend.LOG.size() - 1).contains("categoryId=1322"));
	}

	@Test
	public void editAndCommentChecksShowTheirOwnMessages() throws Exception {
		Intent intent = new Intent().putExtra(EditHotActivity.KEY_CATE_ID, 132);
		EditHotActivity edit = Robolectric.buildActivity(EditHotActivity.class, intent).setup().get();
		login(edit, "1");
		edit.findViewById(R.id.hot_pub).performClick();
		// Checks run in order: category first, so with no category chosen the empty content is not
		// yet reported.
		assertEquals("请选择分类！", dialogMsg());
		Intent picked = new Intent().putExtra(EditHotActivity.KEY_SUBCATE_ID, 1321)
				.putExtra(EditHotActivity.KEY_SUBCATE_NAME, "校园新鲜事");
		edit.findViewById(R.id.Btn_hot_cate).performClick();
		// The started request is answered directly with a chosen sub-category, without running the
		// picker screen.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, picked);
		edit.findViewById(R.id.hot_pub).performClick();
		assertEquals("请输入详细介绍！", dialogMsg());

		intent = new Intent().putExtra(HotCommentActivity.KEY_CATE_ID, 4001);
		HotCommentActivity com = Robolectric.buildActivity(HotCommentActivity.class, intent).setup().get();
		com.findViewById(R.id.Hot_pub).performClick();
		assertEquals("请输入评论内容！", dialogMsg());
		// None of the refused checks sent a publish or comment request to the backend.
		assertFalse(Backend.LOG.toString().contains("voiceRelease") || Backend.LOG.toString().contains("voiceAppraise"));
	}

	@Test
	public void praiseOnceOthersCommentsKeptAndLoggedOutGoesToLogin() throws Exception {
		Intent intent = new Intent().putExtra(HotDetailActivity.KEY_CATE_ID, 4001);
		HotDetailActivity detail = Robolectric.buildActivity(HotDetailActivity.class, intent).setup().get();
		final ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(dl).contains("评论七"));
		// The uid is cleared only after the detail has loaded, so the long-press and praise run
		// logged out.
		MyApp.uid = null;
		assertFalse(longPress(dl, 2));
		row(dl, 1).findViewById(R.id.Btn_hot_praise).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		login(detail, "1");
		final View top = row(dl, 1);
		top.findViewById(R.id.Btn_hot_praise).performClick();
		// A single praise raises the shown count to 6; the second tap is refused, and the count
		// stays at 6.
		waitFor("praised", () -> "6".equals(((TextView) top.findViewById(R.id.Hot_praise)).getText().toString()));
		top.findViewById(R.id.Btn_hot_praise).performClick();
		waitFor("refused", () -> "您已经赞过了".equals(toast()));
		assertEquals("6", ((TextView) row(dl, 1).findViewById(R.id.Hot_praise)).getText().toString());

		// Logged in as user 1, the long-press on this comment is still refused, and all seven
		// comments of post 4001 remain.
		assertFalse(longPress(dl, 2));
		assertEquals(7, Backend.where("hotComments", "pid", 4001).size());
	}

	@Test
	public void editFillsFromBackendAndSavesOnlyOwnPost() throws Exception {
		// KEY_ACTION 1 with KEY_PUB_ID opens an existing post for editing, and its fields are
		// filled from the backend.
		Intent intent = new Intent().putExtra(EditHotActivity.KEY_ACTION, 1).putExtra(EditHotActivity.KEY_PUB_ID, 4006)
				.putExtra(EditHotActivity.KEY_CATE_ID, 132);
		EditHotActivity edit = Robolectric.buildActivity(EditHotActivity.class, intent).setup().get();
		login(edit, "1");
		final TextView con = (TextView) edit.findViewById(R.id.hot_comment_con);
		waitFor("filled", () -> "周末操场有露天电影。".equals(con.getText().toString()));
		assertEquals("校园新鲜事", ((TextView) edit.findViewById(R.id.hot_cate)).getText().toString());
		con.setText("周末操场有露天电影，改到周六。");
		edit.findViewById(R.id.hot_pub).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals("修改成功", toast());
		JsonObject post = Backend.find("hotPosts", "id", 4006);
		assertEquals("周末操场有露天电影，改到周六。", post.get("content").getAsString());
		// The table still holds six posts, so saving updated post 4006 rather than adding a new
		// one.
		assertEquals(6, Backend.table("hotPosts").size());

		// The same intent is reused for post 4001, which the refusal shows is not the logged-in
		// user's post; the screen stays open after the refusal.
		intent.putExtra(EditHotActivity.KEY_PUB_ID, 4001);
		final EditHotActivity other = Robolectric.buildActivity(EditHotActivity.class, intent).setup().get();
		final TextView con2 = (TextView) other.findViewById(R.id.hot_comment_con);
		waitFor("filled", () -> con2.getText().length() > 0);
		other.findViewById(R.id.hot_pub).performClick();
		waitFor("refused", () -> "只能修改自己的发布".equals(toast()));
		assertFalse(other.isFinishing());
	}
}
