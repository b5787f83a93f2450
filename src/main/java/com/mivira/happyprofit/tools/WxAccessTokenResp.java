/*
 * Reports an access-token request's outcome: the token, or a status code.
 */
package com.mivira.happyprofit.tools;

/** 微信 access_token 请求的回调 */
public interface WxAccessTokenResp {
	void onSuccess(WxAccessToken retObj);

	void onFailed(int statuscode);
}
