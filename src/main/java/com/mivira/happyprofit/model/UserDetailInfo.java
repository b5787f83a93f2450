/*
 * Holds one transaction record with its description, amount, time and type, and hands the Context
 * to DetailFilecontentInfo.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.DetailFilecontentInfo;

/** 交易流水 */
public class UserDetailInfo extends DetailFilecontentInfo {
    private String content;//说明
    /**
     * An int, so the amount has no fractional part and is limited to Integer.MAX_VALUE.
     */
    private int money;//金额
    private String time;//时间
    private String type;//类型

    public UserDetailInfo(Context context) {
        super(context);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
