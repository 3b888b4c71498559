/*
 * Shows a web page in an activity: onCreate reads a navigation title and a URL from the launching
 * intent, sets the title bar, builds a WebView inside the webview_con container, then loads the
 * URL. onDestroy detaches the WebView and destroys it.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;

public class MainWebDetailActivity extends BaseActivity {

	public static final String KEY_NAV_TITLE = "KEY_NAV_TITLE";
	public static final String KEY_LINK = "KEY_LINK";
	private String navTitle;
	private String links;
	private WebView webview;
	private LinearLayout con_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdetail);

		this.navTitle = getIntent().getStringExtra(KEY_NAV_TITLE);
		this.links = getIntent().getStringExtra(KEY_LINK);

		initNav(navTitle, 0, 0);

		initViews();
		// initDatas must run after initViews, because webview is only assigned there.
		initDatas();
	}

	private void initViews() {
		con_web = (LinearLayout) findViewById(R.id.webview_con);
		
		// The WebView is created in code rather than in the layout, so onDestroy has to remove it
		// from con_web itself.
		webview = new WebView(getApplicationContext());

		con_web.addView(webview);
		
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在当前WebView中打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	private void initDatas() {
		webview.loadUrl(links);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The WebView is detached from its container before destroy is called on it.
		con_web.removeView(webview);
		
        webview.removeAllViews();
        webview.destroy();
	}
}
