/*
 * Holds the profile of a user and the schema of a SQLite table for it. The constants are column
 * names, and CREATE_TABLE joins them into the create statement. The fields are plain properties
 * whose getters and setters do no checks. Only eight fields have a matching column; the
 * authentication and pay-password flags, the balance and the three counts exist in memory only.
 */
package com.mivira.happyprofit.model;

public class UserInfo {
    public static final String TABLE_NAME = "table_userinfo";
    /**
     * The user_id column is declared text in CREATE_TABLE although the field below is an int.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_HEAD = "user_head";
    public static final String USER_PHONENUMBER = "user_phonenumber";
    public static final String USER_UNIT = "user_unit";
    public static final String USER_IDENTITY = "user_identity";
    public static final String USER_SIGNATURE = "user_signature";
    public static final String USER_TOKEN = "user_token";
    /**
     * Columns follow the declaration order of the constants: the autoincrement _id key first, then
     * user_id through user_token, each typed text.
     */
    public static final String CREATE_TABLE = "create table " +
            TABLE_NAME + "(" +
            "_id integer primary key asc autoincrement, " +
            USER_ID + " text, " +
            USER_NAME + " text, " +
            USER_HEAD + " text, " +
            USER_PHONENUMBER + " text, " +
            USER_UNIT + " text, " +
            USER_IDENTITY + " text, " +
            USER_SIGNATURE + " text, " +
            USER_TOKEN + " text);";

    private int user_id;
    private String user_name;
    private String user_head;
    private String user_phonenumber;
    private String user_unit;
    private String user_identity;
    /**
     * This flag and the fields after it, up to the strategy count, have no column in CREATE_TABLE.
     */
    private boolean user_isAuthentication;
    private boolean user_existPayPwd;//交易密码
    /**
     * Balance and the counts are ints and stay 0 until set.
     */
    private int user_balance;//余额
    private int user_followCount;//关注人数
    private int user_fansCount;//粉丝人数
    private int user_strategyCount;//xxx个策略
    /**
     * Matches the user_token column. The detail activity reads its token from shared preferences
     * under "logintoken", not from this field.
     */
    private String user_token;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public String getUser_phonenumber() {
        return user_phonenumber;
    }

    public void setUser_phonenumber(String user_phonenumber) {
        this.user_phonenumber = user_phonenumber;
    }

    public String getUser_unit() {
        return user_unit;
    }

    public void setUser_unit(String user_unit) {
        this.user_unit = user_unit;
    }

    public String getUser_identity() {
        return user_identity;
    }

    public void setUser_identity(String user_identity) {
        this.user_identity = user_identity;
    }

    /**
     * The "is" getter prefix is added to a name that already starts with "user_is", which gives
     * isUser_isAuthentication.
     */
    public boolean isUser_isAuthentication() {
        return user_isAuthentication;
    }

    public void setUser_isAuthentication(boolean user_isAuthentication) {
        this.user_isAuthentication = user_isAuthentication;
    }

    /**
     * Returns false until setUser_existPayPwd has been called.
     */
    public boolean isUser_existPayPwd() {
        return user_existPayPwd;
    }

    public void setUser_existPayPwd(boolean user_existPayPwd) {
        this.user_existPayPwd = user_existPayPwd;
    }

    public int getUser_balance() {
        return user_balance;
    }

    public void setUser_balance(int user_balance) {
        this.user_balance = user_balance;
    }

    public int getUser_followCount() {
        return user_followCount;
    }

    public void setUser_followCount(int user_followCount) {
        this.user_followCount = user_followCount;
    }

    public int getUser_fansCount() {
        return user_fansCount;
    }

    public void setUser_fansCount(int user_fansCount) {
        this.user_fansCount = user_fansCount;
    }

    public int getUser_strategyCount() {
        return user_strategyCount;
    }

    public void setUser_strategyCount(int user_strategyCount) {
        this.user_strategyCount = user_strategyCount;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
