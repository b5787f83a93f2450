/*
 * Holds one follower of the user: the follower's user id, nickname, avatar path and identity text,
 * with the Context passed to FansFilecontentInfo. The layout matches UserFocusInfo except for the
 * id field's name.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.FansFilecontentInfo;

/** 粉丝 */
public class UserFansInfo extends FansFilecontentInfo {
    private int fans_id;//粉丝的用户ID
    private String name;//昵称
    private String head;//头像
    private String identity;//身份

    public UserFansInfo(Context context) {
        super(context);
    }

    public int getFans_id() {
        return fans_id;
    }

    public void setFans_id(int fans_id) {
        this.fans_id = fans_id;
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
