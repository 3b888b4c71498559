package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/**
 * Backend stand-in: product orders and their Alipay data (see Backend). Collection "orders" {oid, uid, pid, state,
 * buyNum, totalPrice, receiverName, callNumber, address, telephone, orderCode, date}; state 1 unpaid, 2 paid,
 * 3 received, 4 cancelled, 5 commented. A product comment goes into "productComments" {pid, uid, name, content, date, score},
 * the collection product_proCommentList reads.
 */
class OrderApi {

	static final int PAGE = 5;
	/** The merchant's RSA key pair; its private half stays here and signs the order info sent as alipayObj.sign. */
	static final KeyPair KEYS = keyPair();

	static void register() {
		on("order_addProduct", r -> {
			JsonObject u = user(r);
			if (u == null) {
				return fail(401, "请先登录");
			}
			JsonObject p = find("products", "id", r.get("pid"));
			if (p == null) {
				return fail(404, "商品不存在");
			}
			int num = r.getInt("buyNum", 0);
			if (num < 1) {
				return fail(400, "购买数量不正确");
			}
			int oid = nextId("orders", "oid");
			JsonObject o = obj("oid", oid, "uid", u.get("uid").getAsInt(), "pid", p.get("id").getAsInt(), "state", 1,
					"buyNum", num, "totalPrice", new BigDecimal(p.get("YHPrice").getAsString())
							.multiply(new BigDecimal(num)).setScale(2, RoundingMode.HALF_UP).toPlainString(),
					"receiverName", r.get("receiverName", ""), "callNumber", r.get("callNumber", ""),
					"address", r.get("address", ""), "telephone", r.get("telephone", ""),
					"orderCode", String.format("WZ%08d", oid), "date", now());
			table("orders").add(o);
			return ok("下单成功", payData(o));
		});
		on("order_proSubmit", r -> {
			JsonObject o = own(r);
			if (o == null || state(o) != 1) {
				return fail(400, "该订单不能支付");
			}
			return ok("订单已提交", payData(o));
		});
		on("order_pay", r -> {
			JsonObject o = own(r);
			if (o == null || state(o) != 1 || !"1".equals(r.get("status"))) {
				return fail(400, "该订单不能支付");
			}
			o.addProperty("state", 2);
			return ok("支付成功", null);
		});
		on("baseData_buyRecord", r -> {
			if (user(r) == null) {
				return fail(401, "请先登录");
			}
			JsonArray mine = where("orders", "uid", r.get("uid"));
			JsonArray list = new JsonArray();
			for (int i = mine.size() - 1; i >= 0; i--) {
				JsonObject o = mine.get(i).getAsJsonObject();
				JsonObject p = find("products", "id", o.get("pid"));
				list.add(obj("oid", o.get("oid"), "state", o.get("state"), "ti", p.get("ti"), "date", o.get("date"),
						"amount", o.get("buyNum"), "img", p.get("img")));
			}
			return ok("", page(list, r.getInt("pageIndex", 0), PAGE));
		});
		on("baseData_orderDetail", r -> {
			JsonObject o = find("orders", "oid", r.get("oid"));
			if (o == null) {
				return fail(404, "订单不存在");
			}
			JsonObject p = find("products", "id", o.get("pid"));
			int buyers = 0;
			for (JsonElement e : where("orders", "pid", o.get("pid"))) {
				int s = state(e.getAsJsonObject());
				if (s != 1 && s != 4) {
					buyers++;
				}
			}
			return ok("", obj("obj", obj("ti", p.get("ti"), "id", o.get("pid"), "orderId", o.get("oid"),
					"item", p.has("items") ? p.get("items") : new JsonArray(), "YHPrice", p.get("YHPrice"),
					"YLPrice", p.get("YLPrice"), "buyerNum", buyers, "orderCode", o.get("orderCode"),
					"orderDate", o.get("date"), "amount", o.get("buyNum"), "payMoney", o.get("totalPrice"),
					"con", p.get("content"))));
		});
		on("baseData_orderCancel", r -> change(r, 1, 4, "订单已取消", "该订单不能取消"));
		on("baseData_orderConfirm", r -> change(r, 2, 3, "已确认收货", "该订单不能确认收货"));
		on("product_appraise", r -> {
			JsonObject u = user(r);
			JsonObject o = own(r);
			if (u == null || o == null || state(o) != 3 || !o.get("pid").getAsString().equals(r.get("pid"))) {
				return fail(400, "该订单不能评论");
			}
			float score = Float.parseFloat(r.get("appraiseScore", "0"));
			String content = r.get("appraiseContent", "").trim();
			if (score <= 0 || score > 5 || content.isEmpty()) {
				return fail(400, "请填写评分和评价内容");
			}
			table("productComments").add(obj("pid", o.get("pid").getAsInt(), "uid", o.get("uid"), "name", u.get("userName").getAsString(),
					"content", content, "date", now(), "score", score));
			o.addProperty("state", 5);
			return ok("评论成功", null);
		});
	}

	private static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * alipayObj with its sign: the SHA1withRSA signature (base64) of the order info the app builds from it
	 * (ZfbPayUtil.getSeniorOrderInfo, total_fee as a Java float).
	 */
	static JsonObject signed(JsonObject a) {
		String info = "partner=\"" + a.get("partner").getAsString() + "\"&seller_id=\"" + a.get("seller_id").getAsString()
				+ "\"&out_trade_no=\"" + a.get("out_trade_no").getAsString() + "\"&subject=\"" + a.get("subject").getAsString()
				+ "\"&body=\"" + a.get("body").getAsString() + "\"&total_fee=\"" + (float) a.get("total_fee").getAsDouble()
				+ "\"&notify_url=\"" + a.get("notify_url").getAsString() + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"1m\"&return_url=\"m.alipay.com\"";
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(KEYS.getPrivate());
			s.update(info.getBytes(StandardCharsets.UTF_8));
			a.addProperty("sign", Base64.getEncoder().encodeToString(s.sign()));
			return a;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int state(JsonObject o) {
		return o.get("state").getAsInt();
	}

	/** The order of the oid param when it belongs to the asking user, else null. */
	private static JsonObject own(Req r) {
		JsonObject o = find("orders", "oid", r.get("oid"));
		return o != null && o.get("uid").getAsString().equals(r.get("uid")) ? o : null;
	}

	/** Moves the order of the oid param from one state to the next (these calls carry no uid). */
	private static JsonObject change(Req r, int from, int to, String done, String refused) {
		JsonObject o = find("orders", "oid", r.get("oid"));
		if (o == null || state(o) != from) {
			return fail(400, refused);
		}
		o.addProperty("state", to);
		return ok(done, null);
	}

	/** data of order_addProduct / order_proSubmit: take, obj and the Alipay order data. */
	private static JsonObject payData(JsonObject o) {
		JsonObject p = find("products", "id", o.get("pid"));
		return obj("take", obj("receiverName", o.get("receiverName"), "callNumber", o.get("callNumber"),
				"address", o.get("address")),
				"obj", obj("oid", o.get("oid"), "title", p.get("ti"), "buyNum", o.get("buyNum").getAsString(),
						"totalPrice", o.get("totalPrice")),
				"alipayObj", signed(obj("partner", "2088000000000001", "seller_id", "pay@app.example",
						"out_trade_no", o.get("orderCode"), "subject", p.get("ti"), "body", p.get("ti"),
						"total_fee", o.get("totalPrice").getAsDouble(), "notify_url", IMG_HOST + "/api/order_notify",
						"payment_type", "1")));
	}
}
