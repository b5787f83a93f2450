/*
 * Holds one customer-chat contact, filled from the consulting reply, and names a SQLite table for
 * such contacts. The constants are its column names, and CREATE_TABLE combines them into the
 * statement that creates that table.
 */
package com.mivira.happyprofit.model;

public class ChatInfo {
    public static final String TABLE_NAME = "table_chatinfo";
    /**
     * The detail activity also uses this as the JSON key "id". The other column names differ in
     * case from the reply keys such as "chatUserName".
     */
    public static final String ID = "id";
    public static final String CHATUSERNAME = "chatusername";
    public static final String CHATUSERHEADIMG = "chatuserheadimg";
    public static final String CHATUSERNICKNAME = "chatusernickname";
    public static final String CHATUSERID = "chatuserid";
    /**
     * Every column is text, so id and chatuserid, which are ints here, are stored with text
     * affinity. The autoincrement _id key comes first.
     */
    public static final String CREATE_TABLE = "create table " +
            TABLE_NAME + "(" +
            "_id integer primary key asc autoincrement, " +
            ID + " text, " +
            CHATUSERNAME + " text, " +
            CHATUSERHEADIMG + " text, " +
            CHATUSERNICKNAME + " text, " +
            CHATUSERID + " text);";

    /**
     * Until the setters run, the ints stay 0 and the strings stay null.
     */
    private int id;
    private String chatusername;
    private String chatuserheadimg;
    private String chatusernickname;
    private int chatuserid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChatusername() {
        return chatusername;
    }

    public void setChatusername(String chatusername) {
        this.chatusername = chatusername;
    }

    public String getChatuserheadimg() {
        return chatuserheadimg;
    }

    public void setChatuserheadimg(String chatuserheadimg) {
        this.chatuserheadimg = chatuserheadimg;
    }

    public String getChatusernickname() {
        return chatusernickname;
    }

    public void setChatusernickname(String chatusernickname) {
        this.chatusernickname = chatusernickname;
    }

    public int getChatuserid() {
        return chatuserid;
    }

    public void setChatuserid(int chatuserid) {
        this.chatuserid = chatuserid;
    }
}
