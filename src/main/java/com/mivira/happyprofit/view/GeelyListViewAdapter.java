/*
 * Contract between a list view and its data source: the item count and lookup, where clicks go,
 * the selected position, and what to show when the list is empty.
 */
package com.mivira.happyprofit.view;

import android.view.View;

public interface GeelyListViewAdapter {
	public void setListControll( GeelyListControll c_list_controll );
	public void onListItemClicked( FileInfo c_bind_file );
	public void OnListNativeClicked( FileInfo c_bind_file ,int id);
	public int getFileCount(  );
	public FileInfo getFileByIndex( int c_index );
	public int getSelectedPosition();
	public String getNullListText();
	public View getNullListView();
}
