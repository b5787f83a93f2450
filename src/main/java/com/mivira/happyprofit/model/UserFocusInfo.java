/*
 * Holds one user that the current user follows: that user's id, nickname, avatar path and identity
 * text, with the Context passed to FocusFilecontentInfo. It mirrors UserFansInfo, with user_id in
 * place of fans_id.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.FocusFilecontentInfo;

/** 关注的人 */
public class UserFocusInfo extends FocusFilecontentInfo {
    private int user_id;//关注的用户ID
    private String name;//昵称
    private String head;//头像
    private String identity;//身份

    public UserFocusInfo(Context context) {
        super(context);
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
