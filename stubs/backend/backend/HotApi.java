package backend;

import static backend.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: the Hot tab (category 132). Posts in "hotPosts" (ids 4001+, owner uid, author nicky/img copied
 * when written), comments in "hotComments" (appraiseId), praises in "hotPraises" (one per user and post).
 */
class HotApi {

	static final int PAGE = 5;

	static void register() {
		on("product_voiceList", HotApi::list);
		on("product_voiceView", HotApi::view);
		on("product_voiceCommentList", HotApi::comments);
		on("product_voicePointPraise", HotApi::praise);
		on("product_voiceAppraise", HotApi::comment);
		on("product_delAppraise", HotApi::delComment);
		on("product_voiceRelease", HotApi::release);
	}

	private static int commentCount(JsonObject p) {
		return where("hotComments", "pid", p.get("id").getAsInt()).size();
	}

	private static JsonArray sorted(JsonArray a, Comparator<JsonObject> c) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		l.sort(c);
		JsonArray out = new JsonArray();
		l.forEach(out::add);
		return out;
	}

	private static JsonObject list(Req r) {
		int cate = r.getInt("categoryId", 0);
		JsonArray posts = where("hotPosts", "categoryId", cate > 0 ? cate : null);
		Comparator<JsonObject> byId = Comparator.comparingInt(p -> -p.get("id").getAsInt());
		Comparator<JsonObject>[] sorts = new Comparator[] { byId,
				Comparator.comparing((JsonObject p) -> p.get("dt").getAsString()).reversed().thenComparing(byId),
				Comparator.comparingInt((JsonObject p) -> -commentCount(p)).thenComparing(byId),
				Comparator.comparingInt((JsonObject p) -> -p.get("praise").getAsInt()).thenComparing(byId) };
		int sort = r.getInt("sortType", 0);
		JsonObject data = page(sorted(posts, sorts[sort >= 0 && sort < sorts.length ? sort : 0]),
				r.getInt("pageIndex", 0), PAGE);
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("items")) {
			JsonObject p = e.getAsJsonObject();
			items.add(obj("id", p.get("id").getAsInt(), "ti", p.get("ti").getAsString(), "date",
					p.get("dt").getAsString(), "nicky", p.get("nicky").getAsString(), "praise", p.get("praise").getAsInt(),
					"comment", commentCount(p), "img", p.get("img").getAsString()));
		}
		data.add("items", items);
		return ok("", data);
	}

	private static JsonObject view(Req r) {
		JsonObject p = find("hotPosts", "id", r.getInt("pid", 0));
		if (p == null) {
			return fail(404, "该信息不存在");
		}
		JsonObject cate = find("subCategories132", "id", p.get("categoryId").getAsInt());
		return ok("", obj("obj", obj("nicky", p.get("nicky").getAsString(), "date", p.get("dt").getAsString(),
				"content", p.get("content").getAsString(), "contact", p.get("contact").getAsString(), "praise",
				p.get("praise").getAsInt(), "discuss", commentCount(p), "img", p.get("img").getAsString(), "items",
				p.get("items"), "link", IMG_HOST + "/page/hot" + p.get("id").getAsInt(), "categoryTitle",
				cate == null ? "" : cate.get("ti").getAsString(), "categoryId", p.get("categoryId").getAsInt())));
	}

	private static JsonObject comments(Req r) {
		JsonArray all = sorted(where("hotComments", "pid", r.getInt("pid", 0)),
				Comparator.comparingInt(c -> -c.get("appraiseId").getAsInt()));
		JsonObject data = page(all, r.getInt("pageIndex", 0), PAGE);
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("items")) {
			JsonObject c = e.getAsJsonObject();
			items.add(obj("appraiseId", c.get("appraiseId").getAsInt(), "uid", c.get("uid").getAsInt(), "user",
					c.get("nicky").getAsString(), "img", c.get("img").getAsString(), "comment",
					c.get("comment").getAsString(), "date", c.get("dt").getAsString()));
		}
		data.add("items", items);
		return ok("", data);
	}

	private static JsonObject praise(Req r) {
		if (user(r) == null) {
			return fail(401, "请先登录");
		}
		JsonObject p = find("hotPosts", "id", r.getInt("pid", 0));
		if (p == null) {
			return fail(404, "该信息不存在");
		}
		for (JsonElement e : where("hotPraises", "pid", p.get("id").getAsInt())) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(r.get("uid"))) {
				return fail(201, "您已经赞过了");
			}
		}
		table("hotPraises").add(obj("pid", p.get("id").getAsInt(), "uid", r.getInt("uid", 0)));
		p.addProperty("praise", p.get("praise").getAsInt() + 1);
		return ok("点赞成功", obj("obj", obj("praiseNum", p.get("praise").getAsInt())));
	}

	private static JsonObject comment(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		JsonObject p = find("hotPosts", "id", r.getInt("pid", 0));
		if (p == null) {
			return fail(404, "该信息不存在");
		}
		String con = r.get("appraiseContent", "").trim();
		if (con.isEmpty()) {
			return fail(400, "请输入评论内容");
		}
		table("hotComments").add(obj("appraiseId", nextId("hotComments", "appraiseId"), "pid", p.get("id").getAsInt(),
				"uid", u.get("uid").getAsInt(), "nicky", u.get("userName").getAsString(), "img",
				u.get("img").getAsString(), "comment", con, "dt", now()));
		return ok("评论成功", null);
	}

	private static JsonObject delComment(Req r) {
		JsonObject c = find("hotComments", "appraiseId", r.getInt("userAppraiseId", 0));
		if (c == null) {
			return fail(404, "该评论不存在");
		}
		if (!c.get("uid").getAsString().equals(r.get("reviewerId"))) {
			return fail(403, "只能删除自己的评论");
		}
		table("hotComments").remove(c);
		return ok("删除成功", null);
	}

	private static JsonObject release(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail(401, "请先登录");
		}
		String con = r.get("content", "").trim();
		if (con.isEmpty()) {
			return fail(400, "请输入详细介绍");
		}
		int cate = r.getInt("categoryId", 0);
		if (find("subCategories132", "id", cate) == null) {
			return fail(400, "请选择分类");
		}
		JsonObject p;
		int pid = r.getInt("pid", 0);
		if (pid > 0) {
			p = find("hotPosts", "id", pid);
			if (p == null) {
				return fail(404, "该信息不存在");
			}
			if (p.get("uid").getAsInt() != u.get("uid").getAsInt()) {
				return fail(403, "只能修改自己的发布");
			}
		} else {
			p = obj("id", Math.max(4001, nextId("hotPosts", "id")), "uid", u.get("uid").getAsInt(), "nicky",
					u.get("userName").getAsString(), "img", u.get("img").getAsString(), "praise", 0, "dt", now());
			table("hotPosts").add(p);
		}
		JsonArray items = new JsonArray();
		for (String s : r.get("imgUrl", "").split(",")) {
			if (!s.trim().isEmpty()) {
				items.add(obj("img", s.trim()));
			}
		}
		p.addProperty("ti", con.length() > 20 ? con.substring(0, 20) : con);
		p.addProperty("content", con);
		p.addProperty("contact", r.get("contactMeans", ""));
		p.addProperty("categoryId", cate);
		p.add("items", items);
		return ok(pid > 0 ? "修改成功" : "发布成功", null);
	}
}
