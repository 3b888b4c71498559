/*
 * Exercises points, the point games and the rewards list against the in-process Backend, checking
 * both screen text and stored rows. The first test reads the points total and point records, then
 * buys a package through the payment SDK. The payment is first cancelled and then paid, and only
 * the paid attempt changes the stored total. The game tests spend points on the wheels, and
 * several of them run as user 1 through start. They check a win, a refusal when points run short,
 * and the login gate. The last test pages through the rewards, opens one and dials its phone.
 */
package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ellaza.wzmd.app.activity.ChargeListActivity;
import com.ellaza.wzmd.app.activity.ChargeOrderSubmitActivity;
import com.ellaza.wzmd.app.activity.GameListActivity;
import com.ellaza.wzmd.app.activity.MainActivity;
import com.ellaza.wzmd.app.activity.MyChargeActivity;
import com.ellaza.wzmd.app.activity.MyRewardActivity;
import com.ellaza.wzmd.app.activity.MyRewardDetailActivity;
import com.ellaza.wzmd.app.activity.UserLoginActivity;
import com.ellaza.wzmd.app.game.EnjoyDetail2Activity;
import com.ellaza.wzmd.app.game.EnjoyDetail4SQKActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

/** J21 points, J22 games, J23 my rewards. */
public class PointsTest extends AppTestBase {

	/**
	 * Reads user 1's row live from the Backend, so each call sees the current points.
	 */
	private static JsonObject user1() {
		return Backend.find("users", "uid", 1);
	}

	/**
	 * Counts the point records of one cashType; this file counts cashType 1 after a purchase and
	 * cashType 2 after spins.
	 */
	private static int records(int cashType) {
		return Backend.where("pointRecords", "cashType", cashType).size();
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** Starts the screen logged in as user 1. */
	private static <T extends Activity> T start(Class<T> cls) {
		// Sets MyApp.uid before the activity is built, so the user id is already in place during
		// setup.
		MyApp.uid = "1";
		T a = Robolectric.buildActivity(cls).setup().get();
		login(a, "1");
		return a;
	}

	/** Opens the game of that row of the game list. */
	private static <T extends Activity> T openGame(GameListActivity games, int row, Class<T> cls) {
		ListView list = (ListView) games.findViewById(R.id.xlistview);
		// Adds 1 to skip adapter position 0, so row 0 is the first game.
		list.getAdapter().getView(row + 1, null, list).performClick();
		return next(games, cls);
	}

	/**
	 * Spinning is a click on the cursor image inside the lottery view.
	 */
	private static void spin(Activity game) {
		game.findViewById(R.id.lotteryView).findViewById(R.id.ImageView_cursor).performClick();
	}

	@Test
	public void pointsTotalRecordsAndBuyingAPackage() throws Exception {
		final MyChargeActivity charge = userRow("1", R.id.View_deposit, MyChargeActivity.class).setup().get();
		ViewPager pager = (ViewPager) charge.findViewById(R.id.viewpager);
		final Fragment score = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		final Fragment recs = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		// The first pager item shows the total and the second shows the records; both load
		// asynchronously.
		waitFor("total", () -> texts(score.getView()).contains("500"));
		waitFor("records", () -> texts(recs.getView()).size() > 6);
		assertTrue(texts(recs.getView()).containsAll(Arrays.asList("充值", "+300", "消费", "-100", "2015-03-08 20:15")));

		score.getView().findViewById(R.id.charge_score).performClick();
		final ChargeListActivity list = next(charge, ChargeListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.xlistview);
		waitFor("packages", () -> texts(lv).contains("300积分"));
		assertTrue(texts(lv).containsAll(Arrays.asList("100积分", "￥10.00", "1000积分", "￥88.00")));
		// Row 1 is the first package, the one priced ￥10.00 that the order screen shows next.
		clickRow(lv, 1);
		waitFor("order", () -> shadowOf(list).peekNextStartedActivity() != null);
		final ChargeOrderSubmitActivity submit = next(list, ChargeOrderSubmitActivity.class);
		assertTrue(texts(submit.getWindow().getDecorView()).containsAll(Arrays.asList("充值卡", "x1", "￥10.00")));

		submit.findViewById(R.id.charge_ord_submit).performClick();
		// The first submission ends with the user cancelling, so the order stays at status 0 and
		// the points stay at 500.
		waitFor("unpaid", () -> "用户中途取消".equals(toast()));
		// The order string sent to the payment SDK carries the price and a signature that is not
		// null.
		assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"10.0\""));
		assertFalse(PayTask.lastOrderInfo.contains("sign=\"null\""));
		OrdersTest.assertMerchantSigned(submit);
		assertEquals(0, Backend.find("cashOrders", "cashId", 1).get("status").getAsInt());
		assertEquals(500, user1().get("points").getAsInt());

		// The try/finally resets the paid flag even if the wait fails, so other tests see the
		// cancelled flow.
		PayTask.setPaid(true);
		try {
			submit.findViewById(R.id.charge_ord_submit).performClick();
			waitFor("paid", () -> shadowOf(submit).peekNextStartedActivity() != null);
		} finally {
			PayTask.setPaid(false);
		}
		next(submit, MyChargeActivity.class);
		// The 100-point package paid for takes the total from 500 to 600.
		assertEquals(600, user1().get("points").getAsInt());
		// After the payment, three records of cashType 1 are stored.
		assertEquals(3, records(1));
	}

	@Test
	public void luckyWheelSpendsPointsAndAWinIsListed() throws Exception {
		MainActivity main = start(MainActivity.class);
		final ListView home = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.contanierMain)
				.getView().findViewById(R.id.xlistview);
		// Home adapter position 2 is the grid holding the games entry, which sits at item 4.
		waitFor("home", () -> texts(home).contains("休闲游戏"));
		((GridView) home.getAdapter().getView(2, null, home)).performItemClick(null, 4, 4);
		final GameListActivity games = next(main, GameListActivity.class);
		ListView list = (ListView) games.findViewById(R.id.xlistview);
		assertTrue(texts(list).containsAll(Arrays.asList("幸运抽奖", "谁请客", "谁取餐")));
		// The nav bar shows user 1's 500 points once they load.
		waitFor("points", () -> "500".equals(text(games, R.id.Nav_coin).getText().toString()));

		// Sets spins to 2 on prize 1 before the wheel opens; with it, U盘16G is shown as the
		// current prize and 蓝牙耳机 as the next.
		Backend.find("prizes", "prizeId", 1).addProperty("spins", 2);
		final EnjoyDetail2Activity wheel = openGame(games, 0, EnjoyDetail2Activity.class);
		waitFor("prize", () -> text(wheel, R.id.TextView_lottery_now).getText().toString().contains("U盘16G"));
		assertTrue(text(wheel, R.id.TextView_lottery_next).getText().toString().contains("蓝牙耳机"));
		spin(wheel);
		// One spin of this wheel costs 50 points, taking the total from 500 to 450.
		waitFor("spent", () -> "450".equals(text(wheel, R.id.Nav_coin).getText().toString()));
		// Advances the main looper's clock by six seconds so work the spin has delayed runs before
		// the result dialog is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor("result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(texts(dlg.getWindow().getDecorView()).toString().contains("恭喜您抽中U盘16G"));
		// The win adds no points back, so the stored total stays at 450.
		assertEquals(450, user1().get("points").getAsInt());
		dlg.findViewById(R.id.Btn_submit).performClick();

		final MyRewardActivity rewards = next(wheel, MyRewardActivity.class);
		final ListView rl = (ListView) rewards.findViewById(R.id.xlistview);
		waitFor("rewards", () -> texts(rl).contains("U盘16G"));
		java.util.List<String> row = texts(rl.getAdapter().getView(1, null, rl));
		// Within a reward row, text 0 is the prize and text 2 its status, 待领取.
		assertEquals(Arrays.asList("U盘16G", "待领取"), Arrays.asList(row.get(0), row.get(2)));
		// The win is stored as a single reward row.
		assertEquals(1, Backend.where("rewards", "ti", "U盘16G").size());
	}

	@Test
	public void whoTreatsWheelSpendsPoints() throws Exception {
		// Row 1 of the game list is 谁请客, which opens EnjoyDetail4SQKActivity.
		final EnjoyDetail4SQKActivity wheel = openGame(homeCate("1", 4, GameListActivity.class).setup().get(), 1,
				EnjoyDetail4SQKActivity.class);
		waitFor("tip", () -> text(wheel, R.id.TextView_lottery_txt).getText().toString()
				.equals("谁请客：每转一次消耗10积分，您当前有500积分"));
		assertEquals("谁请客", text(wheel, R.id.Nav_title).getText().toString());
		spin(wheel);
		// This wheel costs 10 points per spin, taking the total from 500 to 490.
		waitFor("spent", () -> user1().get("points").getAsInt() == 490);
		// The spin adds a second record of cashType 2 next to the one already stored.
		assertEquals(2, records(2));
	}

	@Test
	public void spinsWithoutEnoughPointsShowTheBackendsMessage() throws Exception {
		// With only 3 points, neither wheel can spin; each refusal text names its own cost, 50 and
		// 5.
		user1().addProperty("points", 3);
		GameListActivity games = start(GameListActivity.class);
		final EnjoyDetail2Activity wheel = openGame(games, 0, EnjoyDetail2Activity.class);
		waitFor("prize", () -> text(wheel, R.id.TextView_lottery_now).getText().length() > 0);
		spin(wheel);
		waitFor("refused", () -> "积分不足，抽奖需要50积分，您当前有3积分".equals(toast()));
		// Row 2 is 谁取餐, which uses the same activity class as 谁请客 with a cost of 5.
		EnjoyDetail4SQKActivity who = openGame(games, 2, EnjoyDetail4SQKActivity.class);
		spin(who);
		waitFor("refused", () -> "积分不足，转一次需要5积分，您当前有3积分".equals(toast()));
		// Refused spins leave the points at 3 and add no record, so cashType 2 still counts 1.
		assertEquals(3, user1().get("points").getAsInt());
		assertEquals(1, records(2));
	}

	@Test
	public void gamesNeedLogin() throws Exception {
		// Clears the user id so that opening any game goes to the login screen.
		MyApp.uid = null;
		GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
		ListView list = (ListView) games.findViewById(R.id.xlistview);
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(games).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void myRewardsLoadMoreDetailAndCall() throws Exception {
		final MyRewardActivity rewards = userRow("1", R.id.View_my_reward, MyRewardActivity.class).setup().get();
		final ListView rl = (ListView) rewards.findViewById(R.id.xlistview);
		// Page 1 shows 书签 but not 校园卡充值券 until the footer loads page 2.
		waitFor("page 1", () -> texts(rl).contains("书签"));
		assertFalse(texts(rl).contains("校园卡充值券"));
		rewards.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("page 2", () -> texts(rl).contains("校园卡充值券"));
		assertTrue(texts(rl).containsAll(Arrays.asList("书签", "保温杯", "笔记本", "已领取", "待领取")));
		// 羽毛球拍 stays absent even after page 2, so it is not part of user 1's rewards as listed.
		assertFalse(texts(rl).contains("羽毛球拍"));

		clickRow(rl, 1);
		final MyRewardDetailActivity detail = next(rewards, MyRewardDetailActivity.class);
		waitFor("detail", () -> "0577-88880001".equals(text(detail, R.id.TextView_phone).getText().toString()));
		ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		assertTrue(texts(dl).toString().contains("兑换码：DJ80007"));
		detail.findViewById(R.id.Btn_call).performClick();
		// Confirms the call dialog; the dial intent carries the reward's phone as a tel: URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.Btn_submit).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0577-88880001", dial.getDataString());
	}
}
