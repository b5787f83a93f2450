package com.mivira.happyprofit.tools;

import android.os.Handler;

/** 保存登录页的 Handler，供其他页面给它发消息 */
public class SendHander {
	private static final SendHander intence = new SendHander();
	private Handler hander;

	public static SendHander getintence() {
		return intence;
	}

	public void setHander(Handler hander) {
		this.hander = hander;
	}
}
