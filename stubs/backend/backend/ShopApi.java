package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: the mall (products of type 129 in collection "products", sorted and paged), product
 * detail, product comments ("productComments": pid, uid, name, content, date, score) and the Employ tab's
 * list (the products of type 159, recruiting).
 */
class ShopApi {

	static final int PAGE_SIZE = 5;
	/** Type of the products the Employ tab lists (MyApp.proDetailMap shows them in the shop detail). */
	static final int RECRUIT_TYPE = 159;

	static void register() {
		on("product_list", ShopApi::list);
		on("product_view", ShopApi::view);
		on("product_proCommentList", r -> ok("", page(where("productComments", "pid", r.getInt("pid", 0)),
				r.getInt("pageIndex", 0), PAGE_SIZE)));
		on("product_deliverList", r -> ok("", page(beans(where("products", "typeId", RECRUIT_TYPE)),
				r.getInt("pageIndex", 0), PAGE_SIZE)));
	}

	/** typeId, categoryId (absent or 0 = all), sortType = index in AppConfig.SORTS, pageIndex (0-based). */
	private static JsonObject list(Req r) {
		int categoryId = r.getInt("categoryId", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : where("products", "typeId", r.getInt("typeId", 0))) {
			JsonObject p = e.getAsJsonObject();
			if (categoryId == 0 || p.get("categoryId").getAsInt() == categoryId) {
				found.add(p);
			}
		}
		Comparator<JsonObject> price = Comparator.comparingDouble(p -> p.get("YHPrice").getAsDouble());
		switch (r.getInt("sortType", 0)) {
		case 1:
			found.sort(price);
			break;
		case 2:
			found.sort(price.reversed());
			break;
		case 3:
			found.sort(Comparator.comparingInt((JsonObject p) -> p.get("count").getAsInt()).reversed());
			break;
		default:
			found.sort(Comparator.comparingInt(p -> p.get("id").getAsInt()));
		}
		JsonArray sorted = new JsonArray();
		found.forEach(sorted::add);
		return ok("", page(beans(sorted), r.getInt("pageIndex", 0), PAGE_SIZE));
	}

	/** The list rows (ProductBean): the stored product with its id under "ID". */
	private static JsonArray beans(JsonArray products) {
		JsonArray out = new JsonArray();
		for (JsonElement e : products) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("ID", p.get("id").getAsInt());
			out.add(p);
		}
		return out;
	}

	/** pid, uid (optional: collect = 1 when that user has collected it). */
	private static JsonObject view(Req r) {
		int pid = r.getInt("pid", 0);
		JsonObject p = find("products", "id", pid);
		if (p == null) {
			return fail(404, "该商品不存在");
		}
		JsonArray comments = where("productComments", "pid", pid);
		double sum = 0;
		for (JsonElement c : comments) {
			sum += c.getAsJsonObject().get("score").getAsDouble();
		}
		JsonObject o = obj("ID", pid, "ti", p.get("ti").getAsString(), "con", p.get("content").getAsString(),
				"lnk", IMG_HOST + "/page/product" + pid, "img", p.get("img").getAsString(),
				"items", p.has("items") ? p.get("items") : new JsonArray(), "collect", MineApi.collected(r, pid),
				"YHPrice", p.get("YHPrice").getAsString(), "YLPrice", p.has("YLPrice") ? p.get("YLPrice").getAsString() : "",
				"person", p.get("count").getAsInt(), "conPerson", comments.size(),
				"score", comments.size() == 0 ? 0 : Math.round(sum / comments.size() * 10) / 10.0);
		JsonObject data = new JsonObject();
		data.add("obj", o); // not obj(): its Gson copy would drop a product's null "items"
		return ok("", data);
	}
}
