/*
 * Shows one bulletin's detail page in a WebView and lets the user favourite or share it. onCreate
 * reads the nav title and id from the Intent and builds the views and dialogs. Only when the id is
 * positive does it fetch the bulletin record. That record's link is loaded into the WebView, and
 * its content, share link, title and image fill the share fields and the ShareDialog. The right
 * nav buttons either open the share dialog or send a favourite request. Qzone sharing goes through
 * the Tencent instance made in onCreate, while both Weibo options reuse ShareContentDialog with
 * the same fetched fields.
 */
package com.ellaza.wzmd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.MyApp;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.bean.FocusAdBean;
import com.ellaza.wzmd.app.bean.ImgBean;
import com.ellaza.wzmd.app.constants.AppIntent;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.dialog.ShareContentDialog;
import com.ellaza.wzmd.app.dialog.ShareDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 * 
 */
public class NoticeDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys shared with callers such as the notice list; onCreate reads the title and
	 * id keys.
	 */
	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_CATE_ID = "KEY_CATE_ID";
	public static final String SHARE_TITLE = "SHARE_TITLE";
	public static final String SHARE_CONTENT = "SHARE_CONTENT";
	public static final String KEY_LINK = "KEY_LINK";
	public static final String SHARE_LINK = "SHARE_LINK";
	public static final String SHARE_IMAGE = "SHARE_IMAGE";
	private String navTitle;
	private int cateId;
	/**
	 * The share fields are set from the bulletin response in loadLink and read by the share
	 * listeners, so they stay null until that request succeeds.
	 */
	private String shareDis;
	private String links;
	private WebView webview;
	/**
	 * loading tracks the WebView page load, while loadingDlg is shown during network requests and
	 * handed to DefaultAsyncCallback.
	 */
	private LoadingDialog loading;
	/**
	 * Counts progress callbacks below 100, so the page-loading dialog is shown only on the first
	 * one.
	 */
	private int count;
	protected ImageView favBtn;
	protected ShareDialog shareDialog;
	protected ShareContentDialog shareContentDialog;
	protected LoadingDialog loadingDlg;
	protected AsyncHttpClient mHttpClient;
	private LinearLayout con_web;
	private String shareUrl;
	private String shareTi;
	private String shareImg;
	protected Tencent mTencent;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		// Defaults to 0 when the extra is absent, which makes initDatas skip the request.
		cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this); 
		initNav(navTitle, R.drawable.fav_icon, R.drawable.share_icon);
		// Nav_Btn_right_1 shows the favourite state; loadLink and addCollect switch its image
		// between the collect and uncollect drawables.
		favBtn = (ImageView) findViewById(R.id.Nav_Btn_right_1);
		initViews();
		initDatas();
	}
	private void initViews() {
		loading = new LoadingDialog(this);
		loading.setMessage(R.string.loading);
		loadingDlg = new LoadingDialog(this);
		con_web = (LinearLayout) findViewById(R.id.webview_con);
		// The WebView is built in code from the application context rather than from the layout,
		// which is why onDestroy must remove it from con_web itself.
		webview = new WebView(getApplicationContext());
		con_web.addView(webview);
		// 支持javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each clicked link is loaded in this same WebView; returning true tells the
				// WebView the load was already handled here.
				view.loadUrl(url);
				return true;

			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the page is done and the dialog is hidden. For lower values it is shown
				// only while count is still 0; for example, progress 10, 40, 70 shows it once, at
				// 10.
				if (newProgress == 100) {
					if (loading.isShowing()) {
						loading.hide();
					}
				} else {
					if (0 == count) {
						loading.show();
					}
					count++;
				}
			}
		});
		shareContentDialog = new ShareContentDialog(this);
		shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
			
			@Override
			public void onTencentZoneAuthor() {
				// Qzone gets the description plus the share link as its summary, and the empty
				// list makes startTencentLogin use shareImg as the only image.
				String con = shareDis + " 链接："+shareUrl;
				startTencentLogin(shareTi, con, shareImg, new ArrayList<ImgBean>());
			}
			
			@Override
			public void onTencentWeiboAuthor() {
				// Passes 1 here and 0 for Sina Weibo; otherwise both open ShareContentDialog with
				// the same link, title, description and image.
				shareContentDialog.setInfo(1, shareUrl, shareTi, shareDis);
				shareContentDialog.setImg(shareImg);
				shareContentDialog.show();
			}
			
			@Override
			public void onSinaWeiboAuthor() {
				shareContentDialog.setInfo(0, shareUrl, shareTi, shareDis);
				shareContentDialog.setImg(shareImg);
				shareContentDialog.show();
			}
		});
	}
	private void initDatas() {
		// A missing or non-positive id leaves mHttpClient null and loads nothing, so the WebView
		// stays empty.
		if (cateId > 0) {
			mHttpClient = new AsyncHttpClient();
			loadLink();
		}
	}
	private void loadLink() {
		loadingDlg.setMessage("加载中");
		loadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(cateId));
		params.put("uid", MyApp.uid);
		mHttpClient.get("http://api.shop.example/api/product_bulletinView", params,new DefaultAsyncCallback(this, loadingDlg) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					int code = response.getInt("code");
					// Only code 200 with a data.obj entry updates the page. Other codes, a missing
					// obj or malformed JSON leave the WebView blank and the share fields null.
					if (200 == code) {
						JSONObject res = new JSONObject(response.getString("data"));
						if (res.has("obj")) {
							String items = res.getString("obj");
							FocusAdBean focus = new Gson().fromJson(items,
									FocusAdBean.class);
							shareDis = focus.getContent();
							shareUrl = focus.getLinkUrl();
							shareTi = focus.getTi();
							shareImg = focus.getImg2();
							links = focus.getLnk();
							// lnk is the page shown in the WebView, while linkUrl is kept
							// separately as the link that gets shared.
							webview.loadUrl(links);
							shareDialog.setContent(shareDis);
							shareDialog.setWebUrl(shareUrl);
							shareDialog.setTitle(shareTi);
							shareDialog.setImg(shareImg);
							// An iscoll value of 1 shows the collected icon; any other value shows
							// the uncollected one.
							favBtn.setImageResource(1 == focus.getIscoll() ? R.drawable.collect
									: R.drawable.uncollect);
						}
					}
				} catch (JSONException e) {
					
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its container and emptied before destroy() releases it.
		con_web.removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}
	// 导航右侧按钮回调
	@Override
	protected void rightNavBtnBack(int buttonIndex) {
		// Index 1 is the share icon and index 0 the favourite icon, matching the order of the
		// drawables given to initNav.
		if (buttonIndex == 1) {
			shareDialog.show();
		} else if (buttonIndex == 0) {
			// Login is judged by the stored UID preference; a null value sends the user to the
			// login screen instead of favouriting, though the request itself sends MyApp.uid.
			String uid = SharedPreferencesUtil.read(this, "UID");
			if (uid == null) {
				Intent intent = AppIntent.getUserLoginActivity(this);
				startActivity(intent);
			} else {
				loadingDlg.setMessage(R.string.faving);
				loadingDlg.show();
				// Favourites the same id that loadLink requested.
				addCollect(cateId);
			}
		}
	}
	private void addCollect(int id) {
		RequestParams params = new RequestParams();
		params.put("uid", MyApp.uid);
		params.put("pid", String.valueOf(id));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://api.shop.example/api/collect_coll", params,
				new DefaultAsyncCallback(this, loadingDlg) {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							JSONObject json = new JSONObject(s);
							int code = json.getInt("code");
							// Code 200 means newly collected. Code 201 is also shown as collected,
							// along with the server's msg. Any other code only shows msg and
							// leaves the icon as it was.
							if (code == 200) {
								favBtn.setImageResource(R.drawable.collect);
								Toast toast = Toast.makeText(NoticeDetailActivity.this,
										"恭喜您，收藏成功！", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (code == 201) {
								favBtn.setImageResource(R.drawable.collect);
								Toast.makeText(NoticeDetailActivity.this,
										json.getString("msg"), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(NoticeDetailActivity.this,
										json.getString("msg"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int code, String s) {
						super.onFail(code, s);
					}
				});
	}
	/**
	 * Builds the Qzone share bundle. With no ImgBean entries, the single imgPath is the only
	 * image; otherwise only the ImgBean paths are used. The target URL is fixed rather than taken
	 * from the bulletin's share link.
	 */
	private void startTencentLogin(String title,String content,String imgPath,List<ImgBean> imgs) {
		final ArrayList<String> imgArr = new ArrayList<String>();
		if(imgs.size() == 0){
			imgArr.add(imgPath);
		}
		for (ImgBean i : imgs) {
			String path = i.getImg();
			imgArr.add(path);
		}
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);// 标题
		bundle.putString("summary", content);// 摘要 
		bundle.putStringArrayList("imageUrl",imgArr);
		bundle.putString("targetUrl", "http://www.shop.example/");// 目标Url
		mTencent.shareToQzone(NoticeDetailActivity.this, bundle, new IUiListener() {

			@Override
			public void onCancel() {
				Toast.makeText(NoticeDetailActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object obj) {
				try {
					// The SDK result is parsed as JSON. A ret of 0 shows success and any other
					// value shows the failure toast; a result that cannot be parsed shows nothing.
					int ret = new JSONObject(String.valueOf(obj)).getInt("ret");
					if (ret == 0) {
						Toast.makeText(NoticeDetailActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NoticeDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Toast.makeText(NoticeDetailActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
