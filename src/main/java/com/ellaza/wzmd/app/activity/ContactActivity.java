/*
 * Shows a web page in a WebView whose address comes from the backend. onCreate sets up a loading
 * dialog and the WebView, then sends a GET request. When the JSON reply has code 200 and its data
 * object contains weburl, that address is loaded into the view.
 */
package com.ellaza.wzmd.app.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.wzmd.app.BaseActivity;
import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.dialog.LoadingDialog;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity {
	protected AsyncHttpClient mHttpClient;
	private LoadingDialog loading;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_us);
		initNav("关于我们", 0, 0);
		initViews();
		initDatas();
	}

	private void initViews() {
		loading = new LoadingDialog(this);
		loading.setMessage(R.string.loading);
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Links tapped inside the page open in this same WebView instead of going to another app;
		// returning true tells the WebView the load was already handled.
		webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The dialog is shown on every progress step below 100 and hidden once the page
				// reaches 100.
				if(progress == 100) {
					loading.hide();
				} else {
					loading.show();
				}
			}
		});
	}
	private void initDatas() {
		mHttpClient = new AsyncHttpClient();
		loadLink();
	}
	private void loadLink() {
		String address = "http://api.backend-host.example/api/baseData_aboutUs";
		RequestParams params = new RequestParams();
		mHttpClient.get(address, params, new DefaultAsyncCallback(this) {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject response = new JSONObject(t);
					if(response.getInt("code") == 200) {
						// data holds JSON as text, so it is parsed a second time. A non-200 code,
						// a missing weburl or malformed JSON leaves the WebView blank.
						JSONObject res = new JSONObject(response.getString("data"));
						if(res.has("weburl")) {
							webview.loadUrl(res.getString("weburl"));
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}
}
