/*
 * Eagerly created singleton that holds one Handler; each setHandler call replaces the previous
 * one.
 */
package com.mivira.happyprofit.tools;

import android.os.Handler;

/** 保存登录页的 Handler，供其他页面给它发消息 */
public class SendHander {
	private static final SendHander instance = new SendHander();
	private Handler handler;

	public static SendHander getInstance() {
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
