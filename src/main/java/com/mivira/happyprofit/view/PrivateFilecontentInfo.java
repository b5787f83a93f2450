/*
 * Builds or recycles the list row that shows one private product's name, profit, term, size and
 * reason. getFileItem receives the adapter, a recycled view and the data item. It reuses the
 * recycled view as a ListItem or creates a new one, inflates the row layout only when that item
 * has none yet, and then fills five text fields from the item when it is a PrivateInfo. The row,
 * its text views and the last adapter are kept in fields and overwritten on every call.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.PrivateInfo;

public class PrivateFilecontentInfo extends FileInfo{
	
	private static final String TAG = "PrivateFilecontentInfo";
	private Context mContext;
	
	/*******主界面布局********/
	private View m_main_layout;
	private TextView name;
	private TextView profit;
	private TextView term;
	private TextView size;
	private TextView reason;
	
	private ListItem m_show_item;
	private GeelyListViewAdapter m_last_adapter;

	public PrivateFilecontentInfo(Context context)
	{
		mContext = context;
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
		}};
	
	@Override
	public void setFileFocus(boolean c_focus)
	{
		
	}

	@Override
	public View getFileItem(View c_old_view,
			GeelyListViewAdapter adapter, FileInfo info) {
		// Stays null when info is not a PrivateInfo; then no text is set, and a recycled row keeps
		// the values it showed before.
		PrivateInfo privateInfo = null;
		if(info instanceof PrivateInfo)
			privateInfo = (PrivateInfo)info;
		m_last_adapter = adapter;
		// Only a null old view gets a new ListItem bound to this object; any other old view is
		// cast to ListItem and rebound, so the adapter must pass back only views this method
		// returned.
		if(c_old_view == null && (!(c_old_view instanceof ListItem)))
    	 	m_show_item = new ListItem(mContext,this);
    	else
    	{
    		m_show_item = (ListItem)c_old_view;
    		m_show_item.setBindFile(this);
    	}
    	m_main_layout = m_show_item.getMainLayout();
    	// The layout is inflated once per ListItem and stored in it, so a recycled row skips
    	// inflation and only has its text views looked up again.
    	if(m_main_layout == null)
    	{
    		m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.financialfragment_big_listview, null);
    		m_main_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
    		m_show_item.setMainLayout(m_main_layout);
    	}

    	name = (TextView)
    			m_main_layout.findViewById(R.id.financialfragment_big_listview_name);
    	profit = (TextView)
    			m_main_layout.findViewById(R.id.financialfragment_big_listview_profit);
    	term = (TextView)
    			m_main_layout.findViewById(R.id.financialfragment_big_listview_term);
    	size = (TextView)
    			m_main_layout.findViewById(R.id.financialfragment_big_listview_size);
    	reason = (TextView)
    			m_main_layout.findViewById(R.id.financialfragment_big_listview_reason);
    	if(privateInfo != null)
    	{
    		name.setText(privateInfo.getProductName());
    		profit.setText(privateInfo.getProductProfit());
    		term.setText(privateInfo.getProductTerm());
    		size.setText(privateInfo.getProductSize());
    		reason.setText(privateInfo.getReason());
    	}
		return m_show_item;
	}
}
