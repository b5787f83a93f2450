/*
 * Carries one strategy (type 1) or opinion (type 2) post from a list to its detail screen. A
 * list-side instance is built with a Context and filled through setters. writeToParcel flattens
 * the superclass ID and then every field here into a Parcel, and CREATOR rebuilds a Context-less
 * copy through the private Parcel constructor. Parcel values carry no field names, so the write
 * order and the read order must stay identical. Strings may be null through the round trip, and
 * the two booleans travel as ints.
 */
package com.mivira.happyprofit.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivira.happyprofit.view.StrategyFilecontentInfo;

/**
 * 策略(type 1)或观点(type 2)。作为 "strategyInfo" 放进 Intent 传给详情页。
 * 从 Parcel 读出的对象没有 Context，只带数据，不能再用作列表行(getFileItem)。
 */
public class StrategyInfo extends StrategyFilecontentInfo implements Parcelable {
    private int strategy_view_id;//帖子ID
    private int userid;//作者ID
    private int type;//1 策略 2 观点
    private String nickname;//作者昵称
    private String head;//作者头像
    private String identity;//作者身份
    private int authenticationStatus;//作者认证: 0 未认证 1 通过 2 未通过
    private String time;//发布时间
    private String title;//投资标的 / 观点标题
    private String target;//预测方向 / 观点图片
    private String reason;//理由
    private String content;//操作策略 / 观点内容
    private int productId;//推荐产品ID, 0 为没有
    private String productName;//推荐产品名称
    private int like;//点赞数量
    private int comment;//评论数量
    private int collection;//收藏数量
    private boolean praise;//我是否已赞
    private boolean iscollection;//我是否已收藏

    public StrategyInfo(Context context) {
        super(context);
    }

    /**
     * Rebuilds a post from a Parcel made by writeToParcel, reading values in the order they were
     * written. Reordering either side shifts every later field: swapping the second and third
     * reads would put the author id into strategy_view_id.
     */
    private StrategyInfo(Parcel in) {
        // The receiving side has no Context, so the superclass gets null and this copy holds data
        // only.
        super(null);
        // The first int is the superclass ID, which writeToParcel also writes first.
        setID(in.readInt());
        strategy_view_id = in.readInt();
        userid = in.readInt();
        type = in.readInt();
        nickname = in.readString();
        head = in.readString();
        identity = in.readString();
        authenticationStatus = in.readInt();
        time = in.readString();
        title = in.readString();
        target = in.readString();
        reason = in.readString();
        content = in.readString();
        productId = in.readInt();
        productName = in.readString();
        like = in.readInt();
        comment = in.readInt();
        collection = in.readInt();
        // Any nonzero int reads as true, which matches the 1/0 that writeToParcel writes.
        praise = in.readInt() != 0;
        iscollection = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getID());
        dest.writeInt(strategy_view_id);
        dest.writeInt(userid);
        dest.writeInt(type);
        dest.writeString(nickname);
        dest.writeString(head);
        dest.writeString(identity);
        dest.writeInt(authenticationStatus);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(target);
        dest.writeString(reason);
        dest.writeString(content);
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeInt(like);
        dest.writeInt(comment);
        dest.writeInt(collection);
        dest.writeInt(praise ? 1 : 0);
        dest.writeInt(iscollection ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * Parcelable needs this so that getParcelableExtra("strategyInfo") can recreate the post;
     * newArray only allocates typed arrays of the given size.
     */
    public static final Parcelable.Creator<StrategyInfo> CREATOR = new Parcelable.Creator<StrategyInfo>() {
        @Override
        public StrategyInfo createFromParcel(Parcel in) {
            return new StrategyInfo(in);
        }

        @Override
        public StrategyInfo[] newArray(int size) {
            return new StrategyInfo[size];
        }
    };

    public int getStrategy_view_id() {
        return strategy_view_id;
    }

    public void setStrategy_view_id(int strategy_view_id) {
        this.strategy_view_id = strategy_view_id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isIscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }
}
