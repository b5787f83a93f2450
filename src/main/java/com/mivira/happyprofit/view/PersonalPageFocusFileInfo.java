/*
 * Feeds a list of UserFocusInfo entries to GeelyMainList for the followed-users page: the count,
 * the entry at each index, and the empty-list text and view. Row taps and native clicks have no
 * effect, and no row is ever reported as selected. refresh replaces the list and calls
 * NotifyDataChanged.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserFocusInfo;

import java.util.List;

/**
 * 个人主页关注fragmentfile
 * 
 */

public class PersonalPageFocusFileInfo extends GeelyMainList{

	private List<UserFocusInfo> m_UserFocusInfo;
	private Context mContext;
	private final static String TAG="PersonalPageFocusFileInfo";
	
	public PersonalPageFocusFileInfo(Context context,List<UserFocusInfo> c_UserFocusInfo)
	{
		mContext=context;
		m_UserFocusInfo=c_UserFocusInfo;
	}
	@Override
	public int getFileCount() 
	{
		
		return m_UserFocusInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index)
	{
		
		return m_UserFocusInfo.get(c_index);
	}

	@Override
	public void onListItemClicked(FileInfo c_bind_file) 
	{
		
		
	}

	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) 
	{
		
		
	}
	@Override
	public String getNullListText() {
		
		return "关注";
	}

	@Override
	public View getNullListView() {
		// The empty-list view is a new ImageView showing the launcher icon, built again on each
		// call.
		ImageView image=new ImageView(mContext);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
		return image;
	}
	//数据更新
	public void refresh(List<UserFocusInfo>  c_UserFocusInfo)
	{
		m_UserFocusInfo=c_UserFocusInfo;
		NotifyDataChanged();
	}

	@Override
	public int getSelectedPosition() {
		
		return -1;
	}

}
