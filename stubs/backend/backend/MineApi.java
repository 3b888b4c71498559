package backend;

import static backend.Backend.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: favourites, own posts, feedback and about us. */
class MineApi {

	/** The collections whose items can be collected, with the type id (inid) the app gives each kind. */
	static final String[][] KINDS = { { "products", "129" }, { "secondPosts", "130" }, { "partJobs", "131" },
			{ "shops", "133" }, { "notices", "158" } };

	static void register() {
		on("collect_coll", MineApi::collect);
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
}
