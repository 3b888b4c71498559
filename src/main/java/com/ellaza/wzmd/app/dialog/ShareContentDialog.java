/*
 * Lets the user add a note to prepared share text and an optional image, then posts the result to
 * Sina Weibo or Tencent Weibo using tokens saved in shared preferences. setInfo must be called
 * before show(), because show() measures the prepared content to cap the note length. setImg loads
 * a picture, which is kept for upload once loading finishes. The share button joins title, content
 * and note and picks the service by the type given to setInfo. Both paths show a loading dialog
 * and report the result with a toast.
 */
package com.ellaza.wzmd.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wzmd.app.R;
import com.ellaza.wzmd.app.net.DefaultAsyncCallback;
import com.ellaza.wzmd.app.share.weibo.StatusesAPI;
import com.ellaza.wzmd.app.util.ImageUtil;
import com.ellaza.wzmd.app.util.ScreenUtil;
import com.ellaza.wzmd.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentDialog extends Dialog {
	
	private TextView tiTxt;
	private TextView contentTxt;
	private ImageView img;
	private EditText contentEt;
	/**
	 * Holds the description plus the link text built in setInfo; it is null until setInfo runs, so
	 * show() before that throws.
	 */
	private String content;
	private DisplayImageOptions options;
	private LoadingDialog mLoadingDlg;
	/**
	 * Stays null until an image finishes loading; while it is null, a text-only post is sent.
	 */
	private Bitmap bmp;
	/**
	 * 0 selects Sina Weibo and 1 selects Tencent Weibo; any other value makes the share button do
	 * nothing.
	 */
	private int shareType;
	private String ti;

	public ShareContentDialog(Context context) {
		super(context, R.style.ShareContentDialog);
		initViews();
	}
	
	private void initViews(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_content, null); 
		setContentView(v);
		setCancelable(true);
		Window dlgWin = getWindow();
		dlgWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		int w = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9);
		lp.width = w;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlgWin.setAttributes(lp);
		
		contentTxt = (TextView) findViewById(R.id.TextView_share_content);
		img = (ImageView) findViewById(R.id.ImageView_share_img);
		contentEt = (EditText) findViewById(R.id.EditText_share_content);
		tiTxt = (TextView) findViewById(R.id.TextView_share_title);
		
		// Square image one third of the dialog width, e.g. 324 by 324 pixels when the dialog is
		// 972 pixels wide.
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(w/3, w/3);
		img.setLayoutParams(imgLp);
		
		findViewById(R.id.Btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For title T, content C and note N, the posted text is T, newline, C, a space,
				// newline, then N.
				String text = ti+"\n"+content+" \n"+ contentEt.getText().toString();
				if(shareType==0){
					sendSinaWeibo(ShareContentDialog.this.getContext(), text, bmp);
				}else if(shareType==1){
					sendTencentWeibo(ShareContentDialog.this.getContext(), text, bmp);
				}
			}
		});
		findViewById(R.id.Btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(300, true, false, false)).build();
		
		mLoadingDlg = new LoadingDialog(getContext());
		mLoadingDlg.setMessage("分享中...");
	}
	
	public void setImg(String path){
		ImageLoader.getInstance().displayImage(path, img, options, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					// The bitmap is kept only here, so sharing before loading completes, or after
					// a failed load, sends no image.
					img.setImageBitmap(bitmap);
					bmp = bitmap;
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}
		);
	}
	
	public void setInfo(int type, String lnk, String ti, String content){
		shareType = type;
		this.ti = ti;
		this.content = content;
		// Replaces the plain content with content plus link label and URL; this combined string is
		// displayed, measured in show() and posted.
		this.content = content+" 链接："+lnk;
		contentTxt.setText(this.content);
		tiTxt.setText(ti);
	}
	
	@Override
	public void show() {
		// Clears any note left over from an earlier show().
		contentEt.setText(null);
		// The note gets whatever remains of 140 characters after the content: 100 characters of
		// content leave 40, and content over 140 leaves 0, so no note can be typed.
		int leftLen = 140 - content.length();
		if(leftLen<0) leftLen = 0;
		contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(leftLen) });
		super.show();
	}
	
	private void sendSinaWeibo(final Context context, String content, Bitmap bmp){
		mLoadingDlg.show();
		String accessToken = SharedPreferencesUtil.read(context, "SINA_WEIBO_ACCESS_TOKEN");
		long expiresIn = SharedPreferencesUtil.readLong(context, "SINA_WEIBO_EXPIRE_IN", 0L);
		// A missing expiry reads as 0 and reaches the token as the string "0".
		StatusesAPI statusesAPI = new StatusesAPI(new Oauth2AccessToken(accessToken, String.valueOf(expiresIn)));
		if(bmp==null){
			// Without a bitmap the text is posted through update; otherwise it goes through upload
			// together with the image.
			statusesAPI.update(content, "0.0", "0.0", new RequestListener() {
				@Override
				public void onWeiboException(WeiboException exception) {
					Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
				}
				@Override
				public void onComplete(String response) {
					Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
				}
			});
		}else{
			statusesAPI.upload(content, bmp, "0.0", "0.0", new RequestListener(){
				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
					dismiss();
				}
				@Override
				public void onComplete(String response) {
					Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
				}
			});
		}
		// The share dialog closes as soon as the request starts, without waiting for the result;
		// the loading dialog stays until a listener callback dismisses it.
		dismiss();
	}
	
	/**
	 * Posts to add_pic with the image as a pic stream when a bitmap is present, otherwise to add
	 * with text only.
	 */
	public void sendTencentWeibo(final Context context, final String content, Bitmap bmp){
		InputStream is = null;
		if(bmp!=null){
			is =  ImageUtil.bitmapToInputStream(bmp);
		}
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("oauth_version", "2.a");
		params.put("oauth_consumer_key", "YOUR_TENCENT_APP_KEY");
		params.put("access_token", SharedPreferencesUtil.read(context, "TENCENT_WEIBO_ACCESS_TOKEN"));
		params.put("openid", SharedPreferencesUtil.read(context, "TENCENT_WEIBO_OPEN_ID"));
		params.put("scope", "all");
		params.put("format", "json");
		params.put("content", content);
		params.put("clientip", getLocalIP(context));
		if(is!=null)params.put("pic", is);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(is!=null?"https://open.t.qq.com/api/t/add_pic":"https://open.t.qq.com/api/t/add", 
				params, new DefaultAsyncCallback(context, mLoadingDlg){
					@Override
					public void onSuccess(String t) {
						// The parent callback runs first; the dialog is dismissed only when
						// errcode is 0, so a failure leaves it open for another try.
						super.onSuccess(t);
						try {
							JSONObject obj = new JSONObject(t);
							if (obj.getInt("errcode") == 0) {
								Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
								ShareContentDialog.this.dismiss();
							} else {
								Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
							}
						} catch(JSONException e){
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 获取IP地址
	 */
	private String getLocalIP(Context context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

}
