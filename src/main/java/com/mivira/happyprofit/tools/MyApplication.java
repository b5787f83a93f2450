/*
 * Application object that holds the bank card list from login for all pages.
 */
package com.mivira.happyprofit.tools;

import android.app.Application;

import com.mivira.happyprofit.model.UserBankCard;

import java.util.ArrayList;
import java.util.List;

/** 保存登录时得到的银行卡列表 */
public class MyApplication extends Application {
	/**
	 * Starts empty, not null; getData returns this list itself, so changes callers make are
	 * shared.
	 */
	private List<UserBankCard> data = new ArrayList<UserBankCard>();

	public List<UserBankCard> getData() {
		return data;
	}

	public void setData(List<UserBankCard> data) {
		this.data = data;
	}
}
