/*
 * Lazily creates one process-wide AsyncHttpClient; the method is synchronized so two first calls
 * cannot create two clients.
 */
package com.ellaza.wzmd.app.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class AsyncHttpClientUtil {

	private static AsyncHttpClient mClient;

	public static synchronized AsyncHttpClient getInstance(Context context) {
		if (mClient == null) {
			mClient = new AsyncHttpClient();
		}
		return mClient;
	}
}
