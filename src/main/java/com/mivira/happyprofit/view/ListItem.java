/*
 * A BaseButton used as a list row that remembers the FileInfo it displays and the layout given to
 * setListMainLayout, which also hands that layout to BaseButton's setMainLayout; getMainLayout
 * returns null until then.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.View;

public class ListItem extends BaseButton{
	
	private Context mContext;
	private View m_show_layout;//显示的布局，或bean
	private FileInfo m_bind_file_info;//数据存储对象，bean
	public ListItem(Context context,FileInfo fileInfo)
	{
		super(context);
		m_bind_file_info=fileInfo;
	}
	public void setListMainLayout(View c_view)
	{
		m_show_layout=c_view;
		setMainLayout(m_show_layout);
	}
	public View getMainLayout()
	{
		return m_show_layout;
	}
	public void setBindFile(FileInfo c_fileinfo)
	{
		m_bind_file_info=c_fileinfo;
	}
	public FileInfo getBindFile()
	{
		return m_bind_file_info;
	}

}
