/*
 * Holds one of the user's product appointments: the appointment id, the product's name, return,
 * term, minimum size and contact phone, and the time it was booked. All values are plain fields
 * behind accessors. The Context goes only to AppointmentFilecontentInfo, and money-like values
 * stay display strings.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.AppointmentFilecontentInfo;

/** 我的预约 */
public class UserAppointmentInfo extends AppointmentFilecontentInfo {
    private int id;//预约ID
    private String productName;//产品名称
    private String productProfit;//收益
    private String productTerm;//期限
    private String productSize;//起投规模
    private String productPhone;//产品电话
    private String time;//预约时间

    /**
     * Fields start at 0 and null until the setters run; only the context is passed on.
     */
    public UserAppointmentInfo(Context context) {
        super(context);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductProfit() {
        return productProfit;
    }

    public void setProductProfit(String productProfit) {
        this.productProfit = productProfit;
    }

    public String getProductTerm() {
        return productTerm;
    }

    public void setProductTerm(String productTerm) {
        this.productTerm = productTerm;
    }

    public String getProductSize() {
        return productSize;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public String getProductPhone() {
        return productPhone;
    }

    public void setProductPhone(String productPhone) {
        this.productPhone = productPhone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
