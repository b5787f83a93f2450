/*
 * Builds the on-screen row for one detail entry. getFileItem reuses a recycled ListItem when it
 * gets one, inflates the detail row layout only if that item has no main layout yet, and then
 * fills four text fields from the UserDetailInfo passed in. The adapter from the latest call is
 * remembered so the click listener can send taps back to it.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserDetailInfo;

public class DetailFilecontentInfo extends FileInfo{
    private static final String TAG = "FilecontentInfo";
    private GeelyListViewAdapter m_last_adapter;
    private Context mContext = null;
    private View m_main_layout;
    private ListItem m_show_item;
    private TextView content,money,time,type;

    public DetailFilecontentInfo( Context context )
    {
        mContext = context;
    }
    @Override
    public void setFileFocus(boolean c_focus) {

    }
    /**
     * Sends a tap on the view with the focus id to the most recent adapter as native click 0;
     * other ids, and taps before any row has been built, are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_last_adapter!=null){
                switch(view.getId()){
                    case R.id.userfragment_fans_listview_focus:
                        m_last_adapter.OnListNativeClicked(DetailFilecontentInfo.this,0);
                        break;
                    default:break;
                }
            }
        }
    };
    @Override
    public View getFileItem(View c_old_view,
                            GeelyListViewAdapter adapter, FileInfo info) {

        UserDetailInfo userDetailInfo=null;
        // The data comes from the info argument, not from this object; when info is not a
        // UserDetailInfo, the texts keep whatever they showed before.
        if(info instanceof UserDetailInfo){
            userDetailInfo=(UserDetailInfo)info;
        }
        m_last_adapter = adapter;
        // A view that is not a ListItem cannot be reused, so a new item bound to this object is
        // made.
        if(c_old_view == null || !(c_old_view instanceof ListItem))
        {
            m_show_item = new ListItem( mContext,this );
        }else
        {
            m_show_item = (ListItem)c_old_view;
            // Rebinding points the recycled item at this object instead of the entry it showed
            // before.
            m_show_item.setBindFile( this );
        }

        m_main_layout = m_show_item.getMainLayout();
        // Inflation runs only once per ListItem; later reuses just look up the text views and fill
        // them again.
        if( m_main_layout == null )
        {
            m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.userfragment_detail_listview,null);
            m_main_layout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ) );
            m_show_item.setMainLayout(m_main_layout);
        }
        content = (TextView)m_main_layout.findViewById(R.id.userfragment_detail_listview_content);
        money = (TextView)m_main_layout.findViewById(R.id.userfragment_detail_listview_money);
        time = (TextView)m_main_layout.findViewById(R.id.userfragment_detail_listview_time);
        type = (TextView)m_main_layout.findViewById(R.id.userfragment_detail_listview_type);
        if (userDetailInfo!=null){
            content.setText(userDetailInfo.getContent());
            // A plus sign is always put in front, e.g. a money value of 12.5 shows as +12.5.
            money.setText("+"+userDetailInfo.getMoney());
            time.setText(userDetailInfo.getTime());
            type.setText(userDetailInfo.getType());
        }
        return m_show_item;
    }
}
