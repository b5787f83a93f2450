/*
 * Stand-in for the WeChat SDK (not served by any package registry), written from the app's calls only.
 * WeChat is never installed here and nothing is sent; handleIntent turns an authorisation reply
 * carried in an Intent (extras EXTRA_*) into onResp, as the WeChat app would deliver it.
 */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
	/** getType() of an authorisation reply */
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/** the authorisation code */
		public String token;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
