/*
 * Base data source that keeps the registered list controller and passes NotifyDataChanged on to
 * it, doing nothing if none has been set yet.
 */
package com.mivira.happyprofit.view;

public abstract class GeelyMainList implements GeelyListViewAdapter,GeelyListControll {
	GeelyListControll m_list_controll;
	public void setListControll(GeelyListControll c_list_controll) {
		m_list_controll = c_list_controll;
	}
	
	public void NotifyDataChanged(  )
	{
		if( m_list_controll != null )
		{
			m_list_controll.NotifyDataChanged();
		}
	}

}
