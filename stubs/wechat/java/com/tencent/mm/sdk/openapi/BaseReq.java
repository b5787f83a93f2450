/*
 * Stand-in for the WeChat SDK (not served by any package registry), written from the app's calls only.
 * WeChat is never installed here and nothing is sent; handleIntent turns an authorisation reply
 * carried in an Intent (extras EXTRA_*) into onResp, as the WeChat app would deliver it.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
