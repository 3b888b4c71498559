/*
 * Shows the user's purchase records page by page in an XListView and opens an order's detail
 * screen on tap. onResume calls initDatas, so each time the screen returns to the foreground the
 * list is cleared and page 0 is requested again. loadList shares the state field (0 first, 1
 * refresh, 2 load more) and pgnm with the list listeners to choose between replacing and
 * appending. A nonzero KEY_REINIT extra makes going back also launch the main activity in a fresh
 * task.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.OrderListAdapter;
import com.ellaza.wzmd.app.bean.OrderBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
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
 * 我的订单列表
 * 
 * 
 */
public class MyOrderActivity extends BaseActivity {

	private XListView xlistview;
	private List<OrderBean> odata;
	private OrderListAdapter oAdapter;
	private int state;
	private int pgnm;
	public static final String KEY_NEED_UPDATE = "KEY_NEED_UPDATE";
	private Boolean needUpdate = false;
	public static final String KEY_REINIT = "KEY_REINIT";
	/**
	 * Read once in onCreate; a nonzero value changes back navigation in leftNavBtnBack.
	 */
	private int reInit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_list);
		reInit = getIntent().getIntExtra(KEY_REINIT, 0);
		initNav("我的订单", 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pgnm = 0;
				state = 1;
				loadList(pgnm);
			}

			@Override
			public void onLoadMore() {
				state = 2;
				loadList(pgnm + 1);
			}
		});

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id indexes odata; negative ids are skipped.
				final int which = (int) id;
				if (which >= 0) {
					OrderBean obean = odata.get(which);
					Intent intent = AppIntent
							.getMyOrderDetailActivity(MyOrderActivity.this);
					intent.putExtra("ORDER_ID", obean.getOid());
					intent.putExtra("ORDER_STATE", obean.getState());
					startActivity(intent);
				}
			}
		});
		odata = new ArrayList<>();
		oAdapter = new OrderListAdapter(this, odata);
		xlistview.setAdapter(oAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
	}

	/**
	 * Requests page pgm of buy records. On code 200, data.totalNum gives the total and the
	 * optional items array is decoded by Gson; a response without items still clears or advances
	 * the page like an empty page. For example, totalNum 12 with 10 orders held enables load more.
	 */
	private void loadList(final int pgm) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pageIndex", String.valueOf(pgm));
		AsyncHttpClient http = new AsyncHttpClient();
		http.get("http://api.shop.example/api/baseData_buyRecord", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							if (json.getInt("code") == 200) {
								JSONObject data = new JSONObject(json
										.getString("data"));
								int tnum = data.getInt("totalNum");

								if (data.has("items")) {
									String items = data.getString("items");
									Type typeOfT = new TypeToken<List<OrderBean>>() {
									}.getType();
									List<OrderBean> obean = new Gson()
											.fromJson(items, typeOfT);
									// Load more appends and advances pgnm by one; first load and
									// refresh replace odata.
									if (state != 2) {
										odata.clear();
									} else {
										pgnm = pgnm + 1;
									}
									odata.addAll(obean);
								} else {
									if (state != 2) {
										odata.clear();
									} else {
										pgnm = pgnm + 1;
									}
								}
								oAdapter.notifyDataSetChanged();
								if (tnum > odata.size()) {
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}

							} else {
								Toast.makeText(MyOrderActivity.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// onComplete runs from finally, so the list indicator stops even after
							// a non-200 code or a parse error.
							MyOrderActivity.this.onComplete(xlistview, state);
						}
					}
				});
	}

	/**
	 * Resets paging and empties the list at once, so old orders are not shown while the request is
	 * pending, then marks a first load.
	 */
	private void initDatas() {
		pgnm = 0;
		odata.clear();
		oAdapter.notifyDataSetChanged();
		state = 0;
		xlistview.firstRefresh();
		loadList(pgnm);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keeps the KEY_NEED_UPDATE flag returned by a screen started with request code 0 that
		// finished with RESULT_OK.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			needUpdate = data.getBooleanExtra(KEY_NEED_UPDATE, false);
		}
	}

	@Override
	protected void leftNavBtnBack() {
		// With a nonzero reInit, the main activity is started with KEY_TOGGLE_TO set to 3 in a
		// new, cleared task before the default back handling runs.
		if (reInit != 0) {
			Intent intent = AppIntent.getMainActivity(this);
			intent.putExtra("KEY_TOGGLE_TO", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		super.leftNavBtnBack();
	}

}
