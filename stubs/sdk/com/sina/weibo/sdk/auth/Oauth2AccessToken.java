// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private String mAccessToken;

	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
	}

	public String getToken() {
		return mAccessToken;
	}
}
