/*
 * Keeps a local SQLite list of the people the signed-in user has chatted with, one row per (own
 * user id, chat username) pair. The SQLiteOpenHelper creates the table from ChatInfo.CREATE_TABLE
 * the first time the database is opened. saveChatInfo writes or refreshes a row after a chat
 * loads, and getChatInfos reads a user's rows back in the order they were first inserted.
 */
package com.mivira.happyprofit.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivira.happyprofit.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/** 本地数据库: 聊天对象列表 (ChatInfo 表) */
public class DataBaseOperate {
	private static final String DB_NAME = "happyprofit.db";
	private static final int DB_VERSION = 1;

	private final SQLiteOpenHelper helper;

	public DataBaseOperate(Context context) {
		// The database opens lazily: onCreate runs only on the first getWritableDatabase or
		// getReadableDatabase call for a missing file.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(ChatInfo.CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存聊天对象 (id 为本机登录用户的 id); 已有时更新头像和昵称 */
	public void saveChatInfo(ChatInfo chatInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Both ids are stored as text, so getChatInfos has to parse CHATUSERID back to an int.
		values.put(ChatInfo.ID, String.valueOf(chatInfo.getId()));
		values.put(ChatInfo.CHATUSERNAME, chatInfo.getChatusername());
		values.put(ChatInfo.CHATUSERHEADIMG, chatInfo.getChatuserheadimg());
		values.put(ChatInfo.CHATUSERNICKNAME, chatInfo.getChatusernickname());
		values.put(ChatInfo.CHATUSERID, String.valueOf(chatInfo.getChatuserid()));
		// Update first, insert only when no row matched: saving (id 5, "alice") twice changes 0
		// rows the first time, which inserts one row, and 1 row the second time, which refreshes
		// it, so each pair keeps a single row.
		int updated = db.update(ChatInfo.TABLE_NAME, values, ChatInfo.ID + "=? and " + ChatInfo.CHATUSERNAME + "=?",
				new String[] { String.valueOf(chatInfo.getId()), chatInfo.getChatusername() });
		if (updated == 0) {
			db.insert(ChatInfo.TABLE_NAME, null, values);
		}
	}

	/** 用户 id 的聊天对象，按首次聊天的先后 */
	public List<ChatInfo> getChatInfos(int id) {
		List<ChatInfo> list = new ArrayList<ChatInfo>();
		// Ordering by _id gives first-insert order, because updates in saveChatInfo keep a row's
		// _id.
		Cursor cursor = helper.getReadableDatabase().query(ChatInfo.TABLE_NAME, null, ChatInfo.ID + "=?",
				new String[] { String.valueOf(id) }, null, null, "_id");
		while (cursor.moveToNext()) {
			ChatInfo chatInfo = new ChatInfo();
			// id is not read from the cursor; the query already limits the rows to this value.
			chatInfo.setId(id);
			chatInfo.setChatusername(cursor.getString(cursor.getColumnIndex(ChatInfo.CHATUSERNAME)));
			chatInfo.setChatuserheadimg(cursor.getString(cursor.getColumnIndex(ChatInfo.CHATUSERHEADIMG)));
			chatInfo.setChatusernickname(cursor.getString(cursor.getColumnIndex(ChatInfo.CHATUSERNICKNAME)));
			// Integer.parseInt throws NumberFormatException if the stored text is null or not
			// numeric.
			chatInfo.setChatuserid(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ChatInfo.CHATUSERID))));
			list.add(chatInfo);
		}
		// The cursor is closed once every row is copied; the returned list is empty when the user
		// has no rows.
		cursor.close();
		return list;
	}
}
