/*
 * Static tables: the main tab fragment classes in display order, and three label arrays for sort
 * menus.
 */
package com.ellaza.wzmd.app.constants;

import com.ellaza.wzmd.app.view.EmployFragment;
import com.ellaza.wzmd.app.view.HomeFragment;
import com.ellaza.wzmd.app.view.HotFragment;
import com.ellaza.wzmd.app.view.UserFragment;

public class AppConfig {

	// 底部标签页：首页、热点、招聘、我的
	public static final Class<?>[] MAIN_TAB_FRAGMENTS = { HomeFragment.class,
			HotFragment.class, EmployFragment.class, UserFragment.class };

	// 排序方式，下标即sortType
	public static final String[] SORTS = { "默认排序", "价格最低", "价格最高", "销量最高" };
	/**
	 * As with SORTS, each array index is the sort type value, so reordering these labels changes
	 * which type each label stands for.
	 */
	public static final String[] SecondSORTS = { "默认排序", "最新发布", "价格最低", "价格最高" };
	public static final String[] HOTSORTS = { "默认排序", "最新发布", "评论最多", "点赞最多" };
}
