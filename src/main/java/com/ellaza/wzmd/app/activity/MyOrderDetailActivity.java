/*
 * Shows one order's details as a list and offers actions that depend on the order state passed in:
 * pay and cancel for state 1, confirm receipt for 2, review for 3 and a label for 5. Each onResume
 * and each pull-to-refresh reloads the details through loadDetail. The state field tells
 * onComplete which of the two started the load. Pay calls loadDatas, which fetches a payment
 * bundle and forwards it to the pay screen. Cancel and confirm receipt ask in a ConfirmDialog
 * first and then call their endpoints. Review starts MyOrderCommentActivity with request code 0,
 * and onActivityResult updates orderState and the button label.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.MyOrderDetailAdapter;
import com.ellaza.wzmd.app.bean.MyOrderDetailBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 * 
 */
public class MyOrderDetailActivity extends BaseActivity {

	/**
	 * ORDER_STATE is also the key MyOrderCommentActivity uses for its result extra.
	 */
	public final static String ORDER_ID = "ORDER_ID";
	public final static String ORDER_STATE = "ORDER_STATE";
	
	private Context mContext;

	private LoadingDialog mLoadingDlg;
	private ConfirmDialog confirmDialog;
	private ConfirmDialog confirmRetrieveDialog;

	private XListView xlistview;
	private TextView chargeBtn, cancelBtn,doBtn;

	/**
	 * mData starts as an empty bean and is replaced by each successful loadDetail; the image and
	 * review actions read from it, so before the first load they see the empty bean's values.
	 */
	private MyOrderDetailBean mData;
	private MyOrderDetailAdapter mAdapter;

	/**
	 * Both default to 0 when the extra is missing; with state 0, pay and cancel are hidden and
	 * doBtn keeps its layout text.
	 */
	private int orderId, orderState;

	/**
	 * Set to 0 for the onResume load and to 1 for a pull-to-refresh, then passed with the list to
	 * onComplete when the request ends.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		orderId = getIntent().getIntExtra(ORDER_ID, 0);
		orderState = getIntent().getIntExtra(ORDER_STATE, 0);
		mContext = this;
		initNav("订单详情", 0, 0);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen becomes visible, including on return from the pay or
		// review screens.
		initDatas();
		
	}

	private void initDatas() {
		state = 0;
		loadDetail();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(mContext);

		xlistview = (XListView) findViewById(R.id.xlistview);
		// Only pull-to-refresh is used; onLoadMore is left empty.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				state = 1;
				loadDetail();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mData = new MyOrderDetailBean();
		mAdapter = new MyOrderDetailAdapter(mContext);
		mAdapter.setOnMyOrderListener(new MyOrderDetailAdapter.OnMyOrderListener() {
			@Override
			public void onShow(int position) {
				// Passes the tapped position and the whole item list; the cast requires the list
				// from getItem to implement Serializable.
				Intent intent = AppIntent.getScrollImgActivity(mContext);
				intent.putExtra("KEY_IMG_POS", position);
				intent.putExtra("KEY_IMG_ITEMS", (Serializable) mData.getItem());
				intent.putExtra("KEY_IMG_TITLE", mData.getTi());
				startActivity(intent);
			}
		});
		xlistview.setAdapter(mAdapter);

		// 订单状态 1: 待付款, 2: 待收货, 3: 待评论, 5: 已评论
		chargeBtn = (TextView) findViewById(R.id.order_btn_pay);
		// Visibility is decided once here from the launch state, so later changes to orderState do
		// not show or hide the pay and cancel buttons.
		if (orderState != 1) {
			chargeBtn.setVisibility(View.GONE);
		}
		chargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingDlg.setMessage("加载中....");
				mLoadingDlg.show();
				loadDatas();
			}
		});
		
		cancelBtn = (TextView) findViewById(R.id.order_btn_cancel);
		if (orderState != 1) {
			cancelBtn.setVisibility(View.GONE);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on first use and reused on later clicks.
				if (confirmDialog == null) {
					confirmDialog = new ConfirmDialog(mContext);
					confirmDialog.setMsg("确认取消订单？");
					confirmDialog.setBtns(R.string.submit, R.string.cancel);
					confirmDialog.setOnSubmitClickListener(
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							mLoadingDlg.setMessage("正在取消订单....");
							mLoadingDlg.show();
							cancelOrder();
						}
					});
				}
				confirmDialog.show();
			}
		});

		doBtn = (TextView) findViewById(R.id.order_btn_do);
		// For example state 2 shows the confirm-receipt label and 5 shows the reviewed label; any
		// other state other than 1 keeps the layout's text.
		if (orderState == 1) {
			doBtn.setVisibility(View.GONE);
		} else {
			if (orderState == 2) {
				doBtn.setText("确认收货");
			} else if (orderState == 3) {
				doBtn.setText("去评论");
			} else if (orderState == 5) {
				doBtn.setText("已评论");
			}
		}
		doBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click reads the current orderState, so after submitOrder sets it to 3 the
				// same button opens the review screen; other states do nothing.
				if (orderState == 2) {
					if (confirmRetrieveDialog == null) {
						confirmRetrieveDialog = new ConfirmDialog(mContext);
						confirmRetrieveDialog.setMsg("确认收货？");
						confirmRetrieveDialog.setBtns(R.string.submit, R.string.cancel);
						confirmRetrieveDialog
								.setOnSubmitClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmRetrieveDialog.dismiss();
								mLoadingDlg.setMessage("正在确认收货....");
								mLoadingDlg.show();
								submitOrder();
							}
						});
					}
					confirmRetrieveDialog.show();
				} else if (orderState == 3) {
					Intent intent = new Intent();
					intent.setClass(MyOrderDetailActivity.this, MyOrderCommentActivity.class);
					intent.putExtra(MyOrderCommentActivity.KEY_PRO_TI, mData.getTi());
					intent.putExtra(MyOrderCommentActivity.KEY_PRO_ID, mData.getId());
					intent.putExtra(MyOrderCommentActivity.KEY_ORDER_ID, mData.getOrderId());
					// Expects the order to have at least one item; an empty list throws
					// IndexOutOfBoundsException here.
					intent.putExtra(MyOrderCommentActivity.KEY_PRO_PATH, mData.getItem().get(0).getImg());
					// Request code 0 is the value onActivityResult checks for.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.put("oid", String.valueOf(orderId));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/baseData_orderDetail", params, new DefaultAsyncCallback(mContext) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					if (response.getInt("code") == 200) {
						// data.obj is read as a string and parsed into the bean by Gson; on a
						// non-200 code the previous data stays on screen.
						String items = response.getJSONObject("data").getString("obj");
						mData = new Gson().fromJson(items, MyOrderDetailBean.class);
						mAdapter.updateData(mData);
					}
				} catch (JSONException e) {
				} finally {
					// Runs whether parsing succeeds or not, so the list's refresh indicator is
					// ended; onFail does the same for failed requests.
					onComplete(xlistview, state);
				}
			}

			@Override
			public void onFail(int httpCode, String errMsg) {
				super.onFail(httpCode, errMsg);
				onComplete(xlistview, state);
			}
		});
	}

	private void loadDatas() {
		RequestParams params = new RequestParams();
		params.put("oid", String.valueOf(orderId));
		// The uid comes from MyApp.uid here rather than from SharedPreferences, and type is fixed
		// at 1.
		params.put("uid", MyApp.uid);
		params.put("type", String.valueOf(1));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/order_proSubmit", params, 
				new DefaultAsyncCallback(mContext, mLoadingDlg) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						JSONObject take = data.getJSONObject("take");
						JSONObject obj = data.getJSONObject("obj");

						// take, obj and alipayObj must all be present; any missing key throws a
						// JSONException, which is swallowed, and nothing opens.
						JSONObject alipayObj = data.getJSONObject("alipayObj");
						Intent intent = AppIntent.getProOrderPayActivity(mContext);
						intent.putExtra("KEY_ORDER_ID",obj.getInt("oid"));
						intent.putExtra("ORDER_TITLE",obj.getString("title"));
						intent.putExtra("ORDER_NUM",obj.getString("buyNum"));
						intent.putExtra("ORDER_TOTAL",obj.getString("totalPrice"));
						intent.putExtra("ORDER_CONTACTOR",take.getString("receiverName"));
						intent.putExtra("ORDER_PHONE",take.getString("callNumber"));
						intent.putExtra("ORDER_ADDRESS",take.getString("address"));

						intent.putExtra("ALIPAY_BODY",alipayObj.getString("body"));
						intent.putExtra("ALIPAY_SUBJECT",alipayObj.getString("subject"));
						intent.putExtra("ALIPAY_ACCOUNT",alipayObj.getString("seller_id"));
						intent.putExtra("ALIPAY_PARTNER",alipayObj.getString("partner"));
						intent.putExtra("ALIPAY_NOTIFYURL",alipayObj.getString("notify_url"));
						intent.putExtra("ALIPAY_TRADEID",alipayObj.getString("out_trade_no"));
						// total_fee is read as a double and narrowed to float for the pay screen.
						intent.putExtra("ALIPAY_TOTALFEE",(float)alipayObj.getDouble("total_fee"));
						intent.putExtra("ALIPAY_PRIVATESIGN",alipayObj.getString("sign"));
						intent.putExtra("ALIPAY_PAYTYPE",alipayObj.getString("payment_type"));
						startActivity(intent);
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	private void cancelOrder() {
		RequestParams params = new RequestParams();
		params.put("oid", String.valueOf(orderId));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/baseData_orderCancel", params, 
				new DefaultAsyncCallback(mContext, mLoadingDlg) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						// On success the launching intent is returned with KEY_NEED_UPDATE set to
						// true and the screen closes; on failure the server's msg is shown.
						Intent intent = MyOrderDetailActivity.this.getIntent();
						intent.putExtra("KEY_NEED_UPDATE", true);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(MyOrderDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	
	private void submitOrder() {
		RequestParams params = new RequestParams();
		params.put("oid", String.valueOf(orderId));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/baseData_orderConfirm", params, 
				new DefaultAsyncCallback(mContext, mLoadingDlg) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					if (json.getInt("code") == 200) {
						//确认收货就变成可评论
						orderState = 3;
						doBtn.setText("去评论");
					} else {
						Toast.makeText(MyOrderDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0 && resultCode == RESULT_OK){
			// Falls back to 4 if the extra is absent; MyOrderCommentActivity sends 5. The label is
			// set to reviewed whatever value arrives, and with any state other than 2 or 3 the
			// button does nothing.
			orderState= data.getIntExtra(ORDER_STATE, 4);
			doBtn.setText("已评论");
		}
	}

}
