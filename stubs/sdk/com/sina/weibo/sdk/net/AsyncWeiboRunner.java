// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner) and for Weibo's server:
// each request is answered on a background thread from what was posted, and its parameters are
// kept in AsyncWeiboRunner.posted.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public static final List<WeiboParameters> posted = new CopyOnWriteArrayList<WeiboParameters>();

	public static void requestAsync(String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				posted.add(params);
				Object token = params.get("access_token");
				if (token == null || "".equals(token)) {
					listener.onWeiboException(new WeiboException("auth faild!"));
					return;
				}
				JSONObject status = new JSONObject();
				try {
					status.put("id", posted.size());
					status.put("text", params.get("status"));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(status.toString());
			}
		}.start();
	}
}
