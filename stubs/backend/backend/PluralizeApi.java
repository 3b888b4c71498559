package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: part-time jobs (category 131). Collection "partJobs" {id, uid, ti, company, categoryId,
 * salaryId, jobRequire, name, telePhone, content, dt, visitNum}; salary ranges "partSalaries" (listed from low
 * to high pay), sort choices "partSorts" (type 1 = salary high to low, 2 = newest first).
 */
class PluralizeApi {

	static final int PAGE_SIZE = 10;

	static void register() {
		on("product_partWorkList", PluralizeApi::list);
		on("product_partWorkView", PluralizeApi::view);
		on("product_partWorkRelease", PluralizeApi::release);
		on("product_partMoneyCategory", r -> ok("", obj("items", table("partSalaries"))));
		on("product_partMoneySort", r -> ok("", obj("items", table("partSorts"))));
	}

	private static JsonObject list(Req r) {
		int cate = r.getInt("categoryId", 0);
		List<JsonObject> jobs = new ArrayList<JsonObject>();
		for (JsonElement e : table("partJobs")) {
			JsonObject o = e.getAsJsonObject();
			if (cate <= 0 || o.get("categoryId").getAsInt() == cate) {
				jobs.add(o);
			}
		}
		int sort = r.getInt("sortType", 0);
		if (sort == 1) {
			jobs.sort(Comparator.comparingInt((JsonObject o) -> o.get("salaryId").getAsInt()).reversed());
		} else if (sort == 2) {
			jobs.sort(Comparator.comparing((JsonObject o) -> o.get("dt").getAsString())
					.thenComparingInt(o -> o.get("id").getAsInt()).reversed());
		}
		JsonArray items = new JsonArray();
		for (JsonObject o : jobs) {
			items.add(obj("ID", o.get("id"), "ti", o.get("ti"), "company", o.get("company"), "date", o.get("dt"),
					"salaryTitle", salaryTitle(o)));
		}
		return ok("", page(items, r.getInt("pageIndex", 0), PAGE_SIZE));
	}

	/** One job for both readers: EditPluralizeActivity's keys and ProductDetailBean's. */
	private static JsonObject view(Req r) {
		JsonObject o = find("partJobs", "id", r.getInt("pid", 0));
		if (o == null) {
			return fail(404, "该兼职信息不存在");
		}
		o.addProperty("visitNum", o.get("visitNum").getAsInt() + 1);
		JsonObject cate = find("subCategories131", "id", o.get("categoryId"));
		JsonObject v = o.deepCopy();
		v.add("ID", o.get("id"));
		v.add("title", o.get("ti"));
		v.add("con", o.get("content"));
		v.add("require", o.get("jobRequire"));
		v.add("contact", o.get("name"));
		v.add("tele", o.get("telePhone"));
		v.addProperty("categoryTitle", cate == null ? "" : cate.get("ti").getAsString());
		v.addProperty("salaryTitle", salaryTitle(o));
		v.addProperty("salary", salaryTitle(o));
		v.addProperty("lnk", IMG_HOST + "/page/partJob" + o.get("id").getAsInt());
		v.add("items", new JsonArray());
		v.addProperty("collect", MineApi.collected(r, o.get("id").getAsInt()));
		return ok("", obj("obj", v));
	}

	private static JsonObject release(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonObject o;
		if (r.get("pid") != null) {
			o = find("partJobs", "id", r.get("pid"));
			if (o == null) {
				return fail(404, "该兼职信息不存在");
			}
			if (o.get("uid").getAsInt() != u.get("uid").getAsInt()) {
				return fail(403, "只能修改自己发布的兼职");
			}
		} else {
			o = obj("id", nextId("partJobs", "id"), "uid", u.get("uid"), "dt", now(), "visitNum", 0);
		}
		o.addProperty("ti", r.get("title", ""));
		o.addProperty("company", r.get("company", ""));
		o.addProperty("categoryId", r.getInt("categoryId", 0));
		o.addProperty("salaryId", r.getInt("salaryId", 0));
		o.addProperty("jobRequire", r.get("jobRequire", ""));
		o.addProperty("name", r.get("name", ""));
		o.addProperty("telePhone", r.get("telePhone", ""));
		o.addProperty("content", r.get("content", ""));
		if (r.get("pid") != null) {
			return ok("修改成功", null);
		}
		table("partJobs").add(o);
		return ok("发布成功", null);
	}

	private static String salaryTitle(JsonObject job) {
		JsonObject s = find("partSalaries", "salaryId", job.get("salaryId"));
		return s == null ? "面议" : s.get("ti").getAsString();
	}
}
