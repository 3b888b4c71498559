package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: the enterprises part (category 133): featured shops, shops of a sub-category, shop detail. */
class EnterpriseApi {

	static void register() {
		on("product_hotShopList", EnterpriseApi::hotShops);
		on("product_shopList", EnterpriseApi::shops);
		on("product_shopView", EnterpriseApi::shopView);
	}

	/** Featured shops ("hot": 1) of category 133, as banner items. */
	private static JsonObject hotShops(Req r) {
		JsonArray items = new JsonArray();
		if ("133".equals(r.get("typeId"))) {
			for (JsonElement e : where("shops", "hot", 1)) {
				JsonObject s = e.getAsJsonObject();
				items.add(obj("inid", s.get("id"), "ti", s.get("ti"), "img2", s.get("img")));
			}
		}
		return ok("", page(items, r.getInt("pageIndex", 0), 5));
	}

	/** Shops of the sub-category typeId. */
	private static JsonObject shops(Req r) {
		JsonArray items = new JsonArray();
		for (JsonElement e : where("shops", "categoryId", r.getInt("typeId", 0))) {
			JsonObject s = e.getAsJsonObject();
			items.add(obj("id", s.get("id"), "title", s.get("ti"), "content", s.get("content"), "img", s.get("img"),
					"tel", s.get("tel")));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), 10));
	}

	private static JsonObject shopView(Req r) {
		int pid = r.getInt("pid", 0);
		JsonObject s = find("shops", "id", pid);
		if (s == null) {
			return fail(404, "该商户不存在");
		}
		JsonObject o = obj("ti", s.get("ti"), "content", s.get("content"), "tel", s.get("tel"), "address",
				s.get("address"), "img", s.get("img"), "link", IMG_HOST + "/page/shop" + pid, "iscoll",
				MineApi.collected(r, pid), "item", s.has("item") ? s.get("item") : new JsonArray());
		return ok("", obj("obj", o));
	}
}
