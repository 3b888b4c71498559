/*
 * Runs a Tencent Weibo OAuth2 token login inside a WebView and stores the returned token in shared
 * preferences. Each show() loads the authorization page with a fresh random state value and keeps
 * a loading dialog up until the page reports full progress. The WebView client passes every URL
 * containing access_token to jumpResultParser. That method accepts a URL only if it starts with
 * the redirect URI and carries the matching state in its fragment. The first accepted callback
 * saves the token, open id, expiry and current time, shows a toast and notifies the listener.
 */
package com.ellaza.wzmd.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;

import java.security.SecureRandom;

public class AuthorizeDialog extends Dialog {
	
	private WebView dataWeb;
	private LoadingDialog mLoadingDlg;
	
	/**
	 * Callback URLs are matched against this value by prefix in isAuthorizeCallback, and it is
	 * sent unencoded as the redirect_uri query parameter.
	 */
	private static final String REDIRECT_URI = "http://app.example/";
	
	private OnAuthorizeListener mListener;
	/**
	 * Set by the first accepted callback so that repeated page events for the same URL neither
	 * store the token nor notify the listener twice; this class never resets it, so later
	 * callbacks on the same instance are ignored.
	 */
	private boolean hasTencentSuccess = false;
	/**
	 * State value of the latest request; a callback counts only if its fragment contains exactly
	 * state= followed by this number.
	 */
	private int mState;

	public AuthorizeDialog(Context context) {
		super(context, R.style.AuthorizeDialog);
		initViews();
	}
	
	private void initViews(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_authorize, null); 
		setContentView(v);
		setCancelable(true);
		Window dlgWin = getWindow();
		dlgWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9);
		lp.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.9);
		dlgWin.setAttributes(lp);
		
		dataWeb = (WebView) findViewById(R.id.WebView);
		
		mLoadingDlg = new LoadingDialog(getContext());
		mLoadingDlg.setMessage("加载中...");
	}
	
	@Override
	public void show() {
		super.show();
		tencentWeiboAuthorize();
	}
	
	@SuppressWarnings("deprecation")
	private void tencentWeiboAuthorize(){
		mLoadingDlg.show();
		// nextInt(1000) yields 0 to 999, so the state ranges from 111 to 1110.
		int state = new SecureRandom().nextInt(1000)+111;
		mState = state;
		String path = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_APP_KEY&response_type=token&redirect_uri="+REDIRECT_URI+"&state="+state;
		WebSettings webSettings = dataWeb.getSettings();
		dataWeb.setVerticalScrollBarEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);
		dataWeb.loadUrl(path);
		
		dataWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if(newProgress == 100) mLoadingDlg.dismiss();
			}
		});
		
		// onPageStarted, shouldOverrideUrlLoading and onPageFinished can all see the same redirect
		// URL; hasTencentSuccess makes the repeats harmless.
		dataWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if(url.indexOf("access_token")!=-1){
					jumpResultParser(url);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.indexOf("access_token")!=-1){
					jumpResultParser(url);
				}
				// Returning false lets the WebView load every URL itself, including the redirect.
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(url.indexOf("access_token")!=-1){
					jumpResultParser(url);
				}
			}
		});
	}
	
	private boolean isAuthorizeCallback(String url){
		if(url==null || !url.startsWith(REDIRECT_URI)) return false;
		int i = url.indexOf('#');
		if(i==-1) return false;
		for(String p : url.substring(i+1).split("&")){
			if(p.equals("state="+mState)) return true;
		}
		return false;
	}
	
	public void jumpResultParser(String result){
		if(!isAuthorizeCallback(result)) return;
		if(!hasTencentSuccess){
			hasTencentSuccess = true;
			// Parameters are read by position, not by name: the first pair must be the token, the
			// second the expiry and the third the open id; a pair without a value after = throws.
			String[] s = result.split("#");
			String[] params = s[1].split("&");
			String accessToken = params[0].split("=")[1];
			String expiresIn = params[1].split("=")[1];
			String openid = params[2].split("=")[1];
			
			// An empty token skips storing and notification, yet hasTencentSuccess stays set.
			if(accessToken!=null && !"".equals(accessToken)) {
				SharedPreferencesUtil.write(getContext(), "TENCENT_WEIBO_ACCESS_TOKEN", accessToken);
				SharedPreferencesUtil.write(getContext(), "TENCENT_WEIBO_OPEN_ID", openid);
				// Long.valueOf throws NumberFormatException if the expiry is not a whole number.
				SharedPreferencesUtil.writeLong(getContext(), "TENCENT_EXPIRE_IN", Long.valueOf(expiresIn));
				SharedPreferencesUtil.writeLong(getContext(), "TENCENT_WEIBO_AUTHOR_TIME", System.currentTimeMillis());
				
				Toast.makeText(getContext(), "授权成功", Toast.LENGTH_SHORT).show();
				
				if(mListener!=null){
					mListener.onAuthorize();
				}
			}
		}
	}
	
	public void setOnAuthorizeListener(OnAuthorizeListener listener){
		mListener = listener;
	}
	
	public interface OnAuthorizeListener {
		public void onAuthorize();
	}

}
