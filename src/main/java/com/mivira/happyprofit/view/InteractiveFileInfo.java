/*
 * Feeds a list of UserInteractiveInfo entries to the GeelyMainList framework: the count, the entry
 * at each index, the empty-list text and the selected position. When a row reports a native click,
 * the clicked entry's theme id and comment user id are stored in fields and passed to the setView
 * listener registered through setViewOn. refresh swaps in a new list and calls NotifyDataChanged
 * so the rows are rebuilt.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.View;

import com.mivira.happyprofit.model.UserInteractiveInfo;

import java.util.List;

public class InteractiveFileInfo extends GeelyMainList {

	private static final int REPLY_MESSAGE = 0;
	private List<UserInteractiveInfo> m_UserInteractiveInfo;
	private Context mContext;
	private final static String TAG = "InteractiveFileInfo";
	private int m_position = -1;
	private setView view;
	private int theme_id;
	private int byuser_id;

	public InteractiveFileInfo(Context context,
			List<UserInteractiveInfo> c_UserInteractiveInfo) {
		mContext = context;
		m_UserInteractiveInfo = c_UserInteractiveInfo;
	}

	@Override
	public int getFileCount() {

		return m_UserInteractiveInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index) {
		// Copies the entry's own id into the ID kept by FileInfo before the entry is handed out.
		m_UserInteractiveInfo.get(c_index).setID(
				m_UserInteractiveInfo.get(c_index).getId());
		return m_UserInteractiveInfo.get(c_index);
	}

	@Override
	public void onListItemClicked(FileInfo c_bind_file) {

	}

	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) {
		UserInteractiveInfo userInteractiveInfo;
		// A null fileInfo leaves theme_id and byuser_id at their last values, so the listener
		// receives the ids from the previous click.
		if (fileInfo != null) {
			userInteractiveInfo = (UserInteractiveInfo) fileInfo;
			theme_id = userInteractiveInfo.getThemeId();
			byuser_id = userInteractiveInfo.getCommentUserId();
		}
		// setViewOn must be called before any native click arrives, because view is used here
		// without a check.
		view.setViewSetting(theme_id, byuser_id);
	}

	public interface setView {
		void setViewSetting(int theme_id, int byuser_id);
	}

	public void setViewOn(setView view) {
		this.view = view;
	}

	@Override
	public String getNullListText() {

		return "还没有互动";
	}

	@Override
	public View getNullListView() {
		return null;
	}

	// 数据更新
	public void refresh(List<UserInteractiveInfo> c_UserInteractiveInfo) {
		m_UserInteractiveInfo = c_UserInteractiveInfo;
		NotifyDataChanged();
	}

	@Override
	public int getSelectedPosition() {
		return m_position;
	}

}
