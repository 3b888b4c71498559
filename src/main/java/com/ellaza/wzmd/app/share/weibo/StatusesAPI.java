/*
 * Posts a Weibo status, optionally with a picture and coordinates, through the SDK's asynchronous
 * runner, and delivers the result on the main thread. update and upload both build their
 * parameters with buildParams. Then requestAsync wraps the caller's listener so that both success
 * and failure callbacks are re-posted through a Handler bound to the main Looper.
 */
package com.ellaza.wzmd.app.share.weibo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博 statuses 接口
 */
public class StatusesAPI {

	private static final String URL_UPDATE = "https://api.weibo.com/2/statuses/update.json";
	private static final String URL_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";
	private static final String HTTPMETHOD_POST = "POST";

	private Oauth2AccessToken mAccessToken;
	/**
	 * Bound to the main Looper whatever thread builds this object, so listener callbacks can
	 * safely touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		WeiboParameters params = buildParams(status, lat, lon);
		requestAsync(URL_UPDATE, params, listener);
	}

	public void upload(String status, Bitmap pic, String lat, String lon, RequestListener listener) {
		WeiboParameters params = buildParams(status, lat, lon);
		// This line and the upload URL are the only differences from update.
		params.put("pic", pic);
		requestAsync(URL_UPLOAD, params, listener);
	}

	private WeiboParameters buildParams(String status, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		// The token is read on every request, so mAccessToken must not be null.
		params.put("access_token", mAccessToken.getToken());
		params.put("status", status);
		// Null or empty coordinates are left out rather than sent blank; the longitude key is
		// "long".
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lon)) {
			params.put("long", lon);
		}
		return params;
	}

	// 回调切回主线程
	private void requestAsync(String url, WeiboParameters params, final RequestListener listener) {
		// The caller's listener must not be null, since it is only dereferenced later inside the
		// posted runnable.
		AsyncWeiboRunner.requestAsync(url, params, HTTPMETHOD_POST, new RequestListener() {
			@Override
			public void onComplete(final String response) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(response);
					}
				});
			}

			@Override
			public void onWeiboException(final WeiboException e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onWeiboException(e);
					}
				});
			}
		});
	}
}
