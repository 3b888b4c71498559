/*
 * Shows an order summary taken from the launching Intent, lets the user pick one of two payment
 * options, and on submit starts an Alipay payment. The blocking Alipay SDK call runs on a worker
 * thread and posts its raw result string to mHandler, which handles it on the main thread. A
 * result code of "9000" leads to payOrderCallback, which reports the payment to the server and, on
 * code 200, opens the order list and closes this screen. The field type is shared by the option
 * listeners, payOrder and the server request, and mLoadingDlg spans the whole flow from submit to
 * the server reply.
 */
package com.ellaza.wzmd.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class ProOrderPayActivity extends BaseActivity {
    /**
     * Intent extra keys. The ORDER_ values are read as strings for display in initDatas, except
     * KEY_ORDER_ID, which is read as an int.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String ORDER_TITLE = "ORDER_TITLE";
    public static final String ORDER_TOTAL = "ORDER_TOTAL";
    public static final String ORDER_NUM = "ORDER_NUM";
    public static final String ORDER_ADDRESS = "ORDER_ADDRESS";
    public static final String ORDER_PHONE = "ORDER_PHONE";
    public static final String ORDER_CONTACTOR = "ORDER_CONTACTOR";

    /**
     * Keys for the Alipay order fields that payOrder reads from the Intent. ALIPAY_TOTALFEE is
     * read as a float extra rather than a string.
     */
    public static final String ALIPAY_PARTNER = "ALIPAY_PARTNER";
    public static final String ALIPAY_NOTIFYURL = "ALIPAY_NOTIFYURL";
    public static final String ALIPAY_TOTALFEE = "ALIPAY_TOTALFEE";
    public static final String ALIPAY_TRADEID = "ALIPAY_TRADEID";
    public static final String ALIPAY_SUBJECT = "ALIPAY_SUBJECT";
    public static final String ALIPAY_PRIVATESIGN = "ALIPAY_PRIVATESIGN";
    public static final String ALIPAY_BODY = "ALIPAY_BODY";
    public static final String ALIPAY_ACCOUNT = "ALIPAY_ACCOUNT";
    public static final String ALIPAY_PAYTYPE = "ALIPAY_PAYTYPE";
    private LoadingDialog mLoadingDlg;
    private final int RQF_PAY = 1;
    private TextView titleTxt;
    private TextView numTxt;
    private TextView totalTxt;
    private TextView contactorTxt;
    private TextView phoneTxt;
    private TextView addressTxt;
    private ImageView zfbImg;
    private ImageView ylImg;
    private int orderId;
    /**
     * Payment choice: 1 selects Alipay and 2 the other option. It starts at 1 in initDatas and is
     * sent as the "type" request parameter.
     */
    private int type;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	// msg.obj holds the string returned by PayTask.pay, which Result parses. On "9000" the loading
	// dialog stays open while the server is notified with status 1. Any other code hides the
	// dialog. The status text is toasted in both cases.
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    Result result = new Result((String) msg.obj);
	    result.parseResult();
	    if ("9000".equals(result.resultCode)) {
		payOrderCallback(orderId, 1);
	    } else {
		mLoadingDlg.hide();
	    }

	    Toast.makeText(ProOrderPayActivity.this, result.resultStatus, Toast.LENGTH_SHORT)
		    .show();
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_pro_order_pay);
	initNav("确认支付", 0, 0);
	// initViews must run before initDatas, because initDatas writes into the TextViews that
	// initViews looks up.
	initViews();
	initDatas();
    }

    private void initViews() {
	mLoadingDlg = new LoadingDialog(this);
	titleTxt = (TextView) findViewById(R.id.order_title);
	numTxt = (TextView) findViewById(R.id.order_num);
	totalTxt = (TextView) findViewById(R.id.order_total);
	contactorTxt = (TextView) findViewById(R.id.order_contactor);
	phoneTxt = (TextView) findViewById(R.id.order_phone);
	addressTxt = (TextView) findViewById(R.id.order_address);

	zfbImg = (ImageView) findViewById(R.id.Image_zfb);
	ylImg = (ImageView) findViewById(R.id.Image_yl);

	findViewById(R.id.Btn_zfb).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		zfbImg.setImageResource(R.drawable.choose_select_icon);
		ylImg.setImageResource(R.drawable.choose_unselect_icon);
		// Alipay is marked as selected, and payOrder will take its Alipay branch.
		type = 1;
	    }
	});

	findViewById(R.id.Btn_yl).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		zfbImg.setImageResource(R.drawable.choose_unselect_icon);
		ylImg.setImageResource(R.drawable.choose_select_icon);
		// Only the icons and type change here. payOrder acts only when type is 1.
		type = 2;

	    }
	});

	findViewById(R.id.Container_ord_submit).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mLoadingDlg.setMessage("支付中...");
		// The dialog is shown before payOrder starts the worker thread, so it covers the whole
		// asynchronous payment.
		mLoadingDlg.show();
		payOrder();
	    }
	});
    }

    private void initDatas() {
	// If the extra is absent, orderId falls back to 0. That value is sent later as "oid".
	orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
	type = 1;
	titleTxt.setText(getIntent().getStringExtra(ORDER_TITLE));
	// The count and total get display prefixes. For example, ORDER_NUM "3" shows as "x3", and
	// ORDER_TOTAL "12.50" shows as "￥12.50".
	numTxt.setText("x" + getIntent().getStringExtra(ORDER_NUM));
	totalTxt.setText("￥" + getIntent().getStringExtra(ORDER_TOTAL));
	contactorTxt.setText(getIntent().getStringExtra(ORDER_CONTACTOR));
	phoneTxt.setText(getIntent().getStringExtra(ORDER_PHONE));
	addressTxt.setText(getIntent().getStringExtra(ORDER_ADDRESS));
    }

    private void payOrder() {
	if (type == 1) {
	    String pid = getIntent().getStringExtra(ALIPAY_PARTNER);
	    String notifyUrl = getIntent().getStringExtra(ALIPAY_NOTIFYURL);
	    // If ALIPAY_TOTALFEE is missing, the fee defaults to 0.
	    float tfee = getIntent().getFloatExtra(ALIPAY_TOTALFEE, 0);
	    String tradeId = getIntent().getStringExtra(ALIPAY_TRADEID);
	    String ti = getIntent().getStringExtra(ALIPAY_SUBJECT);
	    String des = getIntent().getStringExtra(ALIPAY_BODY);
	    String code = getIntent().getStringExtra(ALIPAY_PRIVATESIGN);
	    String acount = getIntent().getStringExtra(ALIPAY_ACCOUNT);
	    // The show URL argument is passed as null.
	    startZfbClient(pid, notifyUrl, tfee, tradeId, ti, des, null, code, acount);
	}

    }

    private void startZfbClient(String pid, String notifyUrl, float tpri, String orderNo,
	    String proName, String con, String showUrl, String sign, String account) {
	final String orderInfo = ZfbPayUtil.getOrderInfo(pid, notifyUrl, tpri, orderNo, proName,
		con, showUrl, sign, account);
	// PayTask.pay blocks until the Alipay flow returns, so it runs off the main thread. Its result
	// goes back through mHandler, because UI work must happen on the main thread.
	Thread payThread = new Thread() {
	    public void run() {
		PayTask alipay = new PayTask(ProOrderPayActivity.this);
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
     * Reports the payment outcome to the server as a GET with type, oid, uid and status. Here code
     * is always 1, the value mHandler passes after a "9000" result.
     */
    private void payOrderCallback(int id, int code) {
	RequestParams params = new RequestParams();
	params.put("type", String.valueOf(type));
	params.put("oid", String.valueOf(id));
	params.put("uid", MyApp.uid);
	params.put("status", String.valueOf(code));
	AsyncHttpClient mHttpClient = new AsyncHttpClient();
	mHttpClient.get("http://api.mall-sample.example/api/order_pay", params,
		new DefaultAsyncCallback(this, mLoadingDlg) {
		    @Override
		    public void onSuccess(String s) {
			super.onSuccess(s);
			try {
			    JSONObject json = new JSONObject(s);
			    // On code 200 the order list opens with KEY_REINIT set to 1, and this activity
			    // finishes. Any other code shows the server's "msg" text.
			    if (json.getInt("code") == 200) {
				Intent i = AppIntent.getMyOrderActivity(ProOrderPayActivity.this);
				i.putExtra("KEY_REINIT", 1);
				startActivity(i);
				finish();
			    } else
				Toast.makeText(ProOrderPayActivity.this, json.getString("msg"),
					Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
			    e.printStackTrace();
			}
		    }
		});
    }

    private void startYlClient(String tn) {
	// tn 由两段组成，用"@@"分隔
	String[] strs = tn.split("@@");
	String str1 = strs[0];
	String str2 = strs[1];
	// If startPay returns -1, installUPPayPlugin is called instead. For example, tn "A@@B" passes
	// "A" and "B" as the last two arguments.
	if (UPPayAssistEx.startPay(this, null, null, str1, str2) == -1) {
	    UPPayAssistEx.installUPPayPlugin(this);
	}
    }

}
