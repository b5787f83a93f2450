/*
 * Builds the row view for one followed user. It reuses a recycled ListItem or makes a new one,
 * inflates the followed-user row layout only when that item has none, and fills the name, identity
 * and avatar from the UserFocusInfo argument.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserFocusInfo;
import com.mivira.happyprofit.tools.LoadImgUtils;

public class FocusFilecontentInfo extends FileInfo{
    private static final String TAG = "FilecontentInfo";
    private GeelyListViewAdapter m_last_adapter;
    private Context mContext = null;
    private View m_main_layout;
    private ListItem m_show_item;
    private TextView name,identity;
    private ImageView head;

    public FocusFilecontentInfo( Context context )
    {
        mContext = context;
    }
    @Override
    public void setFileFocus(boolean c_focus) {

    }
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    @Override
    public View getFileItem(View c_old_view,
                            GeelyListViewAdapter adapter, FileInfo info) {

        UserFocusInfo userFocusInfo=null;
        // Anything that is not a UserFocusInfo leaves the recycled row's texts and image as they
        // were.
        if(info instanceof UserFocusInfo){
            userFocusInfo=(UserFocusInfo)info;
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
            m_show_item.setBindFile( this );
        }
        m_main_layout = m_show_item.getMainLayout();
        // Inflated once per ListItem; later binds only look up the views and fill them again.
        if( m_main_layout == null )
        {
            m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.userfragment_focus_listview,null);
            m_main_layout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ) );
            m_show_item.setMainLayout(m_main_layout);
        }
        head = (ImageView) m_main_layout.findViewById(R.id.userfragment_focus_listview_head);
        name = (TextView)m_main_layout.findViewById(R.id.userfragment_focus_listview_name);
        identity = (TextView)m_main_layout.findViewById(R.id.userfragment_focus_listview_identity);
        if (userFocusInfo!=null){
            name.setText(userFocusInfo.getName());
            identity.setText(userFocusInfo.getIdentity());
            // The avatar is requested only when a path exists; the path is added to a fixed server
            // prefix.
            if(userFocusInfo.getHead()!=null){
                LoadImgUtils.loadImage("http://www.app-server.example/app/" + userFocusInfo.getHead(), head, mContext);
            }
        }
        return m_show_item;
    }
}
