/*
 * Holds one private-fund product for a list: its id, name, return, term, minimum investment and
 * recommendation reason, each set and read through plain accessors. The Context goes only to
 * PrivateFilecontentInfo. Return, term and size are kept as display strings, not numbers.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.PrivateFilecontentInfo;

/** 私募产品 */
public class PrivateInfo extends PrivateFilecontentInfo {
    private int id;//产品ID
    private String productName;//产品名称
    private String productProfit;//收益
    private String productTerm;//期限
    private String productSize;//起投规模
    private String reason;//推荐理由

    /**
     * A new object has id 0 and null strings until the setters run; only the context reaches the
     * superclass.
     */
    public PrivateInfo(Context context) {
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
