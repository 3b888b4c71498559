package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** Sharing from a detail screen's share button (J26), through the mall's product detail. */
public class ShareTest extends AppTestBase {

	private static final String TI = "晨光中性笔12支装";
	private static final String CON = "0.5mm黑色中性笔，书写顺滑";
	private static final String LNK = "http://api.app.example/page/product1001";

	private Pro2ShopDetailActivity detail;

	@Before
	public void clearStandIns() {
		WXApiImplV10.lastReq = null;
		Tencent.lastShare = null;
		AsyncWeiboRunner.posted.clear();
		// the loader outlives a test: a picture an earlier test left in memory would be shared at once
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void open(int pid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Pro2ShopDetailActivity.class).putExtra("KEY_PRO_ID", pid);
		detail = Robolectric.buildActivity(Pro2ShopDetailActivity.class, i).setup().get();
		final TextView time = (TextView) detail.findViewById(R.id.xlistview_header_time);
		waitFor("detail reply", () -> time.length() > 0);
	}

	/** Share button, then the channel's cell: 0 WeChat chat, 1 moments, 2 Sina Weibo, 3 QZone. */
	private void pick(int channel) {
		detail.findViewById(R.id.Nav_Btn_right_2).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.GridView_data);
		grid.performItemClick(grid.getAdapter().getView(channel, null, grid), channel, channel);
	}

	private static String pref(String key) {
		return SharedPreferencesUtil.read(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void weChatChatAndMomentsGetTheItemAsWebPage() throws Exception {
		open(1001);
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int c = 0; c < 2; c++) {
			WXApiImplV10.lastReq = null;
			pick(c);
			// the tap returns at once: the picture is fetched off the UI thread, then the item is shared
			assertNull(WXApiImplV10.lastReq);
			waitFor("shared", () -> WXApiImplV10.lastReq != null);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImplV10.lastReq;
			assertEquals(scenes[c], req.scene);
			assertEquals(TI, req.message.title);
			assertEquals(TI + " 链接:" + LNK, req.message.description);
			assertEquals(LNK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
		}
	}

	@Test
	public void sinaWeiboSignsInStoresTheTokenAndPostsTheItemWithItsPicture() throws Exception {
		open(1001);
		pick(2);
		assertEquals("授权成功！", toast());
		String token = pref("SINA_WEIBO_ACCESS_TOKEN");
		assertNotNull(token);
		assertNotNull(pref("SINA_WEIBO_OPEN_ID"));
		assertEquals(86400L, SharedPreferencesUtil.readLong(detail, "SINA_WEIBO_EXPIRE_IN", 0));
		assertTrue(SharedPreferencesUtil.readLong(detail, "SINA_WEIBO_AUTHOR_TIME", 0) > 0);

		final Dialog content = ShadowDialog.getLatestDialog();
		assertTrue(texts(content.getWindow().getDecorView()).containsAll(Arrays.asList(TI, CON + " 链接：" + LNK)));
		final ImageView img = (ImageView) content.findViewById(R.id.ImageView_share_img);
		waitFor("picture", () -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		EditText extra = (EditText) content.findViewById(R.id.EditText_share_content);
		extra.setText(String.join("", Collections.nCopies(200, "好")));
		assertEquals(140 - (CON + " 链接：" + LNK).length(), extra.length());
		extra.setText("推荐");
		content.findViewById(R.id.Btn_share).performClick();
		assertFalse(content.isShowing());
		waitFor("posted", () -> "分享成功！".equals(toast()));
		WeiboParameters p = AsyncWeiboRunner.posted.get(0);
		assertEquals(token, p.get("access_token"));
		assertEquals(TI + "\n" + CON + " 链接：" + LNK + " \n推荐", p.get("status"));
		assertNotNull(p.get("pic"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void qZoneGetsTitleSummaryAndImages() throws Exception {
		open(1001);
		pick(3);
		assertEquals("分享成功！", toast());
		assertEquals(TI, Tencent.lastShare.getString("title"));
		assertEquals(CON + " 链接：" + LNK, Tencent.lastShare.getString("summary"));
		assertEquals(Arrays.asList("http://api.app.example/img/p1001_1.png", "http://api.app.example/img/p1001_2.png",
				"http://api.app.example/img/p1001_3.png"), Tencent.lastShare.getStringArrayList("imageUrl"));
	}

	@Test
	public void storedWeiboTokenSkipsSignInUntilItExpires() throws Exception {
		open(1001);
		SharedPreferencesUtil.write(detail, "SINA_WEIBO_ACCESS_TOKEN", "t0");
		SharedPreferencesUtil.writeLong(detail, "SINA_WEIBO_EXPIRE_IN", 3600);
		SharedPreferencesUtil.writeLong(detail, "SINA_WEIBO_AUTHOR_TIME", System.currentTimeMillis() - 1000);
		pick(2);
		assertNull(toast());
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_share).performClick();
		waitFor("posted", () -> "分享成功！".equals(toast()));
		assertEquals("t0", AsyncWeiboRunner.posted.get(0).get("access_token"));

		SharedPreferencesUtil.writeLong(detail, "SINA_WEIBO_AUTHOR_TIME", System.currentTimeMillis() - 3600 * 1000);
		pick(2);
		assertEquals("授权成功！", toast());
		assertNotEquals("t0", pref("SINA_WEIBO_ACCESS_TOKEN"));
	}

	@Test
	public void itemNotLoadedIsNotShared() throws Exception {
		open(9999);
		pick(2);
		assertEquals("商品信息未加载，请稍候", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pick(3);
		assertNull(Tencent.lastShare);
	}

	@Test
	public void qZoneGetsTheMainPictureOfAProductWithoutImageItems() throws Exception {
		backend.Backend.find("products", "id", 1002).add("items", com.google.gson.JsonNull.INSTANCE);
		open(1002);
		pick(3);
		assertEquals("分享成功！", toast());
		assertEquals(Arrays.asList("http://api.app.example/img/p1002_1.png"), Tencent.lastShare.getStringArrayList("imageUrl"));
	}
}
