/*
 * Shows the detail of one enterprise entry whose id and title arrive as intent extras, and lets
 * the user favorite it, call its phone number, browse its images and share it. onCreate reads the
 * extras, then initViews builds the list, dialogs and listeners, and initDatas fires loadDetail,
 * whose callback fills epData, the adapter, the share dialog, the favorite icon and the phone
 * text. epData is the shared state: it stays null until the detail arrives, and the call and share
 * actions check it before acting. Favoriting goes through rightNavBtnBack, then addCollect, then
 * doCollectRes, and sharing to Qzone goes through startTencentLogin.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.adapter.EnterpriseDetailAdapter;
import com.ellaza.wzmd.app.bean.EnterpriseDetailBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.ConfirmDialog;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.dialog.ShareContentDialog;
import com.ellaza.wzmd.app.dialog.ShareDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.ellaza.wzmd.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务企业详情
 */
public class EnterPriseDetailActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate; KEY_CATE_ID carries the int id that is later sent as
	 * "pid".
	 */
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";

	protected Context mContext;

	/**
	 * Defaults to 0 when the extra is missing; used as "pid" both for loading the detail and for
	 * favoriting.
	 */
	private int keyId;

	private String mTitle;
	protected ImageView favBtn;
	private TextView phoneText;

	private XListView xlistview;
	private EnterpriseDetailAdapter mAdapter;

	protected AsyncHttpClient mHttpClient;
	/**
	 * Null until loadDetail gets code 200 with an "obj" field; the call and share listeners test
	 * it before use.
	 */
	private EnterpriseDetailBean epData;

	private ConfirmDialog mConfirmDialog;

	protected ShareDialog shareDialog;
	protected ShareContentDialog shareContentDialog;
	private int state;

	private int pgnm;
	protected LoadingDialog loadingDlg;

	protected Tencent mTencent;

	private ImageView callBtn;// 拨打电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_detail);
		mContext = this;
		mTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		keyId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		// Kept in a field so startTencentLogin can call shareToQzone on it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// The two right-hand icons map to the ids handled in rightNavBtnBack: 0 is favorite and 1
		// is share.
		initNav(mTitle, R.drawable.fav_icon, R.drawable.share_icon);
		favBtn = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		// initViews must run before initDatas, because loadDetail's callback writes to mAdapter,
		// shareDialog, favBtn and phoneText, which initViews sets up.
		initViews();
		initDatas();
	}

	/**
	 * Id 1 opens the share dialog and id 0 favorites; any other id is ignored. Favoriting needs a
	 * stored "UID", and when it is null the login screen opens and no request is sent.
	 */
	@Override
	protected void rightNavBtnBack(int id) {
		
		if(id ==1){
			shareDialog.show();	
		}else if(id == 0){
			String uid = SharedPreferencesUtil.read(this, "UID");
			if(uid==null){
				Intent intent = AppIntent.getUserLoginActivity(this);
				startActivity(intent);	
			}else{
				// The same loading dialog is handed to the DefaultAsyncCallback in addCollect.
				loadingDlg.setMessage(R.string.faving);
				loadingDlg.show();
				addCollect(keyId);
			}
		}
		
	}
	/**
	 * Sends a GET with MyApp.uid, not the preference value checked in rightNavBtnBack, and the id
	 * as "pid". Each call uses a new client.
	 */
	private void addCollect(final int id) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pid", String.valueOf(id));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://api.shop-portal.example/api/collect_coll", params, new DefaultAsyncCallback(this,
				loadingDlg) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				// The parent onSuccess runs first, then the body is interpreted.
				doCollectRes(body);
			}

			@Override
			public void onFail(int code, String msg) {
				super.onFail(code, msg);
			}

		});
	}

	/**
	 * Code 200 sets the collected icon and shows a long centered toast. Code 201 also sets the
	 * icon but shows the server's "msg". Any other code shows only "msg". Bad JSON or a missing
	 * key prints the stack trace and leaves the icon as it was.
	 */
	private void doCollectRes(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int code = json.getInt("code");
			if (code == 200) {
				favBtn.setImageResource(R.drawable.collect);
				Toast toast = Toast.makeText(mContext, "恭喜您，收藏成功！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				if (code == 201) {
					favBtn.setImageResource(R.drawable.collect);
				}
				Toast.makeText(this, json.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		loadingDlg = new LoadingDialog(this);
		phoneText = (TextView) findViewById(R.id.contactPhone);
		callBtn = (ImageView) findViewById(R.id.Btn_call);
		
		// Taps do nothing until the detail has loaded; the number comes from phoneText, which
		// loadDetail fills from getTel.
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(epData!=null){					
					showIsCallDlg(phoneText.getText().toString());
				}
			}
		});		

		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		// Half the screen width; for a 1080 px wide screen, 1080*8/16 = 540.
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
				// Prints the scroll indices to standard output on every scroll event.
				System.out.println("i:" + firstVisibleItem + "i2:" + visibleItemCount + "i3:" + totalItemCount);
				// The limit is set to 0 once the first visible index passes 1, and is restored to
				// h when the list is back at index 0 or 1.
				if (firstVisibleItem > 1) {
					xlistview.setNoScrollY(0);
				} else {
					xlistview.setNoScrollY(h);
				}
			}
		});
		mAdapter = new EnterpriseDetailAdapter(mContext);
		mAdapter.setOnEnterpriseDetailListener(new EnterpriseDetailAdapter.OnEnterpriseDetailListener() {

			@Override
			public void onImgClick(int index) {
				// Opens the image viewer at the tapped index and passes it the item list, cast to
				// Serializable, and the title.
				Intent intent = AppIntent.getScrollImgActivity(EnterPriseDetailActivity.this);
				intent.putExtra("KEY_IMG_POS", index);
				intent.putExtra("KEY_IMG_ITEMS", (Serializable) epData.getItem());
				intent.putExtra("KEY_IMG_TITLE", epData.getTi());
				startActivity(intent);
			}
		});
		xlistview.setAdapter(mAdapter);

		// One dialog is reused for every call prompt; showIsCallDlg rewrites its message and
		// submit listener each time.
		mConfirmDialog = new ConfirmDialog(this);
		mConfirmDialog.setBtns("确定", "取消");
		
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {

			@Override
			public void onSinaWeiboAuthor() {
				if (epData != null) {
					shareContentDialog.setInfo(0, epData.getLink(),
							epData.getTi(), epData.getContent());
					shareContentDialog.setImg(epData.getImg());
					shareContentDialog.show();
				} else {
					Toast.makeText(EnterPriseDetailActivity.this,
							R.string.error_pro_not_load, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onTencentWeiboAuthor() {
				if (epData != null) {
					shareContentDialog.setInfo(1, epData.getLink(),
							epData.getTi(), epData.getContent());
					shareContentDialog.setImg(epData.getImg());
					shareContentDialog.show();
				} else {
					Toast.makeText(EnterPriseDetailActivity.this,
							R.string.error_pro_not_load, Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Joins the content and link into one summary; unlike the other options, it does
			// nothing when epData is null.
			@Override
			public void onTencentZoneAuthor() {
				if (epData != null) {

					String con = epData.getContent() + " 链接："
							+ epData.getLink();
					startTencentLogin(epData.getTi(), con, epData.getImg(),epData.getItem());

				}
			}

		});
		

	}
	
	/**
	 * Confirming dismisses the dialog and dials the number given to this call through
	 * AppIntent.toTel.
	 */
	private void showIsCallDlg(final String tel) {
		mConfirmDialog.setMsg("呼叫  " + tel + "？");
		mConfirmDialog.show();
		mConfirmDialog.setOnSubmitClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				Intent intent = AppIntent.toTel(tel);
				startActivity(intent);

			}
		});

	}

	// 初始化数据
	private void initDatas() {
		// Stored in a field and used by loadDetail.
		mHttpClient = new AsyncHttpClient();
		loadDetail(keyId);
	}

	/**
	 * Sends keyId as "pid" together with MyApp.uid.
	 */
	private void loadDetail(final int id) {
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(keyId));
		params.put("uid", MyApp.uid);
		mHttpClient.get("http://api.shop-portal.example/api/product_shopView", params,
				new DefaultAsyncCallback(this) {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						try {
							JSONObject response = new JSONObject(body);
							int code = response
									.getInt("code");
							// "data" is read with getString and parsed again, so it works whether
							// the server sends an object or a JSON string. A non-200 code or a
							// missing "obj" changes nothing, and JSONException is swallowed
							// silently.
							if (code == 200) {
								JSONObject res = new JSONObject(response
										.getString("data"));
								if (res.has("obj")) {
									String items = res
											.getString("obj");
									Type typeOfT = new TypeToken<EnterpriseDetailBean>() {
									}.getType();
									EnterpriseDetailBean detail = new Gson()
											.fromJson(items, typeOfT);
									// After this, the share dialog carries the detail's title,
									// link and image.
									epData = detail;
									if (epData != null) {
										shareDialog
												.setContent(epData.getTi());
										shareDialog.setWebUrl(epData.getLink());
										shareDialog.setTitle(epData.getTi());
										shareDialog.setImg(epData.getImg());
									}
									mAdapter.updateData(detail);
									// An iscoll value of 1 shows the collected icon, and any other
									// value shows the uncollected one.
									favBtn.setImageResource(1==detail.getIscoll()?R.drawable.collect:R.drawable.uncollect);
									phoneText.setText(epData.getTel());
									

								}
							}
						} catch (JSONException e) {

						}
					}

				});
	}

	/**
	 * Builds the Qzone image list from the gallery: with 3 ImgBeans it holds 3 URLs, and with none
	 * it holds only imgPath. The request type is 1 and the target URL is fixed.
	 */
	private void startTencentLogin(String title, String content,
			String imgPath,List<ImgBean> imgs) {
		
		ArrayList<String> imgArr = new ArrayList<String>();
		// 没有图集时使用主图
		if(imgs.size()==0){
			imgArr.add(imgPath);
		}
		for(ImgBean img:imgs){
			String path = img.getImg();
			imgArr.add(path);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", content);
		bundle.putStringArrayList("imageUrl",imgArr);
		bundle.putString("targetUrl",
				"http://www.shop-portal.example/");
		// A "ret" of 0 in the result JSON shows success and any other value shows failure. Errors
		// and cancel each show their own toast, and unparsable data prints a stack trace.
		mTencent.shareToQzone(this, bundle, new IUiListener() {

			@Override
			public void onComplete(Object data) {
				try {
					JSONObject jo = new JSONObject(String.valueOf(data));

					int ret = jo.getInt("ret");
					if (ret == 0) {
						Toast.makeText(EnterPriseDetailActivity.this, "分享成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EnterPriseDetailActivity.this, "授权失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(EnterPriseDetailActivity.this, "授权失败！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(EnterPriseDetailActivity.this, "取消分享！",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

}
