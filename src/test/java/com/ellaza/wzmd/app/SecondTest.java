package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.EditSecondActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondCateActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondListActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.bean.ProductBean;
import com.ellaza.wzmd.app.widget.imgrollview.ImgRollView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** J14 second-hand market (list, detail, publish with photo, edit) and J28 (its call button). */
public class SecondTest extends AppTestBase {

	@Test
	public void publishWithPhotoThenFindOpenAndEditIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, "1");
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.contanierMain);
		final ListView homeList = (ListView) home.getView().findViewById(R.id.xlistview);
		waitFor("home categories", () -> texts(homeList).contains("二手市场"));
		((GridView) homeList.getAdapter().getView(2, null, homeList)).performItemClick(null, 1, 1);
		Pro2SecondListActivity list = next(main, Pro2SecondListActivity.class);
		final ListView xl = (ListView) list.findViewById(R.id.xlistview);
		waitFor("list", () -> titles(xl).size() == 5);

		list.findViewById(R.id.Nav_Btn_right_1).performClick();
		EditSecondActivity edit = next(list, EditSecondActivity.class);
		fill(edit, "罗技无线鼠标", "35", "东区7号楼", "小明", "13800000001", "用了三个月");
		pickCate(edit, 1);
		assertEquals("数码产品", text(edit, R.id.TextView_cate));
		addPhoto(edit);
		edit.findViewById(R.id.Btn_pub).performClick();
		waitFor("published", edit::isFinishing);
		assertEquals("发布成功", toast());
		JsonObject post = Backend.find("secondPosts", "ti", "罗技无线鼠标");
		assertEquals(1, post.get("uid").getAsInt());
		assertEquals(1302, post.get("categoryId").getAsInt());
		String photo = post.getAsJsonArray("items").get(0).getAsJsonObject().get("img").getAsString();
		assertTrue(photo.startsWith(Backend.IMG_HOST + "/upload/"));

		list.findViewById(R.id.Btn_cate).performClick();
		final ListView cates = (ListView) list.findViewById(R.id.ListView_cate);
		waitFor("sub-categories", () -> cates.getCount() == 4);
		cates.performItemClick(null, 2, 2);
		waitFor("filtered list", () -> titles(xl).contains("罗技无线鼠标"));
		assertEquals(3, titles(xl).size());
		assertFalse(titles(xl).contains("宿舍小台灯"));
		assertTrue(texts(xl).contains("35元"));

		xl.performItemClick(null, 1, 0);
		Pro2SecondDetailActivity detail = next(list, Pro2SecondDetailActivity.class);
		final ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		waitFor("detail", () -> texts(dl).contains("用了三个月"));
		ImgRollView roll = (ImgRollView) dl.getAdapter().getView(1, null, dl);
		assertEquals(1, roll.getAdapter().getCount());
		((View) roll.getAdapter().instantiateItem(roll, 0)).performClick();
		ScrollImgActivity gallery = next(detail, ScrollImgActivity.class);
		assertEquals(photo, ((List<ImgBean>) gallery.getIntent().getSerializableExtra("KEY_IMG_ITEMS")).get(0).getImg());

		// edited from my posts, as MyPubActivity opens it
		Intent in = new Intent(main, EditSecondActivity.class).putExtra("KEY_ID", 130).putExtra("KEY_ACTION", 1)
				.putExtra("KEY_CATE_ID", post.get("id").getAsInt()).putExtra("KEY_NAV_TITLE", "修改发布");
		final EditSecondActivity again = Robolectric.buildActivity(EditSecondActivity.class, in).setup().get();
		waitFor("filled", () -> "35".equals(text(again, R.id.EditText_price)));
		assertEquals("数码产品", text(again, R.id.TextView_cate));
		assertEquals(1, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
		((EditText) again.findViewById(R.id.EditText_price)).setText("面议");
		again.findViewById(R.id.Btn_pub).performClick();
		waitFor("saved", again::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(7, Backend.table("secondPosts").size());
		assertEquals("面议", post.get("cost").getAsString());
		assertEquals(1, post.getAsJsonArray("items").size());
		assertEquals(photo, post.getAsJsonArray("items").get(0).getAsJsonObject().get("img").getAsString());
	}

	@Test
	public void listSortsByPriceAndLoadsMore() throws Exception {
		Pro2SecondListActivity list = openList();
		final ListView xl = (ListView) list.findViewById(R.id.xlistview);
		waitFor("list", () -> titles(xl).size() == 5);
		list.findViewById(R.id.Btn_sort).performClick();
		ListView sorts = (ListView) list.findViewById(R.id.ListView_sort);
		sorts.performItemClick(null, 2, 2);
		waitFor("sorted", () -> titles(xl).size() == 5 && titles(xl).get(0).equals("大学英语四级真题"));
		assertEquals("价格最低", text(list, R.id.TextView_sort));
		assertEquals("折叠自行车", titles(xl).get(4));
		assertTrue(texts(xl).contains("10元"));

		View footer = xl.getAdapter().getView(xl.getAdapter().getCount() - 1, null, xl);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("more", () -> titles(xl).size() == 6);
		assertEquals("二手笔记本电脑", titles(xl).get(5));
		assertTrue(texts(xl).contains("面议"));
		assertTrue(Backend.LOG.get(Backend.LOG.size() - 1).contains("pageIndex=1"));
	}

	@Test
	public void detailCallsThePostsNumberAndFavouritesOnce() throws Exception {
		Intent in = new Intent().putExtra("KEY_PRO_ID", 2003).putExtra("KEY_NAV_TITLE", "详情");
		Pro2SecondDetailActivity detail = Robolectric.buildActivity(Pro2SecondDetailActivity.class, in).setup().get();
		waitFor("detail", () -> "13900000022".equals(text(detail, R.id.TextView_phone)));
		assertEquals("李同学", text(detail, R.id.TextView_title));

		detail.findViewById(R.id.Btn_call).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("呼叫  13900000022？", ((TextView) confirm.findViewById(R.id.TextView_item_content)).getText().toString());
		confirm.findViewById(R.id.Btn_submit).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000022", dial.getDataString());

		View fav = detail.findViewById(R.id.Nav_Btn_right_1);
		fav.performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login(detail, "1");
		fav.performClick();
		waitFor("collected", () -> "恭喜您，收藏成功！".equals(toast()));
		fav.performClick();
		waitFor("already", () -> "您已经收藏过了".equals(toast()));
		assertEquals(1, Backend.where("favourites", "pid", 2003).size());
	}

	@Test
	public void publishNeedsLoginAndEveryFieldAndAPhoto() throws Exception {
		Pro2SecondListActivity list = openList();
		list.findViewById(R.id.Nav_Btn_right_1).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		login(list, "1");
		list.findViewById(R.id.Nav_Btn_right_1).performClick();
		EditSecondActivity edit = next(list, EditSecondActivity.class);
		edit.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请输入标题！", alert());
		fill(edit, "台灯", "20", "南区", "", "", "");
		edit.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请选择分类！", alert());
		fill(edit, "台灯", "20", "南区", "小明", "13800000001", "九成新");
		pickCate(edit, 2);
		edit.findViewById(R.id.Btn_pub).performClick();
		assertEquals("请添加照片！", toast());
		assertFalse(Backend.LOG.toString().contains("product_helpRelease"));
	}

	@Test
	public void deleteOnARecycledPhotoCellDeletesThatCellsPhoto() throws Exception {
		JsonObject post = Backend.find("secondPosts", "id", 2001);
		post.getAsJsonArray("items").add(Backend.obj("img", Backend.img("second2001b")));
		Intent in = new Intent().putExtra("KEY_ID", 130).putExtra("KEY_ACTION", 1).putExtra("KEY_CATE_ID", 2001);
		EditSecondActivity edit = Robolectric.buildActivity(EditSecondActivity.class, in).setup().get();
		final ListAdapter photos = ((GridView) edit.findViewById(R.id.gridview)).getAdapter();
		waitFor("photos", () -> photos.getCount() == 2);
		// the grid hands the first photo's cell back for the second one
		View cell = photos.getView(1, photos.getView(0, null, null), null);
		cell.findViewById(R.id.Btn_item_del).performClick();
		assertEquals(1, photos.getCount());
		assertEquals(Backend.img("second2001"), photos.getItem(0));
	}

	@Test
	public void cameraPhotoIsUploadedAfterTheScreenWasRecreatedAndANonPictureIsSkipped() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), EditSecondActivity.class).putExtra("KEY_ID", 130);
		ActivityController<EditSecondActivity> c = Robolectric.buildActivity(EditSecondActivity.class, in).setup();
		login(c.get(), "1");
		Uri text = Uri.parse("content://media/external/file/8");
		shadowOf(c.get().getContentResolver()).registerInputStream(text, new ByteArrayInputStream("no picture".getBytes()));
		shadowOf(c.get()).receiveResult(chooser(c.get(), 0), Activity.RESULT_OK, new Intent().setData(text));
		assertFalse(c.get().isFinishing());

		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent camera = chooser(c.get(), 1);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		c.recreate(); // the system needed the memory while the camera was in front
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		final GridView grid = (GridView) c.get().findViewById(R.id.gridview);
		waitFor("uploaded", () -> grid.getAdapter().getCount() == 1);
		assertEquals(1, Backend.table("files").size());
	}

	/** The phone's media scanner, which the system asks for a content Uri of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Camera button, then "相册" (0) or "拍照" (1): the intent the screen started for its result. */
	private static Intent chooser(Activity edit, int which) {
		edit.findViewById(R.id.Btn_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(edit).getNextStartedActivityForResult().intent;
	}

	private static Pro2SecondListActivity openList() throws Exception {
		return homeCate(null, 1, Pro2SecondListActivity.class).setup().get();
	}

	private static List<String> titles(ListView xl) {
		ListAdapter a = ((HeaderViewListAdapter) xl.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((ProductBean) a.getItem(i)).getTi());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity edit, String... values) {
		int[] ids = { R.id.EditText_title, R.id.EditText_price, R.id.EditText_Address, R.id.EditText_contactor,
				R.id.EditText_phone, R.id.EditText_con };
		for (int i = 0; i < ids.length; i++) {
			((EditText) edit.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** Category row → Pro2SecondCateActivity, tap the row, its result back to the edit screen. */
	private static void pickCate(Activity edit, int row) throws Exception {
		edit.findViewById(R.id.Btn_row_cate).performClick();
		IntentForResult req = shadowOf(edit).getNextStartedActivityForResult();
		Pro2SecondCateActivity cate = Robolectric.buildActivity(Pro2SecondCateActivity.class, req.intent).setup().get();
		final ListView lv = (ListView) cate.findViewById(R.id.listview);
		waitFor("categories", () -> lv.getCount() == 3);
		lv.performItemClick(null, row, row);
		assertTrue(cate.isFinishing());
		shadowOf(edit).receiveResult(req.intent, shadowOf(cate).getResultCode(), shadowOf(cate).getResultIntent());
	}

	/** Camera button → "相册", the album answers a picture's Uri; the screen uploads it. */
	private static void addPhoto(Activity edit) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		edit.findViewById(R.id.Btn_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult req = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
		final GridView grid = (GridView) edit.findViewById(R.id.gridview);
		waitFor("uploaded", () -> grid.getAdapter().getCount() == 1);
	}
}
