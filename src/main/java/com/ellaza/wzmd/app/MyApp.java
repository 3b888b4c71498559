/*
 * Application subclass whose onCreate runs once per process before any activity. It starts JPush,
 * stores itself in a static instance, reads the saved user id, configures the shared image loader
 * and builds two static tables that map numeric category ids to activity classes. Other classes
 * read these static fields directly; for example, the payment screen sends uid to the server. The
 * fields are only set once onCreate has run.
 */
package com.ellaza.wzmd.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.ellaza.wzmd.app.activity.EnterPriseDetailActivity;
import com.ellaza.wzmd.app.activity.EnterpriseListActivity;
import com.ellaza.wzmd.app.activity.GameListActivity;
import com.ellaza.wzmd.app.activity.HotDetailActivity;
import com.ellaza.wzmd.app.activity.NoticeDetailActivity;
import com.ellaza.wzmd.app.activity.NoticeListActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2PluralizeListActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2SecondListActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopListActivity;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint hint to use SparseArray for the Integer-keyed maps below.
 */
@SuppressLint("UseSparseArrays")
public class MyApp extends Application {

	public static String acode;
	/**
	 * Read from shared preferences under "UID" at startup. Later writes to that preference do not
	 * reach this field unless other code reassigns it.
	 */
	public static String uid;
	public static MyApp instance;
	/**
	 * Maps a category id to its list screen. A key absent here, such as 132 or 159, makes
	 * HashMap.get return null.
	 */
	public static Map<Integer, Class<?>> cateListMap;
	/**
	 * Maps a category id to its detail screen. Ids 129 and 159 both open the shop detail class.
	 * Ids 132 and 159 have a detail screen but no list screen, while 134 has a list screen but no
	 * detail screen.
	 */
	public static Map<Integer, Class<?>> proDetailMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// jpush
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// app
		instance = this;
		initDatas();
		initImageLoader();
		initCateListMap();
	}

	private void initDatas() {
		acode = "1";
		uid = SharedPreferencesUtil.read(this,"UID");
	}

	private void initCateListMap() {
		cateListMap = new HashMap<Integer, Class<?>>();
		cateListMap.put(129, Pro2ShopListActivity.class);
		cateListMap.put(130, Pro2SecondListActivity.class);
		cateListMap.put(131, Pro2PluralizeListActivity.class);
		cateListMap.put(133, EnterpriseListActivity.class);
		cateListMap.put(158, NoticeListActivity.class);
		cateListMap.put(134, GameListActivity.class);
		proDetailMap = new HashMap<Integer, Class<?>>();
		proDetailMap.put(129, Pro2ShopDetailActivity.class);
		proDetailMap.put(130, Pro2SecondDetailActivity.class);
		proDetailMap.put(131, Pro2PluralizeDetailActivity.class);
		proDetailMap.put(132, HotDetailActivity.class);
		proDetailMap.put(133, EnterPriseDetailActivity.class);
		proDetailMap.put(158, NoticeDetailActivity.class);
		proDetailMap.put(159, Pro2ShopDetailActivity.class);
	}

	/**
	 * Parses versionName as a float, so "1.5" gives 1.5f. A name such as "1.5.2" makes
	 * Float.valueOf throw NumberFormatException, which passes out to the caller.
	 */
	public float getVersionCode() throws Exception {
		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;

		return Float.valueOf(version);
	}

	private void initImageLoader() {

		// The screen size caps the dimensions of decoded bitmaps kept in the memory cache.
		int w = ScreenUtil.getScreenWidth(getApplicationContext());
		int h = ScreenUtil.getScreenHeight(getApplicationContext());
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "com/ellaza/wzmd/img/cache");

		// Sets two loader threads at priority 4, one below normal. LIFO order loads the most
		// recently requested image first. The memory cache holds 10 * 1024 * 1024 = 10485760 bytes
		// through weak references and keeps one size per image. The disk cache lives in the app's
		// own cache subdirectory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(w, h)
				.threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
				.memoryCacheSize(10 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();

		// Initialises the singleton that the rest of the app obtains through
		// ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
	}

}
