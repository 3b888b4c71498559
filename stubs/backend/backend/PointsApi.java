package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Backend stand-in: points (users[].points, every change recorded in "pointRecords": cashType 1 gain, 2 spend),
 * buying points ("chargeTypes" packages, "cashOrders"), the lucky wheel ("prizes", "spins", "rewards") and the
 * who-treats / who-fetches wheels ("wheels").
 */
class PointsApi {


	static void register() {
		on("product_getTotalPoints", PointsApi::totalPoints);
		on("order_pointList", PointsApi::pointList);
		on("baseData_mytPushTypeList", PointsApi::chargeTypes);
		on("order_addMytUserCash", PointsApi::addCash);
		on("order_cashPay", PointsApi::cashPay);
		on("regEntertainmentData?action=turnList", PointsApi::turnList);
		on("regEntertainmentData?action=reduceScore", PointsApi::spin);
		on("regEntertainmentData?action=verifyScore", PointsApi::verify);
		on("regEntertainmentData?action=listPrize", PointsApi::listPrize);
		on("regEntertainmentData?action=viewPrize", PointsApi::viewPrize);
		on("reqData?action=reduceScore", PointsApi::wheelTip);
		on("reqData?action=toReduceScore", PointsApi::wheelSpin);
	}

	private static JsonObject totalPoints(Req r) {
		JsonObject u = user(r);
		return ok("", obj("obj", u == null ? new JsonObject() : obj("totalPoints", u.get("points").getAsInt())));
	}

	/** Adds (cashType 1) or spends (cashType 2) points of the user and records the change. */
	private static void change(JsonObject u, int cashType, int point) {
		u.addProperty("points", u.get("points").getAsInt() + (cashType == 1 ? point : -point));
		table("pointRecords").add(obj("id", nextId("pointRecords", "id"), "uid", u.get("uid").getAsInt(), "cashType",
				cashType, "point", String.valueOf(point), "dt", now()));
	}

	/** Newest first. */
	private static JsonArray newestFirst(JsonArray list) {
		JsonArray out = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			out.add(list.get(i));
		}
		return out;
	}

	private static JsonObject pointList(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonArray items = new JsonArray();
		for (JsonElement e : newestFirst(where("pointRecords", "uid", u.get("uid").getAsInt()))) {
			JsonObject p = e.getAsJsonObject();
			items.add(obj("cashType", p.get("cashType").getAsInt(), "point", p.get("point").getAsString(), "dt",
					p.get("dt").getAsString()));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), 10));
	}

	private static String price(JsonObject type) {
		return String.format("%.2f", type.get("price").getAsDouble());
	}

	private static JsonObject chargeTypes(Req r) {
		JsonArray items = new JsonArray();
		for (JsonElement e : table("chargeTypes")) {
			JsonObject t = e.getAsJsonObject();
			items.add(obj("typeID", t.get("typeID").getAsInt(), "ti", t.get("ti").getAsString(), "points", price(t)));
		}
		return ok("", obj("items", items));
	}

	private static JsonObject addCash(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonObject t = find("chargeTypes", "typeID", r.getInt("mytPushTypeId", 0));
		if (t == null) {
			return fail(404, "该充值卡不存在");
		}
		int cashId = nextId("cashOrders", "cashId");
		String tradeNo = String.format("CASH%08d", cashId);
		table("cashOrders").add(obj("cashId", cashId, "uid", u.get("uid").getAsInt(), "typeID",
				t.get("typeID").getAsInt(), "score", t.get("score").getAsInt(), "price", t.get("price").getAsDouble(),
				"out_trade_no", tradeNo, "status", 0, "dt", now()));
		JsonObject alipay = OrderApi.signed(obj("body", "购买" + t.get("ti").getAsString(), "seller_id", "pay@api.app.example",
				"notify_url", IMG_HOST + "/api/alipay_notify", "partner", "2088000000000001", "payment_type", "1",
				"subject", t.get("ti").getAsString(), "out_trade_no", tradeNo,
				"total_fee", t.get("price").getAsDouble()));
		return ok("", obj("obj", obj("cashId", cashId, "points", price(t)), "alipayObj", alipay));
	}

	private static JsonObject cashPay(Req r) {
		JsonObject u = user(r);
		JsonObject o = find("cashOrders", "cashId", r.getInt("cashId", 0));
		if (u == null || o == null || o.get("uid").getAsInt() != u.get("uid").getAsInt()) {
			return fail(404, "订单不存在");
		}
		if (!"1".equals(r.get("status"))) {
			return fail(400, "支付未完成");
		}
		if (o.get("status").getAsInt() == 1) {
			return fail(400, "该订单已支付");
		}
		o.addProperty("status", 1);
		change(u, 1, o.get("score").getAsInt());
		return ok("支付成功", null);
	}

	/** The prize of the moment: the first one still in stock; the next one after it. */
	private static JsonObject turnList(Req r) {
		JsonObject data = new JsonObject();
		for (JsonElement e : table("prizes")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("stock").getAsInt() > 0) {
				JsonObject bean = obj("prizeId", p.get("prizeId").getAsInt(), "title", p.get("title").getAsString(),
						"imgUrl", p.get("imgUrl").getAsString(), "lotteryTime", p.get("lotteryTime").getAsString(),
						"scoreExplain", "每次抽奖消耗" + p.get("score").getAsInt() + "积分，奖品剩余" + p.get("stock").getAsInt()
								+ "份");
				if (!data.has("nowPrize")) {
					data.add("nowPrize", bean);
				} else {
					data.add("nextPrize", bean);
					break;
				}
			}
		}
		return ok("", data);
	}

	/** Spends the prize's points and decides: every "odds"-th spin of a prize in stock wins. */
	private static JsonObject spin(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonObject p = find("prizes", "prizeId", r.getInt("prizeId", 0));
		if (p == null || p.get("stock").getAsInt() <= 0) {
			return fail(404, "暂无抽奖");
		}
		int score = p.get("score").getAsInt();
		if (u.get("points").getAsInt() < score) {
			return fail(400, "积分不足，抽奖需要" + score + "积分，您当前有" + u.get("points").getAsInt() + "积分");
		}
		change(u, 2, score);
		int spins = p.get("spins").getAsInt() + 1;
		p.addProperty("spins", spins);
		boolean win = spins % p.get("odds").getAsInt() == 0;
		int id = Math.max(nextId("spins", "userPrizeId"), nextId("rewards", "ID"));
		String code = String.format("%06d", new Random().nextInt(1000000));
		table("spins").add(obj("userPrizeId", id, "uid", u.get("uid").getAsInt(), "prizeId",
				p.get("prizeId").getAsInt(), "verifyCode", code, "winStatus", win ? "2" : "1"));
		if (win) {
			p.addProperty("stock", p.get("stock").getAsInt() - 1);
			table("rewards").add(obj("ID", id, "uid", u.get("uid").getAsInt(), "ti", p.get("title").getAsString(),
					"time", now(), "status", "1", "img", p.get("imgUrl").getAsString(), "name",
					p.get("name").getAsString(), "tel", p.get("tel").getAsString(), "receiveCode",
					String.format("DJ%d%04d", p.get("prizeId").getAsInt(), id), "instru", p.get("instru").getAsString()));
		}
		return ok("", obj("userPrizeId", id, "verifyCode", code, "winStatus", win ? "2" : "1"));
	}

	private static JsonObject verify(Req r) {
		JsonObject s = find("spins", "userPrizeId", r.getInt("userPrizeId", 0));
		if (s == null || !s.get("uid").getAsString().equals(r.get("uid"))
				|| !s.get("verifyCode").getAsString().equals(r.get("verifyCode"))) {
			return fail(400, "抽奖验证失败");
		}
		String win = s.get("winStatus").getAsString();
		String msg;
		if ("2".equals(win)) {
			JsonObject rw = find("rewards", "ID", s.get("userPrizeId").getAsInt());
			msg = "恭喜您抽中<font color='red'>" + rw.get("ti").getAsString() + "</font>！<br/>兑换码："
					+ rw.get("receiveCode").getAsString();
		} else {
			msg = "很遗憾，没有中奖，再接再厉！";
		}
		return ok(msg, obj("winStatus", win));
	}

	private static JsonObject listPrize(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonArray items = new JsonArray();
		for (JsonElement e : newestFirst(where("rewards", "uid", u.get("uid").getAsInt()))) {
			JsonObject w = e.getAsJsonObject();
			items.add(obj("ID", w.get("ID").getAsInt(), "ti", w.get("ti").getAsString(), "time",
					w.get("time").getAsString(), "status", w.get("status").getAsString(), "img", w.get("img").getAsString()));
		}
		JsonObject data = page(items, r.getInt("pgnm", 1) - 1, 5);
		int tnum = data.remove("totalNum").getAsInt();
		JsonObject o = ok("", data);
		o.addProperty("tnum", tnum);
		return o;
	}

	private static JsonObject viewPrize(Req r) {
		JsonObject w = find("rewards", "ID", r.getInt("userPrizeId", 0));
		if (w == null || !w.get("uid").getAsString().equals(r.get("uid"))) {
			return fail(404, "奖品不存在");
		}
		JsonObject bean = new JsonObject();
		for (String k : new String[] { "ti", "time", "img", "name", "tel", "receiveCode", "instru" }) {
			bean.add(k, w.get(k));
		}
		return ok("", bean);
	}

	private static JsonObject wheelTip(Req r) {
		JsonObject w = find("wheels", "ztype", r.getInt("ztype", 1));
		JsonObject u = user(r);
		return ok(w.get("title").getAsString() + "：每转一次消耗" + w.get("score").getAsInt() + "积分，"
				+ (u == null ? "登录后才能玩哦" : "您当前有" + u.get("points").getAsInt() + "积分"), null);
	}

	private static JsonObject wheelSpin(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonObject w = find("wheels", "ztype", r.getInt("ztype", 1));
		int score = w.get("score").getAsInt();
		if (u.get("points").getAsInt() < score) {
			return fail(400, "积分不足，转一次需要" + score + "积分，您当前有" + u.get("points").getAsInt() + "积分");
		}
		change(u, 2, score);
		return ok("", null);
	}
}
