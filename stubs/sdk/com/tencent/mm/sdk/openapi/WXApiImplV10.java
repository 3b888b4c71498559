// Stand-in for the WeChat SDK's IWXAPI implementation: WeChat counts as installed and every
// request sent is kept in WXApiImplV10.lastReq.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiImplV10 implements IWXAPI {

	public static BaseReq lastReq;

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	/**
	 * Nothing reaches WeChat, unlike the SDK.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}
}
