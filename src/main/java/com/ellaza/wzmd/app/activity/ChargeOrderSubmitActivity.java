/*
 * Payment confirmation screen for a charge order. It shows the title, count and total passed in
 * the Intent, lets the user pick one of two payment icons, and on submit runs the Alipay SDK on a
 * background thread. The SDK's result string comes back through mHandler on the main thread.
 * Result code 9000 leads to payOrderCallback, which reports the payment to the server with
 * orderId, type and the stored uid. On a JSON code of 200 it opens the charge list screen and
 * finishes. Every order and Alipay parameter arrives as an Intent extra under the keys declared at
 * the top.
 */
package com.ellaza.wzmd.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.pay.Result;
import com.ellaza.wzmd.app.pay.ZfbPayUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeOrderSubmitActivity extends BaseActivity {

	/**
	 * Int extra; if it is missing, the order id is 0.
	 */
	public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
	public static final String ORDER_TITLE = "ORDER_TITLE";
	public static final String ORDER_NUM = "ORDER_NUM";
	public static final String ORDER_TOTAL = "ORDER_TOTAL";

	/**
	 * These extras are read from the Intent at the moment submit is pressed. ALIPAY_TOTALFEE is a
	 * float extra; the rest are strings.
	 */
	public static final String ALIPAY_PARTNER = "ALIPAY_PARTNER";
	public static final String ALIPAY_ACCOUNT = "ALIPAY_ACCOUNT";
	public static final String ALIPAY_PRIVATESIGN = "ALIPAY_PRIVATESIGN";
	public static final String ALIPAY_PAYTYPE = "ALIPAY_PAYTYPE";
	public static final String ALIPAY_TOTALFEE = "ALIPAY_TOTALFEE";
	public static final String ALIPAY_NOTIFYURL = "ALIPAY_NOTIFYURL";
	public static final String ALIPAY_SUBJECT = "ALIPAY_SUBJECT";
	public static final String ALIPAY_BODY = "ALIPAY_BODY";
	public static final String ALIPAY_TRADEID = "ALIPAY_TRADEID";

	/**
	 * Set to 1 or 2 by the two choice buttons and defaults to 1 in initDatas. It is sent to the
	 * server as the "type" parameter.
	 */
	private int type;
	private TextView numTxt;
	private TextView totalTxt;
	private TextView titleTxt;
	private ImageView zfbImg;
	private ImageView ylImg;
	private int orderId;
	private LoadingDialog mLoadingDlg;
	/**
	 * Stored in msg.what. handleMessage does not check it, so any message sent to mHandler is
	 * treated as a pay result.
	 */
	private final int RQF_PAY = 1;

	@SuppressLint({ "HandlerLeak" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the raw string returned by PayTask.pay; parseResult fills resultCode and
			// resultStatus from it.
			Result result = new Result((String) msg.obj);
			result.parseResult();
			if("9000".equals(result.resultCode)){
				payOrderCallback(orderId, 1);
			}else{
				// Only the non-9000 path hides the dialog here; on 9000 the dialog is handed to
				// the server callback object instead.
				mLoadingDlg.hide();
			}
			// Shown for every outcome, including after 9000 while the server call is still
			// pending.
			Toast.makeText(ChargeOrderSubmitActivity.this, result.resultStatus, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_order_pay);
		// Passing zero resource ids hides both right nav buttons.
		initNav("确认支付", 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		titleTxt = (TextView) findViewById(R.id.order_title);
		numTxt = (TextView) findViewById(R.id.order_num);
		totalTxt = (TextView) findViewById(R.id.order_total);
		zfbImg = (ImageView) findViewById(R.id.Image_zfb);
		ylImg = (ImageView) findViewById(R.id.Image_yl);

		findViewById(R.id.Btn_zfb).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zfbImg.setImageResource(R.drawable.choose_select_icon);
				ylImg.setImageResource(R.drawable.choose_unselect_icon);
				type = 1;
			}
		});
		findViewById(R.id.Btn_yl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zfbImg.setImageResource(R.drawable.choose_unselect_icon);
				ylImg.setImageResource(R.drawable.choose_select_icon);
				type = 2;
			}
		});

		findViewById(R.id.charge_ord_submit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is shown before payOrder so that it covers the SDK call and
						// any server callback that follows.
						mLoadingDlg.setMessage("支付中...");
						mLoadingDlg.show();
						payOrder();
					}
				});
	}

	private void initDatas() {
		orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
		type = 1;
		// The strings get a prefix for display: ORDER_NUM "3" shows "x3" and ORDER_TOTAL "12.50"
		// shows "￥12.50". A missing extra shows "xnull".
		titleTxt.setText(getIntent().getStringExtra(ORDER_TITLE));
		numTxt.setText("x" + getIntent().getStringExtra(ORDER_NUM));
		totalTxt.setText("￥" + getIntent().getStringExtra(ORDER_TOTAL));
	}

	private void payOrder() {

		if (type == 1) {
			String pid = getIntent().getStringExtra(ALIPAY_PARTNER);
			String notifyUrl = getIntent().getStringExtra(ALIPAY_NOTIFYURL);
			// A missing total fee becomes 0.0f.
			float tfee = getIntent().getFloatExtra(ALIPAY_TOTALFEE, 0.00f);
			String tradeId = getIntent().getStringExtra(ALIPAY_TRADEID);
			String ti = getIntent().getStringExtra(ALIPAY_SUBJECT);
			String des = getIntent().getStringExtra(ALIPAY_BODY);
			String code = getIntent().getStringExtra(ALIPAY_PRIVATESIGN);
			String acount = getIntent().getStringExtra(ALIPAY_ACCOUNT);

			// Passes null as showUrl.
			startZfbClient(pid, notifyUrl, tfee, tradeId, ti, des, null, code,
					acount);
		}
	}

	private void startZfbClient(String pid, String notifyUrl, final float tpri,
			final String orderNo, final String proName, String con,
			String showUrl, String sign, String account) {
		// The order string is built on the main thread before the worker starts; the final locals
		// let the anonymous thread capture it.
		final String orderInfo = ZfbPayUtil.getOrderInfo(pid, notifyUrl, tpri,
				orderNo, proName, con, showUrl, sign, account);

		// PayTask.pay blocks until the SDK returns, so it runs off the main thread. The result
		// goes back as a new Message instead of touching views from this thread.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ChargeOrderSubmitActivity.this);
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		payThread.start();
	}

	/**
	 * code is the status reported to the server, and the only caller passes 1. The "cashId"
	 * parameter carries the order id from the Intent.
	 */
	private void payOrderCallback(int id, int code) {

		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("cashId", String.valueOf(id));
		params.put("uid", MyApp.uid);
		params.put("status", String.valueOf(code));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.app.example/api/order_cashPay", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String s) {
						// The superclass handling runs before the reply is parsed.
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							// This local shadows the method's code parameter; it holds the
							// server's reply code.
							int code = json.getInt("code");
							if (code == 200) {
								Intent intent = AppIntent
										.getMyChargeActivity(ChargeOrderSubmitActivity.this);
								// CLEAR_TOP removes screens above an existing charge list
								// instance, so pressing back does not return here.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(ChargeOrderSubmitActivity.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON only prints the stack trace; the user sees no
							// message.
							e.printStackTrace();
						}
					}
				});
	}

	private void startYlClient(String tn) {
		String[] strs = tn.split("@@");
		if (UPPayAssistEx.startPay(this, null, null, strs[0], strs[1]) == -1) {
			UPPayAssistEx.installUPPayPlugin(this);
		}
	}
}
