package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: the second-hand market (category 130). Posts live in "secondPosts" (ids 2001+), stored with
 * the keys of ProductDetailBean (ti, con, cost, dt, number, address, categoryId, categoryTitle, contact, tele,
 * items) plus "id", the owner "uid" and "typeId"; sub-categories in "subCategories130".
 */
class SecondApi {

	static final int PAGE_SIZE = 5;

	static void register() {
		on("product_helpList", SecondApi::list);
		on("product_helpView", SecondApi::view);
		on("product_helpRelease", SecondApi::release);
	}

	/** Price for sorting; "面议" and other non-numbers sort last. */
	private static double price(JsonObject p) {
		try {
			return Double.parseDouble(p.get("cost").getAsString());
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	// sortType: index in AppConfig.SecondSORTS {"默认排序","最新发布","价格最低","价格最高"}
	private static JsonObject list(Req r) {
		int cate = r.getInt("categoryId", 0);
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonElement e : where("secondPosts", "typeId", r.get("typeId", "130"))) {
			JsonObject p = e.getAsJsonObject();
			if (cate <= 0 || p.get("categoryId").getAsInt() == cate) {
				posts.add(p);
			}
		}
		int sort = r.getInt("sortType", 0);
		if (sort == 0) {
			posts.sort(Comparator.comparingInt((JsonObject p) -> p.get("id").getAsInt()).reversed());
		} else if (sort == 1) {
			posts.sort(Comparator.comparing((JsonObject p) -> p.get("dt").getAsString()).reversed());
		} else if (sort == 2) {
			posts.sort(Comparator.comparingDouble(SecondApi::price));
		} else if (sort == 3) {
			posts.sort(Comparator.comparingDouble((JsonObject p) -> price(p) == Double.MAX_VALUE ? -1 : price(p))
					.reversed());
		}
		JsonArray items = new JsonArray();
		for (JsonObject p : posts) {
			items.add(obj("ID", p.get("id").getAsInt(), "ti", p.get("ti").getAsString(), "img", firstImg(p), "date",
					p.get("dt").getAsString(), "cost", p.get("cost").getAsString()));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), PAGE_SIZE));
	}

	private static String firstImg(JsonObject p) {
		JsonArray imgs = p.getAsJsonArray("items");
		return imgs.size() > 0 ? imgs.get(0).getAsJsonObject().get("img").getAsString() : "";
	}

	private static JsonObject view(Req r) {
		int pid = r.getInt("pid", 0);
		JsonObject p = find("secondPosts", "id", pid);
		if (p == null) {
			return fail(404, "该信息不存在");
		}
		if (!p.get("uid").getAsString().equals(r.get("uid"))) {
			p.addProperty("number", p.get("number").getAsInt() + 1);
		}
		JsonObject o = p.deepCopy();
		o.remove("id");
		o.addProperty("ID", pid);
		o.addProperty("img", firstImg(p));
		o.addProperty("lnk", IMG_HOST + "/page/second" + pid);
		o.addProperty("collect", MineApi.collected(r, pid));
		return ok("", obj("obj", o));
	}

	private static JsonObject release(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		JsonObject cate = find("subCategories130", "id", r.getInt("categoryId", 0));
		if (cate == null) {
			return fail(400, "请选择分类");
		}
		JsonObject p;
		if (r.get("pid") != null) {
			p = find("secondPosts", "id", r.get("pid"));
			if (p == null) {
				return fail(404, "该信息不存在");
			}
			if (!p.get("uid").getAsString().equals(r.get("uid"))) {
				return fail(403, "只能修改自己的发布");
			}
		} else {
			p = obj("id", Math.max(2001, nextId("secondPosts", "id")), "uid", Integer.parseInt(r.get("uid")), "typeId",
					r.getInt("typeId", 130), "dt", now(), "number", 0);
			table("secondPosts").add(p);
		}
		JsonArray items = new JsonArray();
		for (String url : r.get("imgUrl", "").split(",")) {
			if (!url.isEmpty()) {
				items.add(obj("img", url));
			}
		}
		p.addProperty("ti", r.get("title"));
		p.addProperty("con", r.get("content"));
		p.addProperty("cost", r.get("cost"));
		p.addProperty("address", r.get("address"));
		p.addProperty("contact", r.get("name"));
		p.addProperty("tele", r.get("telePhone"));
		p.addProperty("categoryId", cate.get("id").getAsInt());
		p.addProperty("categoryTitle", cate.get("ti").getAsString());
		p.add("items", items);
		return ok(r.get("pid") != null ? "修改成功" : "发布成功", null);
	}
}
