/*
 * Builds the home screen from three independent requests: focus ads, head categories and a paged
 * hot-category list. All three feed one HomeAdapter shown in an XListView. firstLoad starts all
 * three at page 0, while load-more fetches only the next hot-category page. The shared count field
 * tracks how many responses have come back; once it reaches 3, onComplete ends the animation
 * according to state. Taps on ads and categories come back through OnHomeListener as indexes into
 * the lists those callbacks stored, and each tap opens a matching activity.
 */
package com.ellaza.wzmd.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.activity.MainWebDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopDetailActivity;
import com.ellaza.wzmd.app.activity.Pro2ShopListActivity;
import com.ellaza.wzmd.app.adapter.HomeAdapter;
import com.ellaza.wzmd.app.adapter.HomeAdapter.OnHomeListener;
import com.ellaza.wzmd.app.bean.CateBean;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.TJCateBean;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.ellaza.wzmd.app.widget.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

	private HomeAdapter mAdapter;
	private XListView xlistview;
	/**
	 * 0 means the first load, 1 a pull-to-refresh and 2 a load-more. The value is passed to
	 * onComplete once count reaches 3.
	 */
	private int state = 0;
	
	private List<CateBean> homeCate;
	private List<TJCateBean> tjCate;
	/**
	 * pgnm is the last hot-category page requested. count is how many expected responses have
	 * returned; each success or failure adds one.
	 */
	private int pgnm;
	private int count;
	private List<FocusAdBean> adsTemp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set up here rather than in onResume, so views and data load once for each created view.
		initNav(getResources().getString(R.string.app_name), true, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView) getView().findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Reset so that all three requests from firstLoad must return before the header
				// stops: 0 + 3 = 3.
				count = 0;
				state = 1;
				firstLoad();
			}
			@Override
			public void onLoadMore() {
				// Load-more runs only one request, so starting at 2 lets its single response reach
				// 3. For example, count goes 2 → 3, then onComplete(state 2) calls stopLoadMore.
				count = 2;
				pgnm = pgnm + 1;
				state = 2;
				loadTJCate(pgnm);
			}
		});
		mAdapter = new HomeAdapter(getActivity());
		xlistview.setAdapter(mAdapter);
		
		mAdapter.setOnHomeListener(new OnHomeListener() {
			@Override
			public void onPro(int id) {
				
			}
			@Override
			public void onCate(int which, int i) {
				// A which of 0 indexes homeCate and a which of 2 indexes tjCate; any other value
				// does nothing.
				switch (which) {
				case 0:
					CateBean c = homeCate.get(i);
					if (null != c) 
					{
						// The target activity comes from a map keyed by category id. An id with no
						// entry opens nothing.
						Class<?> clazz = MyApp.cateListMap.get(c.getId());
						if (null != clazz) {
							Intent intent = new Intent(getActivity(), clazz);
							// Only the listed ids get the id and title extras. Any other mapped id
							// starts its activity without them.
							if (c.getId() == 130) {
								intent.putExtra("KEY_CATE_ID", c.getId());
								intent.putExtra("KEY_NAV_TITLE", c.getTi());
							} else if (c.getId() == 129) {
								intent.putExtra("KEY_CATE_ID", c.getId());
								intent.putExtra("KEY_NAV_TITLE", c.getTi());
							} else if (c.getId() == 131) {
								intent.putExtra("KEY_CATE_ID", c.getId());
								intent.putExtra("KEY_NAV_TITLE", c.getTi());
							} else if (c.getId() == 133) {
								intent.putExtra("KEY_CATE_ID", c.getId());
								intent.putExtra("KEY_NAV_TITLE", c.getTi());
							} else if (c.getId() == 158) {
								intent.putExtra("KEY_CATE_ID", c.getId());
								intent.putExtra("KEY_NAV_TITLE", c.getTi());
							} 
							startActivity(intent);
						}
					}
					break;
				case 2:
					TJCateBean cs = tjCate.get(i);
					if (null != cs) 
					{
						Intent intent = new Intent(getActivity(), Pro2ShopListActivity.class);
						intent.putExtra("KEY_CATE_ID", cs.getTypeId());
						intent.putExtra("KEY_NAV_TITLE", cs.getCategoryTitle());
						// Passes the type id as KEY_CATE_ID and the category id separately as
						// KEY_CATE_INIT.
						intent.putExtra("KEY_CATE_INIT", cs.getCategoryId());
						startActivity(intent);
					}
					break;
				}
			}
			@Override
			public void onAd(int i) {
				FocusAdBean ad = adsTemp.get(i);
				Intent intent = null;
				if (null != ad) {
					// Type 1 opens the in-app product detail by inid. Any other type opens a web
					// page with the ad's link.
					if (Integer.parseInt(ad.getType()) != 1) {
						String lnk = ad.getLnk();
						if (lnk != null && !lnk.startsWith("http://") && !lnk.startsWith("https://")) {
							lnk = "http://" + lnk;
						}
						intent = new Intent(getActivity(), MainWebDetailActivity.class);
						intent.putExtra("KEY_NAV_TITLE", "产品详情");
						intent.putExtra("KEY_LINK", lnk);
					} else {
						int id = ad.getInid();
						intent = new Intent(getActivity(), Pro2ShopDetailActivity.class);
						intent.putExtra("KEY_PRO_ID", id);
						intent.putExtra("KEY_NAV_TITLE", "产品详情");
					}
					startActivity(intent);
				}
			}
			@Override
			public void onAllPro() {
				
			}
		});
	}

	private void initDatas() {
		firstLoad();
	}
	
	/**
	 * The page is reset to 0 so loadTJCate replaces tjCate instead of appending to it. The three
	 * requests run in parallel and can return in any order.
	 */
	private void firstLoad() {
		pgnm = 0;
		loadListFocusAd();
		loadCate();
		loadTJCate(pgnm);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}
	
	private void loadTJCate(final int page) 
	{
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(page));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.mall.example/api/product_headHotList", params,
				new DefaultAsyncCallback(getActivity()) {
					@SuppressWarnings("serial")
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								int tNum = res.getInt("totalNum");
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<TJCateBean>>() {}.getType();
								List<TJCateBean> temp = new Gson().fromJson(items, typeOfT);
								// Page 0 replaces the list with the parsed one. A later page
								// appends to it and keeps the earlier rows.
								if (page > 0) {
									tjCate.addAll(temp);
								} else {
									tjCate = temp;
								}
								
								mAdapter.updateTJCate(tjCate);
								
								// Load-more stays on while the server reports more rows than the
								// list holds. With totalNum 25 and 10 rows held it is enabled; at
								// 25 of 25 it turns off.
								if (tNum > tjCate.size()) {
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// the three home loads share the counter; finish once all have returned
							if (++count >= 3) {
								onComplete(xlistview, state);
							}
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						// A failed request still counts toward the three, so one failure does not
						// leave the header spinning.
						if (++count >= 3) {
							onComplete(xlistview, state);
						}
					}
				});
	}

	private void loadCate() 
	{
		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.mall.example/api/baseData_listHeadCategory", params,
				new DefaultAsyncCallback(getActivity()) {
					@SuppressWarnings("serial")
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<CateBean>>() {}.getType();
								// Stored for onCate, which indexes it by the position the adapter
								// reports.
								homeCate = new Gson().fromJson(items, typeOfT);
								
								mAdapter.updateCate(homeCate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (++count >= 3) {
								onComplete(xlistview, state);
							}
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						if (++count >= 3) {
							onComplete(xlistview, state);
						}
					}
				});
	}
	
	private void loadListFocusAd() {
		RequestParams params = new RequestParams();
		params.put("adverType", "1");

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.mall.example/api/baseData_stat", params,
				new DefaultAsyncCallback(getActivity()) {
					@SuppressWarnings("serial")
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(
										response.getString("data"));
								String items = res.getString("items");
								Type typeOfT = new TypeToken<List<FocusAdBean>>() {}.getType();
								// Kept in adsTemp so onAd can map a tapped position back to its
								// ad.
								adsTemp = new Gson().fromJson(items, typeOfT);
								
								mAdapter.updateFocusAds(adsTemp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (++count >= 3) {
								onComplete(xlistview, state);
							}
						}
					}

					@Override
					public void onFail(int errno, String error) {
						super.onFail(errno, error);
						if (++count >= 3) {
							onComplete(xlistview, state);
						}
					}
				});
	}
}
