/*
 * Pairs one comment with the post it was left on. It holds the comment's id, its author's id,
 * avatar, nickname, date and text, plus the post's id, its author's nickname and its content, so a
 * row can show both sides without a further lookup. The Context goes to
 * InteractiveFilecontentInfo, and every value is set field by field.
 */
package com.mivira.happyprofit.model;

import android.content.Context;

import com.mivira.happyprofit.view.InteractiveFilecontentInfo;

/** 互动: 别人对我的策略的评论或对我的回复 */
public class UserInteractiveInfo extends InteractiveFilecontentInfo {
    private int id;//评论ID
    /**
     * Names the post, under the same "theme" name that StrategyFragment_BodyActivity uses when it
     * sends a post's strategy_view_id with a new comment.
     */
    private int themeId;//策略ID
    private int commentUserId;//评论人ID
    private String commentUserFace;//评论人头像
    private String commentNickName;//评论人昵称
    private String commentDate;//评论时间
    private String commentContent;//评论内容
    /**
     * These two post fields come with each comment, so showing the post's author and content needs
     * no second request.
     */
    private String themeUserName;//策略作者昵称
    private String themeContent;//策略内容

    /**
     * Only the context reaches the superclass; ids start at 0 and strings at null until set.
     */
    public UserInteractiveInfo(Context context) {
        super(context);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(int commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUserFace() {
        return commentUserFace;
    }

    public void setCommentUserFace(String commentUserFace) {
        this.commentUserFace = commentUserFace;
    }

    public String getCommentNickName() {
        return commentNickName;
    }

    public void setCommentNickName(String commentNickName) {
        this.commentNickName = commentNickName;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getThemeUserName() {
        return themeUserName;
    }

    public void setThemeUserName(String themeUserName) {
        this.themeUserName = themeUserName;
    }

    public String getThemeContent() {
        return themeContent;
    }

    public void setThemeContent(String themeContent) {
        this.themeContent = themeContent;
    }
}
