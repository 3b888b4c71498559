package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: favourites ("favourites" {collectID, uid, pid, inid, ti, con, dt}), the user's own posts (the
 * kinds' collections in POSTS, owner "uid"), feedback ("feedback" {id, uid, content, dt}) and the about-us page.
 */
class MineApi {

	/** The collections whose items can be collected, with the type id (inid) the app gives each kind. */
	static final String[][] KINDS = { { "products", "129" }, { "secondPosts", "130" }, { "partJobs", "131" },
			{ "shops", "133" }, { "notices", "158" } };
	/** The kinds users post: collection, type id, type title. */
	static final String[][] POSTS = { { "secondPosts", "130", "二手市场" }, { "partJobs", "131", "兼职招聘" },
			{ "hotPosts", "132", "雷锋墙" } };
	static final int PAGE_SIZE = 10;

	static void register() {
		on("collect_coll", MineApi::collect);
		on("collect_list", MineApi::list);
		on("collect_delBatch", MineApi::delBatch);
		on("product_myRelease", MineApi::myRelease);
		on("baseData_feedback", MineApi::feedback);
		on("baseData_aboutUs", r -> ok("", obj("weburl", IMG_HOST + "/page/about")));
	}

	/** 1 if the asking user has collected the item, else 0 (the detail screens' collect / iscoll). */
	static int collected(Req r, int pid) {
		for (JsonElement e : table("favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("pid").getAsInt() == pid && f.get("uid").getAsString().equals(r.get("uid"))) {
				return 1;
			}
		}
		return 0;
	}

	private static JsonObject collect(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		int pid = r.getInt("pid", 0);
		if (collected(r, pid) == 1) {
			return fail(201, "您已经收藏过了");
		}
		for (String[] kind : KINDS) {
			JsonObject item = find(kind[0], "id", pid);
			if (item != null) {
				String con = item.has("con") ? item.get("con").getAsString()
						: item.has("content") ? item.get("content").getAsString() : "";
				table("favourites").add(obj("collectID", nextId("favourites", "collectID"), "uid", r.get("uid"),
						"pid", pid, "inid", Integer.parseInt(kind[1]), "ti", item.get("ti").getAsString(), "con", con,
						"dt", now()));
				return ok("收藏成功", null);
			}
		}
		return fail(404, "该信息不存在");
	}

	/** The asker's favourites, newest first; answer id = the item's id; tnum at the top level. */
	private static JsonObject list(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		JsonArray favs = new JsonArray();
		JsonArray mine = where("favourites", "uid", r.get("uid"));
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject f = mine.get(i).getAsJsonObject();
			favs.add(obj("collectID", f.get("collectID"), "id", f.get("pid"), "inid", f.get("inid"), "ti", f.get("ti"),
					"con", f.get("con"), "dt", f.get("dt")));
		}
		JsonObject o = ok("", page(favs, r.getInt("pgnm", 0), PAGE_SIZE));
		o.addProperty("tnum", favs.size());
		return o;
	}

	/** type 1: the asker's favourites by collectID; type 2: the asker's own posts by pid. All or nothing. */
	private static JsonObject delBatch(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		boolean posts = "2".equals(r.get("type"));
		List<JsonObject> dels = new ArrayList<JsonObject>();
		List<String> from = new ArrayList<String>();
		for (String id : r.get("itemIds", "").split(",")) {
			JsonObject o = null;
			String table = "favourites";
			if (posts) {
				for (String[] kind : POSTS) {
					if (o == null) {
						o = find(table = kind[0], "id", id.trim());
					}
				}
			} else {
				o = find(table, "collectID", id.trim());
			}
			if (o == null || !o.get("uid").getAsString().equals(r.get("uid"))) {
				return fail(403, "只能删除自己的信息");
			}
			dels.add(o);
			from.add(table);
		}
		for (int i = 0; i < dels.size(); i++) {
			table(from.get(i)).remove(dels.get(i));
		}
		return ok("删除成功", null);
	}

	/** The asker's posts of every kind, newest first; tnum inside data. */
	private static JsonObject myRelease(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (String[] kind : POSTS) {
			for (JsonElement e : where(kind[0], "uid", r.get("uid"))) {
				JsonObject o = e.getAsJsonObject();
				mine.add(obj("typeId", Integer.parseInt(kind[1]), "pid", o.get("id"), "title", o.get("ti"), "typeTitle",
						kind[2], "dt", o.get("dt"), "visitedNum", o.has("visitNum") ? o.get("visitNum") : o.has("number") ? o.get("number") : 0));
			}
		}
		mine.sort(Comparator.comparing((JsonObject o) -> o.get("dt").getAsString())
				.thenComparingInt(o -> o.get("pid").getAsInt()).reversed());
		JsonArray items = new JsonArray();
		for (JsonObject o : mine) {
			items.add(o);
		}
		JsonObject data = page(items, r.getInt("pageIndex", 0), PAGE_SIZE);
		data.add("tnum", data.remove("totalNum"));
		return ok("", data);
	}

	private static JsonObject feedback(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		if (r.get("content", "").trim().isEmpty()) {
			return fail(400, "请输入反馈内容");
		}
		table("feedback").add(obj("id", nextId("feedback", "id"), "uid", user(r).get("uid"), "content", r.get("content"),
				"dt", now()));
		return ok("提交成功，感谢您的反馈", null);
	}
}
