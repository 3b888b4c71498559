/*
 * Shows the merchants of one type, given by the KEY_CATE_ID extra, in a pull-to-refresh list. A
 * user can call a merchant after confirming, or tap a row to open that merchant's detail screen.
 * initDatas clears the list and requests page 0. Each successful response replaces the whole list
 * with the returned items, and both success and failure end in onComplete with the current state
 * value.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EnterPriseSubListAdapter;
import com.ellaza.wzmd.app.bean.EnterPriseBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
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

public class EnterPriseCateActivity extends BaseActivity {
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	private String mTitle;
	private List<EnterPriseBean> eData;
	private EnterPriseSubListAdapter eAdapter;
	private XListView xlistview;
	/**
	 * pgnm is the current page index. state records which action started the request: 0 for the
	 * first load, 1 for a refresh, 2 for loading more.
	 */
	private int pgnm, state;
	protected AsyncHttpClient mHttpClient;
	protected Context mContext;
	private ConfirmDialog mConfirmDialog;
	private int keyId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_item);
		mContext = this;
		mTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		keyId = getIntent().getIntExtra(KEY_CATE_ID, 0);

		initNav(mTitle, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		eData = new ArrayList<EnterPriseBean>();
		eAdapter = new EnterPriseSubListAdapter(this, eData);
		eAdapter.setOnEnterpriseSubListener(new EnterPriseSubListAdapter.OnEnterpriseSubListener() {
			@Override
			public void onPhone(final String phone) {
				showIsCallDlg(phone);
			}
		});

		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from page 0.
				pgnm = 0;
				state = 1;
				loadPro(pgnm);
			}

			@Override
			public void onLoadMore() {
				// Requests the page after pgnm without changing pgnm.
				state = 2;
				loadPro(pgnm + 1);
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row id, not the position, is used as the index into eData. Rows the list
				// adds itself, such as its header, report a negative id and are skipped.
				int which = (int) l;
				if (which >= 0) {
					EnterPriseBean e = eData.get(which);

					Intent intent = new Intent();
					intent.setClass(mContext, EnterPriseDetailActivity.class);
					intent.putExtra(KEY_CATE_ID, e.getId());
					intent.putExtra(KEY_NAV_TITLE, "商户详情");
					startActivity(intent);
				}
			}
		});
		xlistview.setAdapter(eAdapter);

		mConfirmDialog = new ConfirmDialog(this);
		mConfirmDialog.setBtns("确定", "取消");

	}

	private void showIsCallDlg(final String tel) {
		mConfirmDialog.setMsg("呼叫  " + tel + "？");
		mConfirmDialog.show();
		// The submit listener is set again on every call, so it dials the number of the row just
		// tapped.
		mConfirmDialog.setOnSubmitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				startActivity(AppIntent.toTel(tel));
			}
		});
	}

	private void initDatas() {
		pgnm = 0;
		state = 0;
		eData.clear();
		eAdapter.notifyDataSetChanged();
		xlistview.firstRefresh();
		// loadPro uses this client, so it must be created before the first request and before any
		// refresh can call loadPro.
		mHttpClient = new AsyncHttpClient();
		loadPro(pgnm);
	}

	private void loadPro(int page) {
		RequestParams params = new RequestParams();
		params.put("typeId", String.valueOf(keyId));
		params.put("pageIndex", String.valueOf(page));
		mHttpClient.get("http://api.shop-portal.example/api/product_shopList", params,
				new DefaultAsyncCallback(EnterPriseCateActivity.this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject response = new JSONObject(t);
							if (response.getInt("code") == 200) {
								JSONObject res = new JSONObject(response.getString("data"));
								if (res.has("items")) {
									String items = res.getString("items");
									Type typeOfT = new TypeToken<List<EnterPriseBean>>() {
									}.getType();
									List<EnterPriseBean> enterprises = new Gson().fromJson(items, typeOfT);
									// Replaces the list rather than adding to it, so a later page
									// would show only its own items.
									eData.clear();
									eData.addAll(enterprises);
									eAdapter.notifyDataSetChanged();

								}
							}
						} catch (JSONException ex) {
						} finally {
							// Because this is in a finally block, onComplete also runs for non-200
							// codes and for JSON errors, which are otherwise ignored.
							onComplete(xlistview, state);
						}
					};

					@Override
					public void onFail(int code, String s) {
						onComplete(xlistview, state);
					}
				});
	}
}
