// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.WeiboParameters).
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class WeiboParameters {

	private LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public void put(String key, Bitmap value) {
		mParams.put(key, value);
	}

	public Object get(String key) {
		return mParams.get(key);
	}
}
