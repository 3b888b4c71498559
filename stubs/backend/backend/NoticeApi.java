package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: the notices part (category 158): hot notices, notice list, notice detail. */
class NoticeApi {

	static void register() {
		on("product_hotBulletinList", NoticeApi::hotNotices);
		on("product_bulletinList", NoticeApi::notices);
		on("product_bulletinView", NoticeApi::noticeView);
	}

	/** Hot notices ("hot": 1), as banner items. */
	private static JsonObject hotNotices(Req r) {
		JsonArray items = new JsonArray();
		for (JsonElement e : where("notices", "hot", 1)) {
			JsonObject n = e.getAsJsonObject();
			items.add(obj("inid", n.get("id"), "ti", n.get("ti"), "img2", n.get("img")));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), 5));
	}

	private static JsonObject notices(Req r) {
		JsonArray items = new JsonArray();
		for (JsonElement e : table("notices")) {
			JsonObject n = e.getAsJsonObject();
			items.add(obj("id", n.get("id"), "ti", n.get("ti"), "content", n.get("content"), "img", n.get("img"),
					"link", link(n), "linkUrl", link(n)));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), 5));
	}

	private static JsonObject noticeView(Req r) {
		JsonObject n = find("notices", "id", r.getInt("pid", 0));
		if (n == null) {
			return fail(404, "该公告不存在");
		}
		return ok("", obj("obj", obj("ti", n.get("ti"), "content", n.get("content"), "img2", n.get("img"), "lnk",
				link(n), "linkUrl", link(n), "iscoll", MineApi.collected(r, n.get("id").getAsInt()))));
	}

	/** The notice's page, served by the backend. */
	private static String link(JsonObject n) {
		return IMG_HOST + "/page/notice" + n.get("id").getAsInt();
	}
}
