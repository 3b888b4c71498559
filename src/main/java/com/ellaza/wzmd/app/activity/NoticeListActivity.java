/*
 * Lists bulletins in a pull-to-refresh list under a header of hot bulletins, and opens
 * NoticeDetailActivity for a tapped entry. initDatas fetches the header items once, along with the
 * first list page. onRefresh reloads page 0 and onLoadMore asks for pgnm + 1. Depending on state,
 * each list response either replaces nbData or appends to it, and pgnm only advances once an
 * appended page arrives. nbData and nfocus mirror what the adapter shows, so tap positions map
 * back to beans.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.NoticeListAdapter;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.NoticeBean;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView2;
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
 * 公告
 * 
 */
public class NoticeListActivity extends BaseActivity {
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	protected AsyncHttpClient mHttpClient;
	private NoticeListAdapter mAdapter;
	private XListView2 xlistview;
	/**
	 * Zero-based index of the last list page that has been merged into nbData.
	 */
	private int pgnm;// 开始第几页
	private int state;// 0第一次进入 1刷新 2加载更多
	private String navTitle;
	private int cateId;
	private List<NoticeBean> nbData;
	private List<FocusAdBean> nfocus;
	private Context mContext;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mContext = this;
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		initNav(navTitle, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView2) findViewById(R.id.xlistview);
		// Both pull gestures stay off until the first list response arrives; loadList then enables
		// refresh and sets load-more from totalNum.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		xlistview.setXListViewListener(new XListView2.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh resets to page 0 with state 1, so the response replaces the list instead
				// of appending to it.
				pgnm = 0;
				state = 1;
				loadList(pgnm);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				state = 2;
				// pgnm is not advanced here; the response increments it, so a failed load-more
				// asks for the same page next time.
				loadList(pgnm + 1);
			}
		});
		nbData = new ArrayList<NoticeBean>();
		nfocus = new ArrayList<FocusAdBean>();
		mAdapter = new NoticeListAdapter(this);
		mAdapter.setOnNoticeListener(new NoticeListAdapter.OnNoticeListener() {
			
			@Override
			public void onItem(int k) {
				// k indexes nbData, which is the same list loadList passes to the adapter.
				NoticeBean bean = nbData.get(k);
				Intent intent = new Intent();
				intent.setClass(mContext, NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.KEY_NAV_TITLE, "详情");
				intent.putExtra(NoticeDetailActivity.KEY_CATE_ID, bean.getId());
				intent.putExtra(NoticeDetailActivity.KEY_LINK, bean.getLink());
				intent.putExtra(NoticeDetailActivity.SHARE_TITLE, bean.getTi());
				intent.putExtra(NoticeDetailActivity.SHARE_LINK, bean.getLinkUrl());
				intent.putExtra(NoticeDetailActivity.SHARE_IMAGE, bean.getImg());
				intent.putExtra(NoticeDetailActivity.SHARE_CONTENT, bean.getContent());
				startActivity(intent);
			}

			@Override
			public void onShow(int i) {
				// i indexes nfocus; a header item opens the detail screen with only the title and
				// its inid.
				FocusAdBean nf = nfocus.get(i);
				Intent intent = new Intent();
				intent.setClass(mContext, NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.KEY_NAV_TITLE, "详情");
				intent.putExtra(NoticeDetailActivity.KEY_CATE_ID, nf.getInid());
				startActivity(intent);
			}
		});
		xlistview.setAdapter(mAdapter);

	}

	private void initDatas() {
		pgnm = 0;
		state = 0;
		xlistview.firstRefresh();
		mHttpClient = new AsyncHttpClient();
		// Both requests go out together and can complete in either order; they fill separate
		// lists.
		loadFocus();
		loadList(pgnm);
	}
	private void loadFocus() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(0));// 当前第几页
		mHttpClient.get("http://api.shop.example/api/product_hotBulletinList", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					int code = response.getInt("code");
					if (200 == code) {
						JSONObject res = new JSONObject(response.getString("data"));
						if (res.has("items")) {
							String items = res.getString("items");
							Type typeOfT = new TypeToken<List<FocusAdBean>>() {
							}.getType();
							List<FocusAdBean> focus = new Gson().fromJson(items,
									typeOfT);
							for (FocusAdBean fb : focus) {
								// Header items display img2, which is copied into img before the
								// adapter receives them.
								fb.setImg(fb.getImg2());
							}
							// nfocus is only appended to, since loadFocus runs only from
							// initDatas.
							nfocus.addAll(focus);
							mAdapter.updateFocus(focus);
						}
					}
				} catch (JSONException e) {
					
				}
			}
		});
	}
	private void loadList(int n) {
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(n));// 当前第几页
		mHttpClient.get("http://api.shop.example/api/product_bulletinList", params, new DefaultAsyncCallback(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					int code = response.getInt("code");
					if (200 == code) {
						JSONObject res = new JSONObject(response.getString("data"));
						// totalNum is read before items, so if it is missing the JSONException
						// skips the whole update, while the finally block still ends the pull
						// state.
						int tnum = res.getInt("totalNum");
						if (res.has("items")) {
							String items = res.getString("items");
							Type typeOfT = new TypeToken<List<NoticeBean>>() {
							}.getType();
							List<NoticeBean> notice = new Gson().fromJson(items,
									typeOfT);
							// State 2 appends and advances pgnm, while states 0 and 1 replace the
							// list. For example, with pgnm 0 a load-more requests page 1, and on
							// success pgnm becomes 1, even when the page had no items.
							if (state != 2) {
								nbData.clear();
							} else {
								pgnm++;
							}
							nbData.addAll(notice);
						} else {
							if (state != 2) {
								nbData.clear();
							} else {
								pgnm++;
							}
						}
						mAdapter.updateNotice(nbData);
						// Load-more stays enabled while totalNum exceeds the items held; for
						// example, 25 total with 20 held enables it, and 25 held disables it.
						if (tnum > nbData.size()) {
							xlistview.setPullLoadEnable(true);
						} else {
							xlistview.setPullLoadEnable(false);
						}
						xlistview.setPullRefreshEnable(true);
					} else {
						Toast.makeText(NoticeListActivity.this,
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
				} finally {
					// Ends the pull indicator for the request's state on success, on a non-200
					// code and on a parse failure alike; onFail below does the same.
					onComplete2(xlistview, state);
				}

			}

			@Override
			public void onFail(int code, String s) {
				super.onFail(code, s);
				onComplete2(xlistview, state);
			}
		});
	}
}
