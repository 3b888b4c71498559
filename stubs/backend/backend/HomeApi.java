package backend;

import static backend.Backend.*;

/** Backend stand-in: the home tab's banner, categories and recommended categories. */
class HomeApi {

	static void register() {
		on("baseData_stat", r -> ok("", obj("items", where("ads", "adverType", r.get("adverType", "1")))));
		on("baseData_listHeadCategory", r -> ok("", obj("items", table("headCategories"))));
		// sub-categories of a part: collection "subCategories<parent id>", e.g. subCategories130
		on("baseData_listCategory", r -> ok("", obj("items", table("subCategories" + r.get("categoryId")))));
		on("product_headHotList", r -> ok("", page(table("hotCategories"), r.getInt("pageIndex", 0), 10)));
	}
}
