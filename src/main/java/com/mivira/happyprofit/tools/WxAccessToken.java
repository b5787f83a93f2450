package com.mivira.happyprofit.tools;

import java.io.Serializable;

/** 微信 access_token (随广播 "weixin_login" 传递) */
public class WxAccessToken implements Serializable {
}
