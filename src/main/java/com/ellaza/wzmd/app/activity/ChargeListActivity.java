/*
 * Lists the purchasable charge types and starts an order for the one the user taps. onCreate
 * fetches the type list into mData, the same list the adapter holds, and a pull-to-refresh repeats
 * the fetch. Tapping a row requests an order for that type's id, and a code 200 reply is copied
 * into intent extras that open the charge submit screen. The field state records whether the
 * running list request is the first load (0) or a pull refresh (1), and it is passed to onComplete
 * when that request ends.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.ChargeListAdapter;
import com.ellaza.wzmd.app.bean.ChargeBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.ellaza.wzmd.app.widget.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeListActivity extends BaseActivity {

	private ChargeListAdapter mAdapter;
	/**
	 * Rows shown by mAdapter; doRes refills this same instance in place so the adapter keeps
	 * seeing it.
	 */
	private List<ChargeBean> mData;
	private XListView xListView;
	/**
	 * 0 while the first load runs, 1 once the user has pulled to refresh; both values are passed
	 * to onComplete.
	 */
	private int state;
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_list);
		initNav("在线购买", 0, 0);
		initViews();
		state = 0;
		// Shows the refreshing header before the first request is sent, so the later
		// onComplete(xListView, 0) has a refresh to end.
		xListView.firstRefresh();
		loadCharge();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		xListView = (XListView) findViewById(R.id.xlistview);
		// Only pull-to-refresh is used, so onLoadMore has nothing to do.
		xListView.setPullLoadEnable(false);
		mData = new ArrayList<ChargeBean>();
		mAdapter = new ChargeListAdapter(this, mData);
		xListView.setAdapter(mAdapter);

		xListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				state = 1;
				loadCharge();
			}

			@Override
			public void onLoadMore() {
			}
		});

		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id, not the position, indexes mData, and a negative id is skipped so that no
				// lookup is made for it.
				int which = (int) id;
				if (which >= 0) {
					ChargeBean bean = mData.get(which);
					getOrderDetail(bean.getTypeID());
				}
			}
		});
	}

	/**
	 * Opens an order for one charge type and hands the reply to doOrderRes; the loading dialog is
	 * shown first and also passed to the callback.
	 */
	private void getOrderDetail(int typeId) {
		mLoadingDlg.setMessage("加载中...");
		mLoadingDlg.show();

		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("mytPushTypeId", String.valueOf(typeId));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.app.example/api/order_addMytUserCash", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						doOrderRes(t);
					}

					@Override
					public void sendStartMessage() {
						super.sendStartMessage();
						try {
							// Pauses for one second each time the request's start message is sent.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Runs only on code 200, where "data" is itself a JSON string parsed a second time. The order
	 * block and the Alipay block are each copied only if present, so the submit screen may get
	 * either, both or neither. A missing field or malformed JSON throws before startActivity, so
	 * no screen opens in that case.
	 */
	private void doOrderRes(String t) {
		try {
			JSONObject response = new JSONObject(t);

			int code = response.getInt("code");
			if (code == 200) {

				JSONObject res = new JSONObject(response.getString("data"));

				Intent intent = AppIntent.getChargeSubmitActivity(this);
				if (res.has("obj")) {
					JSONObject obj = res.getJSONObject("obj");
					intent.putExtra(ChargeOrderSubmitActivity.KEY_ORDER_ID,
							obj.getInt("cashId"));
					intent.putExtra(ChargeOrderSubmitActivity.ORDER_TITLE, "充值卡");
					intent.putExtra(ChargeOrderSubmitActivity.ORDER_NUM, "1");
					intent.putExtra(ChargeOrderSubmitActivity.ORDER_TOTAL,
							obj.getString("points"));
				}

				if (res.has("alipayObj")) {
					JSONObject aliob = res.getJSONObject("alipayObj");
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_BODY,
							aliob.getString("body"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_ACCOUNT,
							aliob.getString("seller_id"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_NOTIFYURL,
							aliob.getString("notify_url"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_PARTNER,
							aliob.getString("partner"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_PAYTYPE,
							aliob.getString("payment_type"));
					intent.putExtra(
							ChargeOrderSubmitActivity.ALIPAY_PRIVATESIGN,
							aliob.getString("sign"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_SUBJECT,
							aliob.getString("subject"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_TOTALFEE,
							(float) aliob.getDouble("total_fee"));
					intent.putExtra(ChargeOrderSubmitActivity.ALIPAY_TRADEID,
							aliob.getString("out_trade_no"));
				}

				startActivity(intent);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Fetches every charge type with no query parameters; success goes to doRes, while failure
	 * only ends the refresh with the current state.
	 */
	private void loadCharge() {

		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.app.example/api/baseData_mytPushTypeList", params, new DefaultAsyncCallback(
				this) {
			@Override
			public void onSuccess(String t) {
				doRes(t);
			}

			@Override
			public void sendStartMessage() {
				super.sendStartMessage();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code, String s) {
				onComplete(xListView, state);
			}
		});
	}

	/**
	 * On code 200 the list is replaced only when "items" exists, otherwise the old rows stay but
	 * the adapter is still notified. Any other code shows the server's "msg" as a toast.
	 */
	private void doRes(String t) {
		try {
			JSONObject response = new JSONObject(t);

			int code = response.getInt("code");
			if (code == 200) {

				JSONObject res = new JSONObject(response.getString("data"));

				if (res.has("items")) {
					String items = res.getString("items");
					Type typeOfT = new TypeToken<List<ChargeBean>>() {
					}.getType();
					List<ChargeBean> pros = new Gson().fromJson(items, typeOfT);
					mData.clear();
					mData.addAll(pros);
				}

				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
		} finally {
			// Runs on every path, including JSON errors and a missing "msg", so the list never
			// stays stuck refreshing after a reply.
			onComplete(xListView, state);
		}
	}
}
