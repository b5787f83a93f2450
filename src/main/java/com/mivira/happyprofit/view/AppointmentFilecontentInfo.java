/*
 * Builds the view for one appointment row and forwards taps on its phone and cancel labels to the
 * list adapter. getFileItem reuses the ListItem handed back by the list when there is one,
 * inflates the row layout only if that item has none yet, and then fills the text views from the
 * UserAppointmentInfo passed in. It also stores the adapter, which clickListener uses to report
 * which label was tapped.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserAppointmentInfo;

public class AppointmentFilecontentInfo extends FileInfo{
	private static final String TAG = "AppointmentFilecontentInfo";
	private View m_main_layout;
	private Context mContext;
	private ListItem m_show_item;
	/**
	 * These fields hold the views of the row most recently built, since each getFileItem call
	 * reassigns them.
	 */
	private TextView name,time,profit,term,size,phone,cancel;
	private GeelyListViewAdapter m_last_adapter;
	
	public AppointmentFilecontentInfo(Context context){
		mContext = context;
	}

	@Override
	public void setFileFocus(boolean c_focus) {
	}
	
	@Override
	public View getFileItem(View c_old_view, GeelyListViewAdapter adapter,FileInfo info) {
		UserAppointmentInfo userAppointmentInfo = null;
		if (info instanceof UserAppointmentInfo) {
			userAppointmentInfo = (UserAppointmentInfo) info;
		}
		m_last_adapter = adapter;
		// With no old view a new ListItem is made; otherwise the old view is taken as a ListItem
		// and rebound to this object.
		if (c_old_view == null && !(c_old_view instanceof ListItem)) {
			m_show_item = new ListItem(mContext, this);
		} else {
			m_show_item = (ListItem) c_old_view;
			m_show_item.setBindFile(this);
		}
		m_main_layout = m_show_item.getMainLayout();
		// The inflated layout is kept in the ListItem, so a reused item skips inflation and only
		// its text is rewritten.
		if (m_main_layout == null) {
			m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.userfragment_appointment_listview, null);
			m_main_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			m_show_item.setMainLayout(m_main_layout);
		}
		name = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_name);
		time = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_time);
		profit = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_profit);
		term = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_term);
		size = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_size);

		phone = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_phone);
		// The same clickListener serves both labels and tells them apart by view id.
		phone.setOnClickListener(clickListener);
				
		cancel = (TextView) m_main_layout.findViewById(R.id.userfragment_appointment_listview_cancel);
		cancel.setOnClickListener(clickListener);
		
		// If info is not a UserAppointmentInfo, the texts keep whatever a reused row showed before
		// and only a log line is written.
		if(userAppointmentInfo != null){
			name.setText(userAppointmentInfo.getProductName());
			time.setText(userAppointmentInfo.getTime());
			profit.setText(userAppointmentInfo.getProductProfit());
			term.setText(userAppointmentInfo.getProductTerm());
			size.setText(userAppointmentInfo.getProductSize());
		}else{
			Log.e(TAG, "" + userAppointmentInfo);
		}
		return m_show_item;
	}
	public View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
            // Without a stored adapter the tap is dropped.
            if (m_last_adapter != null) {
                if(R.id.userfragment_appointment_listview_phone == v.getId()){
                	// 0 asks for a phone call and 1 for cancelling, matching
                	// AppointmentFileInfo.OnListNativeClicked.
                	m_last_adapter.OnListNativeClicked(AppointmentFilecontentInfo.this , 0);
                }else if(R.id.userfragment_appointment_listview_cancel == v.getId()){
                	m_last_adapter.OnListNativeClicked(AppointmentFilecontentInfo.this , 1);
                }           
            }
        }		
	};
}
