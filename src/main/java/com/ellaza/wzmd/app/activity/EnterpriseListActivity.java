/*
 * Lists the subcategories and featured entries for one category id taken from the intent. After
 * the views and adapter are built, initDatas fires two concurrent requests: loadFocus fills efocus
 * and loadCate fills cateData, and each also passes its items to EnterpriseHomeAdapter. Clicks map
 * back through those lists: a subcategory opens EnterPriseCateActivity, and a featured item opens
 * EnterPriseDetailActivity with its inid as the id.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EnterpriseHomeAdapter;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.SubCateBean;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级企业列表
 */
public class EnterpriseListActivity extends BaseActivity {

	/**
	 * Same key strings as EnterPriseDetailActivity; KEY_CATE_ID is sent as "typeId" and
	 * "categoryId".
	 */
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";

	protected Context mContext;

	private int keyId;
	private String mTitle;

	private XListView xlistview;
	
	private EnterpriseHomeAdapter mAdapter;


	protected AsyncHttpClient mHttpClient;
	/**
	 * Mirror the items given to the adapter, so click callbacks can index into them.
	 */
	private List<SubCateBean> cateData;
	private List<FocusAdBean> efocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise);
		mContext = this;
		mTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		keyId = getIntent().getIntExtra(KEY_CATE_ID, 0);

		// Passing 0 for both icons gives a navigation bar without right-hand buttons.
		initNav(mTitle, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		// Same half-width limit as the detail screen, for example 540 on a 1080 px wide screen;
		// the scroll listener below clears it past index 1.
		final int h = ScreenUtil.getScreenWidth(mContext) * 8 / 16;
		xlistview.setNoScrollY(h);
		xlistview.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				System.out.println("i:" + firstVisibleItem + "i2:" + visibleItemCount + "i3:" + totalItemCount);
				if (firstVisibleItem > 1) {
					xlistview.setNoScrollY(0);
				} else {
					xlistview.setNoScrollY(h);
				}
			}
		});
		cateData = new ArrayList<SubCateBean>();
		efocus = new ArrayList<FocusAdBean>();
		mAdapter = new EnterpriseHomeAdapter(mContext);
		mAdapter.setOnHomeListener(new EnterpriseHomeAdapter.OnEnterpriseListener() {
			
			@Override
			public void onCate(int position, int layoutId) {
				// The subcategory is looked up by layoutId, not position; its id and title become
				// the extras of the category screen.
				SubCateBean sd = cateData.get(layoutId);
				Intent intent = new Intent();
				intent.setClass(mContext, EnterPriseCateActivity.class);
				intent.putExtra("KEY_CATE_ID",
						sd.getId());
				intent.putExtra("KEY_NAV_TITLE",
						sd.getTi());
				startActivity(intent);
			}

			@Override
			public void onAd(int position) {
				// The featured item at position supplies its inid as the detail screen's
				// KEY_CATE_ID, so the detail loads that entry.
				FocusAdBean ef = efocus.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, EnterPriseDetailActivity.class);
				intent.putExtra(EnterPriseDetailActivity.KEY_CATE_ID,
						ef.getInid());
				intent.putExtra(EnterPriseDetailActivity.KEY_NAV_TITLE,
						ef.getTi());
				startActivity(intent);
			}
		});
		xlistview.setAdapter(mAdapter);

	}

	// 初始化数据
	private void initDatas() {
		mHttpClient = new AsyncHttpClient();
		cateData.clear();
		// Both requests share one client and run at once; their responses can arrive in either
		// order because each fills its own list.
		loadFocus();
		loadCate();
	}

	private void loadFocus() {
		RequestParams params = new RequestParams();
		// pageIndex is fixed at 0, so only the first page is requested.
		params.put("typeId", String.valueOf(keyId));
		params.put("pageIndex", String.valueOf(0));
		mHttpClient.get("http://api.shop-portal.example/api/product_hotShopList", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				try {
					JSONObject response = new JSONObject(body);
					int code = response.getInt("code");
					if (code == 200) {
						JSONObject res = new JSONObject(response
								.getString("data"));
						if (res.has("items")) {
							String items = res
									.getString("items");
							Type typeOfT = new TypeToken<List<FocusAdBean>>() {
							}.getType();
							List<FocusAdBean> focus = new Gson().fromJson(
									items, typeOfT);
							// img is replaced by img2 before the items reach efocus and the
							// adapter, so every later reader sees img2.
							for(FocusAdBean fb: focus){
								fb.setImg(fb.getImg2());
							}
							efocus.addAll(focus);
							mAdapter.updateFocus(focus);
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	

	/**
	 * Requests the subcategories of keyId. A non-200 code, a missing "items" field or bad JSON
	 * leaves cateData and the adapter unchanged, without any message.
	 */
	private void loadCate() {
		RequestParams params = new RequestParams();
		params.put("categoryId", String.valueOf(keyId));
		mHttpClient.get("http://api.shop-portal.example/api/baseData_listCategory", params, new DefaultAsyncCallback(
				this) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				try {
					JSONObject response = new JSONObject(body);
					int code = response.getInt("code");
					if (code == 200) {
						JSONObject res = new JSONObject(
								response.getString("data"));
						if (res.has("items")) {
							String items = res
									.getString("items");
							Type typeOfT = new TypeToken<List<SubCateBean>>() {
							}.getType();
							List<SubCateBean> cate = new Gson().fromJson(items,
									typeOfT);
							cateData.addAll(cate);
							mAdapter.updateCate(cate);
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	
}
