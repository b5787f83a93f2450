/*
 * Holds one bank card bound to the user: its id, its type (the issuing bank's name) and its card
 * number. The Context is handed to BankCardFilecontentInfo.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.BankCardFilecontentInfo;

/** 用户绑定的银行卡 */
public class UserBankCard extends BankCardFilecontentInfo {
    private int card_id;//卡ID
    private String cardType;//卡类型，类似招商银行
    /**
     * Kept as a String, so leading zeros and digit counts beyond int range are preserved.
     */
    private String cardCode;//卡号

    public UserBankCard(Context context) {
        super(context);
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }
}
