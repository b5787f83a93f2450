/*
 * Stand-in for the WeChat SDK (not served by any package registry), written from the app's calls only.
 * WeChat is never installed here and nothing is sent; handleIntent turns an authorisation reply
 * carried in an Intent (extras EXTRA_*) into onResp, as the WeChat app would deliver it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {
	/** extras of an authorisation reply: its type (SendAuth.TYPE), error code and code */
	public static final String EXTRA_TYPE = "wx_type";
	public static final String EXTRA_ERRCODE = "wx_errcode";
	public static final String EXTRA_TOKEN = "wx_token";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				resp.token = intent.getStringExtra(EXTRA_TOKEN);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
