/*
 * Shows an order form for one product, lets the user pick a quantity and fill in recipient
 * details, then submits the order to a remote API and opens the payment screen with the order and
 * payment fields it returns. onCreate must call initViews before initDatas, because initDatas
 * fills and toggles views that initViews looks up. A user id saved in preferences picks the path:
 * with it, submitting sends the order at once; without it, the user requests a verification code
 * for a phone number, login posts that code, and doLoginRes stores the account before calling
 * addOrder. The fields num, dpri, uid and payAction are shared by the click handlers and the
 * network callbacks.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.AlertDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.NumUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate and initDatas: the product id, name, unit price and
	 * navigation title that the caller supplies.
	 */
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAME = "KEY_NAME";
	public static final String KEY_DPRI = "KEY_DPRI";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	private TextView submitBtn;

	private TextView nameTxt;
	private TextView dpriTxt;
	private TextView tpriTxt;
	private TextView tipTxt;
	private View containerLogin;
	private EditText numEt;

	private EditText recEt;
	private EditText teleEt;
	private EditText addrEt;

	/**
	 * Purchase quantity; initDatas sets it to 1, and the add and reduce buttons keep it between 1
	 * and 99.
	 */
	private int num;
	private float dpri;

	private LoadingDialog mLoadingDlg;

	/**
	 * Total price, recomputed from dpri and num by updateViews.
	 */
	private float zpri;
	private String ti;
	private TextView unTxt;
	private View containerPhone;
	private TextView loginBtn;
	private EditText phoneEt;
	private EditText acodeEt;
	private TextView acodeBtn;
	/**
	 * Seconds left in the code-request countdown; startAcodeAnim sets it to 60.
	 */
	private int acodeIndex;
	/**
	 * Phone number the code request returns in its "un" field; login sends this value, not the
	 * text currently in phoneEt.
	 */
	private String loginPhone;
	/**
	 * Null when no user id is saved, which sends submits through login first; doLoginRes sets it
	 * after a successful login.
	 */
	private String uid;
	private String un;
	private int cateId;

	private AlertDialog mAlertDialog;
	/**
	 * Only the value 2 shows and requires the recipient fields; initViews looks up recEt, teleEt
	 * and addrEt only in that case, and every use of them sits behind the same check.
	 */
	private int payAction = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_submit);
		String title = this.getIntent().getStringExtra(KEY_NAV_TITLE);
		this.initNav(title, 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {

		mLoadingDlg = new LoadingDialog(this);
		mAlertDialog = new AlertDialog(this);
		// The alert carries validation messages, and its single button only dismisses it.
		mAlertDialog.setBtns(R.string.submit2);
		mAlertDialog
				.setOnSubmitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});

		containerLogin = this.findViewById(R.id.containerLogin);
		containerPhone = this.findViewById(R.id.contanierPhone);
		tipTxt = (TextView) this.findViewById(R.id.TextView_tip);
		unTxt = (TextView) this.findViewById(R.id.TextView_phone);
		nameTxt = (TextView) this.findViewById(R.id.pro_submit_title);
		dpriTxt = (TextView) this.findViewById(R.id.pro_submit_price);
		tpriTxt = (TextView) this.findViewById(R.id.pro_submit_total);
		numEt = (EditText) this.findViewById(R.id.pro_submit_num);

		this.findViewById(R.id.Btn_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Upper bound of 99 items.
						if (num < 99) {
							num += 1;
							updateViews();
						}
					}
				});
		this.findViewById(R.id.Btn_reduce).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lower bound keeps at least one item in the order.
						if (num > 1) {
							num -= 1;
							updateViews();
						}
					}
				});

		submitBtn = (TextView) this.findViewById(R.id.Btn_submit);
		this.findViewById(R.id.Contain_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message is set up front, but the dialog is shown only after
						// validation passes.
						mLoadingDlg.setMessage("提交订单....");
						if (uid != null) {
							// 如果是有登录(或刚登录)状态

							if (payAction == 2) {
								String per = recEt.getText().toString();
								String tele = teleEt.getText().toString();
								String adre = addrEt.getText().toString();
								if (per.length() == 0) {
									mAlertDialog.setMsg("请填写收件人！");
									mAlertDialog.show();
								} else if (!tele.matches("[1][0-9]{10}")) {
									mAlertDialog.setMsg("请填写正确的手机号码！");
									mAlertDialog.show();
								} else if (adre.length() == 0) {
									mAlertDialog.setMsg("请填写收货地址！");
									mAlertDialog.show();
								} else {
									mLoadingDlg.show();
									addOrder(per, tele, adre);
								}
							} else {
								// Without recipient fields, the order goes out with null name,
								// phone and address.
								addOrder(null, null, null);
							}

						} else {

							// Not logged in: the code must be exactly six digits before anything
							// else is checked.
							String acode = acodeEt.getText().toString();
							if (!acode.matches("[0-9]{6}")) {
								Toast.makeText(ProductOrderActivity.this,
										"抱歉，验证码格式不正确！", Toast.LENGTH_SHORT).show();
							} else {

								if (payAction == 2) {
									String per = recEt.getText().toString();
									// On this path the contact phone is the login number typed
									// into phoneEt, not teleEt.
									String tele = phoneEt.getText().toString();
									String adre = addrEt.getText().toString();
									if (per.length() == 0) {
										mAlertDialog.setMsg("请填写收件人！");
										mAlertDialog.show();
										// The returns end the click so login is not started with
										// incomplete recipient data.
										return;
									} else if (!tele.matches("[1][0-9]{10}")) {
										mAlertDialog.setMsg("请填写正确的手机号码！");
										mAlertDialog.show();
										return;
									} else if (adre.length() == 0) {
										mAlertDialog.setMsg("请填写收货地址！");
										mAlertDialog.show();
										return;
									}
								}
								mLoadingDlg.show();
								// On success doLoginRes goes straight on to addOrder, so one tap
								// both logs in and places the order.
								login(ProductOrderActivity.this.loginPhone, acode);
							}
						}
					}
				});

		phoneEt = (EditText) findViewById(R.id.EditText_phone);
		acodeEt = (EditText) findViewById(R.id.EditText_acode);
		acodeBtn = (TextView) findViewById(R.id.Btn_acode);
		acodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEt.getText().toString();
				if (!phoneStr.matches("[1][0-9]{10}")) {
					Toast.makeText(ProductOrderActivity.this,
							"抱歉，手机号格式不正确！", Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request so the button is disabled at once,
					// blocking repeat requests for 60 seconds.
					startAcodeAnim();
					loadAcode(phoneStr);
					collapseSoftInputMethod(phoneEt);
					collapseSoftInputMethod(acodeEt);
				}
			}
		});

		this.findViewById(R.id.btn_bindle_phone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Swaps the saved-phone panel for the phone and code form so a different
						// number can be bound.
						containerPhone.setVisibility(View.GONE);
						containerLogin.setVisibility(View.VISIBLE);
						tipTxt.setText("绑定您的手机号");
					}
				});

		View containerRecInfo = this.findViewById(R.id.contanier_recInfo);
		// The recipient section is wired up and shown only for payAction 2; otherwise it is hidden
		// and its fields stay unset.
		if (payAction == 2) {
			recEt = (EditText) this.findViewById(R.id.pro_submit_contactor);
			teleEt = (EditText) this.findViewById(R.id.pro_submit_phone);
			addrEt = (EditText) this.findViewById(R.id.pro_submit_address);
			this.findViewById(R.id.Btn_del_contactor).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recEt.setText(null);
						}
					});
			this.findViewById(R.id.Btn_del_phone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							teleEt.setText(null);
						}
					});
			this.findViewById(R.id.Btn_del_address).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addrEt.setText(null);
						}
					});
			containerRecInfo.setVisibility(View.VISIBLE);
		} else {
			containerRecInfo.setVisibility(View.GONE);
		}
	}

	private void loadAcode(String phoneStr) {
		RequestParams params = new RequestParams();
		params.put("mobile", phoneStr);
		params.put("type", String.valueOf(1));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/user_sendCode", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						try {
							JSONObject root = new JSONObject(json);
							int resCode = root.getInt("code");
							// loginPhone is updated only on code 200, but the server's msg is
							// shown as a toast either way.
							if (resCode == 200) {
								loginPhone = root.getString("un");
							}
							String msg = root.getString("msg");
							Toast.makeText(ProductOrderActivity.this, msg, Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void updateViews() {
		// Example: unit price 12.5 and quantity 3 give 37.5, which is passed through
		// NumUtil.getFloat and then formatted behind the currency sign.
		zpri = dpri * num;
		zpri = NumUtil.getFloat(zpri);
		tpriTxt.setText("￥" + NumUtil.formatDecimal(Float.valueOf(zpri)));
		numEt.setText(String.valueOf(num));
	}

	private void startAcodeAnim() {
		acodeIndex = 60;
		acodeBtn.setEnabled(false);
		// The first tick arrives one second after the tap.
		acodeHandler.sendEmptyMessageDelayed(0, 1000);
	}

	// Counts down once per second until the code can be requested again
	private Handler acodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Trace: ticks show 60, 59 and so on; on the tick that shows 1 the index drops to 0,
			// so the label is reset and the button re-enabled about 60 seconds after the tap.
			acodeBtn.setText("正在获取（" + acodeIndex + "）");
			acodeIndex--;
			if (acodeIndex > 0) {
				acodeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				acodeBtn.setText("获取验证码");
				acodeBtn.setEnabled(true);
			}
		}
	};

	private void addOrder(String per, String tele, String adre) {
		RequestParams params = new RequestParams();
		// The product id from the intent is sent as "pid".
		params.put("pid", String.valueOf(cateId));
		params.put("buyNum", String.valueOf(num));
		params.put("uid", uid);
		params.put("receiverName", per);
		params.put("callNumber", tele);
		params.put("address", adre);
		// Read from the saved "UN", which doLoginRes writes before it calls addOrder, so a fresh
		// login's number is already available here.
		params.put("telephone", SharedPreferencesUtil.read(this, "UN"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.shop.example/api/order_addProduct", params,
				new DefaultAsyncCallback(this, mLoadingDlg) {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						try {
							JSONObject root = new JSONObject(json);
							int resCode = root.getInt("code");
							// On code 200 the data object's take, obj and payment parts are copied
							// into extras for the pay screen, with total_fee narrowed to float; a
							// missing key throws JSONException, which is printed, and the pay
							// screen is not started.
							if (resCode == 200) {
								JSONObject orderInfoJObj = root
										.getJSONObject("data");
								JSONObject take = orderInfoJObj
										.getJSONObject("take");
								JSONObject obj = orderInfoJObj
										.getJSONObject("obj");
								JSONObject alipayObj = orderInfoJObj
										.getJSONObject("alipayObj");
								Intent i = AppIntent.getProOrderPayActivity(ProductOrderActivity.this);
								i.putExtra("KEY_ORDER_ID",
										obj.getInt("oid"));
								i.putExtra("ORDER_TITLE",
										obj.getString("title"));
								i.putExtra("ORDER_NUM",
										obj.getString("buyNum"));
								i.putExtra("ORDER_TOTAL",
										obj.getString("totalPrice"));
								i.putExtra(
										"ORDER_CONTACTOR",
										take.getString("receiverName"));
								i.putExtra("ORDER_PHONE",
										take.getString("callNumber"));
								i.putExtra("ORDER_ADDRESS",
										take.getString("address"));
								i.putExtra("ALIPAY_BODY",
										alipayObj.getString("body"));
								i.putExtra("ALIPAY_SUBJECT",
										alipayObj.getString("subject"));
								i.putExtra("ALIPAY_ACCOUNT",
										alipayObj.getString("seller_id"));
								i.putExtra("ALIPAY_PARTNER",
										alipayObj.getString("partner"));
								i.putExtra(
										"ALIPAY_NOTIFYURL",
										alipayObj.getString("notify_url"));
								i.putExtra("ALIPAY_TRADEID",
										alipayObj.getString("out_trade_no"));
								i.putExtra("ALIPAY_TOTALFEE",
										(float) alipayObj
												.getDouble("total_fee"));
								i.putExtra(
										"ALIPAY_PRIVATESIGN",
										alipayObj.getString("sign"));
								i.putExtra("ALIPAY_PAYTYPE",
										alipayObj.getString("payment_type"));
								startActivity(i);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void login(String loginPhone, String inpcode) {
		RequestParams params = new RequestParams();
		params.put("acode", MyApp.acode);
		params.put("un", loginPhone);
		params.put("inpcode", inpcode);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.shop.example/api/user_login", params, new DefaultAsyncCallback(
				this) {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				doLoginRes(json);
			}

			@Override
			public void onFail(int httpCode, String errMsg) {
				super.onFail(httpCode, errMsg);
				// On failure neither doLoginRes nor addOrder runs, so the loading dialog shown on
				// submit is closed here.
				mLoadingDlg.dismiss();
			}
		});
	}

	private void doLoginRes(String json) {
		try {
			JSONObject root = new JSONObject(json);
			int resCode = root.getInt("code");
			// Success stores the uid in this activity and in MyApp, then persists uid, un and pwd,
			// plus userName and img when present.
			if (resCode == 200) {
				JSONObject userInfoJObj = root.getJSONObject("data");
				String uid = userInfoJObj.getString("uid");
				this.uid = uid;
				MyApp.uid = uid;
				String un = userInfoJObj.getString("un");
				String pwd = userInfoJObj.getString("pwd");

				// These writes must come before addOrder, which reads "UN" back as the telephone
				// parameter.
				SharedPreferencesUtil.write(this, "UID", uid);
				SharedPreferencesUtil.write(this, "UN", un);
				SharedPreferencesUtil.write(this, "PWD", pwd);
				if (userInfoJObj.has("userName")) {
					String unm = userInfoJObj.getString("userName");
					SharedPreferencesUtil.write(this, "UNM",
							unm);
				}
				if (userInfoJObj.has("img")) {
					String img = userInfoJObj.getString("img");
					SharedPreferencesUtil.write(this, "IMG",
							img);
				}
				MyApp.uid = uid;

				// The form is read again when the response arrives, so edits made during the
				// request are included.
				if (payAction == 2) {
					String per = recEt.getText().toString();
					String tele = phoneEt.getText().toString();
					String adre = addrEt.getText().toString();
					addOrder(per, tele, adre);
				} else {
					addOrder(null, null, null);
				}
			} else {
				// Any other code closes the dialog and shows the server message; uid stays null,
				// so the next submit goes through login again.
				mLoadingDlg.dismiss();
				String msg = root.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initDatas() {
		// Both values come from a previous login's saved preferences; uid is null when none was
		// saved.
		uid = SharedPreferencesUtil.read(this, "UID");
		un = SharedPreferencesUtil.read(this, "UN");
		cateId = this.getIntent().getIntExtra(KEY_CATE_ID, 0);
		if (this.uid != null) {
			containerPhone.setVisibility(View.VISIBLE);
			containerLogin.setVisibility(View.GONE);
			// Masks the middle four digits, e.g. "13800001111" becomes "138****1111".
			un = un.substring(0, 3) + "****" + un.substring(7);
			unTxt.setText(un);
			tipTxt.setText("您的手机号");
		} else {
			containerPhone.setVisibility(View.GONE);
			containerLogin.setVisibility(View.VISIBLE);
			tipTxt.setText("免登录直接购买");
		}

		// The unit price defaults to 0 when the intent has no price extra.
		dpri = this.getIntent().getFloatExtra(KEY_DPRI, 0);
		dpriTxt.setText("￥" + NumUtil.formatDecimal(Float.valueOf(dpri)));
		ti = this.getIntent().getStringExtra(KEY_NAME);
		nameTxt.setText(ti);

		// The quantity starts at 1, and updateViews fills the quantity field and the total.
		this.num = 1;
		updateViews();
	}

}
