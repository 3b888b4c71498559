/*
 * Robolectric tests for ordering and paying and for the user's order list and order detail. The
 * purchase path runs from the product detail's buy dialog to ProductOrderActivity, then to
 * ProOrderPayActivity, which calls PayTask; a paid answer leads to order_pay and then to
 * MyOrderActivity. The PayTask flag set by setPaid is static, so the @After method resets it for
 * the next test. Order states are read straight from the Backend table: 1 shows 待付款, 2 待发货, 3
 * after confirming receipt, 4 after cancelling, 5 after commenting. assertMerchantSigned checks
 * the pay string's RSA signature with the backend's key pair.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ellaza.wzmd.app.activity.MyOrderActivity;
import com.ellaza.wzmd.app.activity.MyOrderCommentActivity;
import com.ellaza.wzmd.app.activity.MyOrderDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.activity.ProOrderPayActivity;
import com.ellaza.wzmd.app.activity.ProductOrderActivity;
import com.ellaza.wzmd.app.activity.ScrollImgActivity;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import backend.Backend;

/** J11 order and pay, J12 my orders. */
public class OrdersTest extends AppTestBase {

	@After
	public void unpaid() {
		// Resets the static paid flag so a test that set it does not change the next test's pay
		// answer.
		PayTask.setPaid(false);
	}

	/** J11 logged in: order 2 pens, the stand-in answers unpaid, the order stays unpaid; paid → order_pay → my orders. */
	@Test
	public void orderLoggedInUnpaidThenPaid() throws Exception {
		ProductOrderActivity form = bought(true);
		// The logged-in form shows the saved phone masked as 138****0001 and the unit price.
		assertTrue(texts(form.getWindow().getDecorView()).containsAll(List.of("晨光中性笔12支装", "您的手机号", "138****0001", "￥12.5")));
		// One tap raises the quantity to 2, so the total is 2 × 12.5 = ￥25.
		click(form, R.id.Btn_add);
		assertEquals("￥25", text(form, R.id.pro_submit_total));
		type(form, R.id.pro_submit_contactor, "小明");
		type(form, R.id.pro_submit_phone, "13800000001");
		type(form, R.id.pro_submit_address, "3号宿舍楼 201");
		ProOrderPayActivity pay = submit(form);
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(List.of("晨光中性笔12支装", "x2", "￥25.00", "小明", "3号宿舍楼 201")));
		// The new order is oid 7; its fields are compared as one string so a mismatch shows all
		// four values.
		JsonObject o = Backend.find("orders", "oid", 7);
		assertEquals("1 2 25.00 13800000001", o.get("uid") + " " + o.get("buyNum") + " " + o.get("totalPrice").getAsString() + " " + o.get("telephone").getAsString());

		// With paid false, the pay call answers 用户中途取消 and the order stays in state 1.
		click(pay, R.id.Container_ord_submit);
		waitFor("unpaid answer", () -> "用户中途取消".equals(toast()));
		// out_trade_no is "WZ" plus the oid padded to eight digits (7 gives WZ00000007), and
		// total_fee is 25.0.
		assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"WZ00000007\"") && PayTask.lastOrderInfo.contains("&sign=\"")
				&& PayTask.lastOrderInfo.contains("total_fee=\"25.0\""));
		assertMerchantSigned(pay);
		assertEquals(1, state(7));
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.xlistview);
		waitFor("my orders", () -> list.getAdapter().getCount() == 7);
		// Row 1 is the newest order: title, deadline built from the order's date, quantity and
		// state.
		assertEquals(List.of("晨光中性笔12支装", "截止日期：" + o.get("date").getAsString(), "数量：2", "待付款"), texts(row(list, 1)));

		PayTask.setPaid(true);
		// With paid true, the same tap ends in order_pay, finishes the pay screen and opens my
		// orders with KEY_REINIT set to 1.
		click(pay, R.id.Container_ord_submit);
		waitFor("order_pay", () -> pay.isFinishing());
		assertEquals(2, state(7));
		// The log line must be an order_pay call whose params contain oid=7.
		assertTrue(Backend.LOG.stream().anyMatch(l -> l.matches("order_pay \\{.*oid=7.*\\}")));
		MyOrderActivity paid = next(pay, MyOrderActivity.class);
		assertEquals(1, paid.getIntent().getIntExtra(MyOrderActivity.KEY_REINIT, 0));
		ListView paidList = (ListView) paid.findViewById(R.id.xlistview);
		waitFor("paid in my orders", () -> paidList.getAdapter().getCount() == 7);
		assertEquals("待发货", texts(row(paidList, 1)).get(3));
	}

	/** J11 not logged in: SMS code (user_sendCode), user_login with the typed code (the server checks it), then the order. */
	@Test
	public void orderBySmsLogin() throws Exception {
		ProductOrderActivity form = bought(false);
		// Without login, the form shows the guest tip and asks for a phone and SMS code.
		assertEquals("免登录直接购买", text(form, R.id.TextView_tip));
		type(form, R.id.EditText_phone, "13900000009");
		click(form, R.id.Btn_acode);
		waitFor("sms code", () -> "验证码已发送".equals(toast()));
		// The real code is read from the backend's smsCodes table, not from the app.
		String code = Backend.find("smsCodes", "mobile", "13900000009").get("code").getAsString();
		type(form, R.id.pro_submit_contactor, "小红");
		type(form, R.id.pro_submit_address, "5号宿舍楼 101");
		// Picks a code that surely differs from the real one: 222222 if the real code is 111111,
		// else 111111.
		type(form, R.id.EditText_acode, code.equals("111111") ? "222222" : "111111");
		click(form, R.id.Contain_submit);
		waitFor("wrong code refused by the server", () -> "验证码不正确".equals(toast()));
		// A refused code must leave the app logged out.
		assertNull(MyApp.uid);
		type(form, R.id.EditText_acode, code);
		ProOrderPayActivity pay = submit(form);
		JsonObject u = Backend.find("users", "loginName", "13900000009");
		// Logging in with the SMS code creates or finds the user by phone and sets MyApp.uid to
		// that uid.
		assertEquals(u.get("uid").getAsString(), MyApp.uid);
		JsonObject o = Backend.find("orders", "oid", 7);
		// The order is tied to the new uid, with the typed phone as callNumber and the receiver
		// name.
		assertEquals(u.get("uid").getAsString() + " 13900000009 小红", o.get("uid").getAsString() + " " + o.get("callNumber").getAsString() + " " + o.get("receiverName").getAsString());
		click(pay, R.id.Container_ord_submit);
		waitFor("unpaid answer", () -> "用户中途取消".equals(toast()));
		assertEquals(1, state(7));
	}

	/** J12: list and load more; detail of a paid order: images, confirm receipt, comment (stored in the product's comments). */
	@Test
	public void myOrdersConfirmAndComment() throws Exception {
		MyOrderActivity orders = myOrders();
		ListView list = (ListView) orders.findViewById(R.id.xlistview);
		// First page states in list order; the adapter holds these five rows plus header and
		// footer.
		assertEquals(List.of("待付款", "已评论", "已取消", "已收货", "待发货"), states(list));
		// Position 6 is the footer: header at 0, then rows 1 to 5.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(6, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// Load more adds one order, so the count goes from 7 to 8 and the footer then hides.
		waitFor("page 2", () -> list.getAdapter().getCount() == 8);
		assertEquals("A5笔记本5本装", texts(row(list, 6)).get(0));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Row 5 is the 待发货 order, oid 2, so its action button reads 确认收货.
		MyOrderDetailActivity detail = openRow(orders, list, 5);
		assertEquals("确认收货", text(detail, R.id.order_btn_do));
		ListView dlist = (ListView) detail.findViewById(R.id.xlistview);
		assertTrue(texts(dlist).containsAll(List.of("晨光中性笔12支装", "订单号：WZ00000002", "下单数量：2", "订单金额：25.00", "0.5mm黑色中性笔，书写顺滑")));
		// the pager makes its pages once it is laid out in the list
		waitFor("order images", () -> {
			// Each poll idles the main looper 20 ms, so the pager inside the list row gets laid
			// out and builds its pages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Child 1 of the detail list is the image pager row; it must hold at least one page
			// before one can be tapped.
			return dlist.getChildCount() > 1 && ((ViewGroup) dlist.getChildAt(1)).getChildCount() > 0;
		});
		((ViewGroup) dlist.getChildAt(1)).getChildAt(0).performClick();
		ScrollImgActivity imgs = next(detail, ScrollImgActivity.class);
		// All three order images are passed to the gallery.
		assertEquals(3, ((List<?>) imgs.getIntent().getSerializableExtra("KEY_IMG_ITEMS")).size());

		click(detail, R.id.order_btn_do);
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		// After the confirmation the button turns to 去评论 and the order moves to state 3.
		waitFor("confirmed", () -> "去评论".equals(text(detail, R.id.order_btn_do)));
		assertEquals(3, state(2));

		click(detail, R.id.order_btn_do);
		MyOrderCommentActivity comment = next(detail, MyOrderCommentActivity.class);
		assertEquals("晨光中性笔12支装", text(comment, R.id.comment_product_ti));
		// An ACTION_UP at x=100 on the rating bar sets the score, stored below as 3.5.
		comment.findViewById(R.id.comment_item_score).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
		type(comment, R.id.comment_product_txt, "好写，不断墨");
		click(comment, R.id.Btn_comment);
		waitFor("commented", () -> comment.isFinishing());
		assertEquals("评论成功", toast());
		assertEquals(5, state(2));
		JsonObject c = Backend.find("productComments", "content", "好写，不断墨");
		// The comment is stored under product 1001 with user 1's name and the chosen score.
		assertEquals("1001 小明 3.5", c.get("pid") + " " + c.get("name").getAsString() + " " + c.get("score"));
		// Delivers the comment screen's result to the detail screen as onActivityResult would, so
		// its button turns to 已评论.
		shadowOf(detail).receiveResult(comment.getIntent(), Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals("已评论", text(detail, R.id.order_btn_do));
	}

	/** J12: an unpaid order: pay again (order_proSubmit → pay screen), cancel. */
	@Test
	public void myOrdersPayAgainAndCancel() throws Exception {
		MyOrderActivity orders = myOrders();
		// Row 1 is the unpaid order, oid 6, whose confirm button is hidden.
		MyOrderDetailActivity detail = openRow(orders, (ListView) orders.findViewById(R.id.xlistview), 1);
		assertEquals(View.GONE, detail.findViewById(R.id.order_btn_do).getVisibility());
		click(detail, R.id.order_btn_pay);
		// Pay again sends order_proSubmit first, so the pay screen starts only after that reply.
		waitFor("pay screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		ProOrderPayActivity pay = next(detail, ProOrderPayActivity.class);
		assertEquals(6, pay.getIntent().getIntExtra(ProOrderPayActivity.KEY_ORDER_ID, 0));
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(List.of("晨光中性笔12支装", "x1", "￥12.50")));
		click(pay, R.id.Container_ord_submit);
		waitFor("unpaid answer", () -> "用户中途取消".equals(toast()));
		assertMerchantSigned(pay);

		click(detail, R.id.order_btn_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		waitFor("cancelled", () -> detail.isFinishing());
		// Cancelling finishes the detail screen and sets the order to state 4.
		assertEquals(4, state(6));
	}

	/** J12: a pull-to-refresh of the order detail that fails (HTTP 500) still ends the refresh. */
	@Test
	public void orderDetailRefreshFailureEndsRefresh() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		login(any, "1");
		// Pointing order 6 at product 9999 makes the detail load fail.
		Backend.find("orders", "oid", 6).addProperty("pid", 9999);
		Intent i = new Intent(any, MyOrderDetailActivity.class).putExtra(MyOrderDetailActivity.ORDER_ID, 6).putExtra(MyOrderDetailActivity.ORDER_STATE, 1);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, i).setup().get();
		waitFor("failed load", () -> toast() != null);
		XListView dlist = (XListView) detail.findViewById(R.id.xlistview);
		// The refreshing flag is set and the listener called directly, as a pull would do; the
		// wait checks that the failed reply still clears the flag.
		ReflectionHelpers.setField(dlist, "mPullRefreshing", true);
		((XListView.IXListViewListener) ReflectionHelpers.getField(dlist, "mListViewListener")).onRefresh();
		waitFor("refresh ended", () -> !(Boolean) ReflectionHelpers.getField(dlist, "mPullRefreshing"));
	}

	/** The order form's own checks: nothing is sent until receiver, phone, address and code are right. */
	@Test
	public void orderFormRefusesBadInput() throws Exception {
		ProductOrderActivity guest = orderForm(false);
		// A seven-digit phone is refused before any code request is sent.
		type(guest, R.id.EditText_phone, "1390000");
		click(guest, R.id.Btn_acode);
		assertEquals("抱歉，手机号格式不正确！", toast());
		// A code with a letter is refused before login is tried.
		type(guest, R.id.EditText_acode, "12a");
		click(guest, R.id.Contain_submit);
		assertEquals("抱歉，验证码格式不正确！", toast());

		ProductOrderActivity form = orderForm(true);
		// Checks run in order (receiver, then phone, then address), and each alert names the first
		// field that fails.
		click(form, R.id.Contain_submit);
		assertEquals("请填写收件人！", alert());
		type(form, R.id.pro_submit_contactor, "小明");
		type(form, R.id.pro_submit_phone, "12345");
		click(form, R.id.Contain_submit);
		assertEquals("请填写正确的手机号码！", alert());
		type(form, R.id.pro_submit_phone, "13800000001");
		click(form, R.id.Contain_submit);
		assertEquals("请填写收货地址！", alert());
		// An empty log proves no request reached the backend from either form.
		assertTrue(Backend.LOG.isEmpty());
	}

	/** The backend refuses what the order's state does not allow, and the screens show its message. */
	@Test
	public void refusedByOrderState() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		login(any, "1");
		// Order 2 is in state 2 but is opened as state 1, so cancel is offered and only the
		// backend refuses it.
		Intent i = new Intent(any, MyOrderDetailActivity.class).putExtra(MyOrderDetailActivity.ORDER_ID, 2).putExtra(MyOrderDetailActivity.ORDER_STATE, 1);
		MyOrderDetailActivity stale = Robolectric.buildActivity(MyOrderDetailActivity.class, i).setup().get();
		click(stale, R.id.order_btn_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		waitFor("refusal", () -> "该订单不能取消".equals(toast()));
		assertFalse(stale.isFinishing());
		assertEquals(2, state(2));

		// The comment screen opens for order 2, which has not been received, so only the backend
		// can refuse the comment.
		i = new Intent(any, MyOrderCommentActivity.class).putExtra(MyOrderCommentActivity.KEY_PRO_ID, 1001).putExtra(MyOrderCommentActivity.KEY_ORDER_ID, 2);
		MyOrderCommentActivity comment = Robolectric.buildActivity(MyOrderCommentActivity.class, i).setup().get();
		click(comment, R.id.Btn_comment);
		// Local checks ask for a score first, then text, before anything is sent.
		assertEquals("抱歉，请给出评价分数！", toast());
		comment.findViewById(R.id.comment_item_score).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
		click(comment, R.id.Btn_comment);
		assertEquals("抱歉，请填写宝贵意见！", toast());
		type(comment, R.id.comment_product_txt, "还没收到");
		click(comment, R.id.Btn_comment);
		waitFor("refusal", () -> "该订单不能评论".equals(toast()));
		assertFalse(comment.isFinishing());
		// A refused comment stores nothing.
		assertEquals(null, Backend.find("productComments", "content", "还没收到"));
	}

	/** The pay string's sign verifies with the merchant's public key; the merchant's private key reached no screen. */
	static void assertMerchantSigned(Activity pay) throws Exception {
		// Reads the static KEYS field of backend.OrderApi by reflection to get the pair that
		// signed the pay string.
		KeyPair keys = ReflectionHelpers.getStaticField(Class.forName("backend.OrderApi"), "KEYS");
		String info = PayTask.lastOrderInfo;
		// The signed text is everything before &sign=", whose value starts 7 characters later,
		// after that marker, and ends at the next quote.
		int at = info.indexOf("&sign=\"");
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(keys.getPublic());
		s.update(info.substring(0, at).getBytes(StandardCharsets.UTF_8));
		// The value is URL-decoded, then Base64-decoded, and verified as SHA1withRSA over the
		// UTF-8 bytes of the signed text.
		assertTrue(s.verify(Base64.getDecoder().decode(URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8"))));
		String key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		// No extra of the pay screen's intent may equal the Base64 private key; the key is passed
		// as the assert message.
		for (String k : pay.getIntent().getExtras().keySet()) {
			assertFalse(k, key.equals(String.valueOf(pay.getIntent().getExtras().get(k))));
		}
	}

	private ProductOrderActivity orderForm(boolean loggedIn) {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		if (loggedIn) {
			login(any, "1");
			// The saved "UN" phone is what the logged-in form shows masked.
			SharedPreferencesUtil.write(any, "UN", "13800000001");
		}
		// The same extras the detail's buy passes, so the form opens without a product screen.
		Intent i = new Intent(any, ProductOrderActivity.class).putExtra("KEY_NAME", "晨光中性笔12支装").putExtra("KEY_CATE_ID", 1001)
				.putExtra("KEY_DPRI", 12.5f).putExtra("KEY_NAV_TITLE", "提交订单");
		return Robolectric.buildActivity(ProductOrderActivity.class, i).setup().get();
	}

	/** J11's start: the product detail's buy, confirmed (MallTest checks the extras it passes). */
	private ProductOrderActivity bought(boolean loggedIn) throws Exception {
		Pro2ShopDetailActivity detail = Robolectric.buildActivity(Pro2ShopDetailActivity.class,
				new Intent().putExtra("KEY_PRO_ID", 1001)).setup().get();
		if (loggedIn) {
			login(detail, "1");
			SharedPreferencesUtil.write(detail, "UN", "13800000001");
		}
		waitFor("detail", () -> texts(detail.findViewById(R.id.xlistview)).contains("12.5元"));
		click(detail, R.id.Btn_buy);
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		// next picks up the form started by the dialog's submit.
		return next(detail, ProductOrderActivity.class);
	}

	private ProOrderPayActivity submit(ProductOrderActivity form) throws Exception {
		click(form, R.id.Contain_submit);
		// The pay screen starts only after the submit reply, so waiting for a pending start comes
		// before next.
		waitFor("pay screen", () -> shadowOf(form).peekNextStartedActivity() != null);
		return next(form, ProOrderPayActivity.class);
	}

	private MyOrderActivity myOrders() throws Exception {
		// create() only, so the observer is registered before start and resume trigger the loads.
		org.robolectric.android.controller.ActivityController<MyOrderActivity> c = userRow("1", R.id.View_my_order, MyOrderActivity.class).create();
		final int[] changes = {0};
		ListView list = (ListView) c.get().findViewById(R.id.xlistview);
		list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		c.start().postCreate(null).resume().visible();
		// onCreate and onResume both load the first page; onResume clears the list first
		waitFor("my orders", () -> changes[0] == 3);
		return c.get();
	}

	private MyOrderDetailActivity openRow(MyOrderActivity orders, ListView list, int pos) throws Exception {
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		ListView dlist = (ListView) detail.findViewById(R.id.xlistview);
		// Waits until the quantity shown matches the backend's buyNum for the ORDER_ID extra,
		// which proves the detail of that order is loaded.
		waitFor("order detail", () -> texts(dlist).contains("下单数量：" + Backend.find("orders", "oid", detail.getIntent().getIntExtra("ORDER_ID", 0)).get("buyNum")));
		return detail;
	}

	private static List<String> states(ListView list) {
		List<String> out = new java.util.ArrayList<String>();
		// Skips header and footer; the fourth text of each order row is its state label.
		for (int p = 1; p < list.getAdapter().getCount() - 1; p++) {
			out.add(texts(row(list, p)).get(3));
		}
		return out;
	}

	private static int state(int oid) {
		// Reads the state straight from the backend table, not from the screen.
		return Backend.find("orders", "oid", oid).get("state").getAsInt();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
