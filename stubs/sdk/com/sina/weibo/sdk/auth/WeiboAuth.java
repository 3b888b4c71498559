// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth): the sign-in succeeds at once
// with a token made up here (no Weibo service is reached).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WeiboAuth {

	private static final String EXPIRES_IN = "86400";

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		SecureRandom random = new SecureRandom();
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + random.nextInt(1000000000)));
		values.putString("access_token", new BigInteger(128, random).toString(16));
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
