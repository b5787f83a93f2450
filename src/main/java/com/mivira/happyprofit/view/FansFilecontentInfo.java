/*
 * Builds the row view for one fan. It reuses or creates a ListItem, inflates the fan row layout on
 * first use, fills the avatar, name and identity from the UserFansInfo argument, and wires up the
 * follow button. Tapping that button marks it as followed and sends the tap to the latest adapter
 * as native click 0, which a FansFileInfo adapter turns into a follow request.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.tools.LoadImgUtils;

public class FansFilecontentInfo extends FileInfo{
    private static final String TAG = "FilecontentInfo";
    private GeelyListViewAdapter m_last_adapter;
    private Context mContext = null;
    private View m_main_layout;
    private ListItem m_show_item;
    private TextView name,identity;
    private ImageView head;
    private ImageView focus;

    public FansFilecontentInfo( Context context )
    {
        mContext = context;
    }
    @Override
    public void setFileFocus(boolean c_focus) {

    }
    /**
     * Reads the focus and m_last_adapter fields, so it acts on whichever row getFileItem bound
     * last.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_last_adapter!=null){
                switch(view.getId()){
                    case R.id.userfragment_fans_listview_focus:
                        // The button takes the followed look before the server answers, whatever
                        // the result turns out to be.
                        focus.setBackgroundResource(R.drawable.fans_focus_on);
                        m_last_adapter.OnListNativeClicked(FansFilecontentInfo.this,0);
                        break;
                    default:break;
                }
            }
        }
    };
    @Override
    public View getFileItem(View c_old_view,
                            GeelyListViewAdapter adapter, FileInfo info) {

        // The data comes from the info argument; anything that is not a UserFansInfo leaves the
        // row as it was.
        UserFansInfo userFansInfo=null;
        if(info instanceof UserFansInfo){
            userFansInfo=(UserFansInfo)info;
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
        // Inflation runs once per ListItem; later reuses only look up the views and fill them
        // again.
        if( m_main_layout == null )
        {
            m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.userfragment_fans_listview,null);
            m_main_layout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ) );
            m_show_item.setMainLayout(m_main_layout);
        }
        head = (ImageView) m_main_layout.findViewById(R.id.userfragment_fans_listview_head);
        name = (TextView)m_main_layout.findViewById(R.id.userfragment_fans_listview_name);
        identity = (TextView)m_main_layout.findViewById(R.id.userfragment_fans_listview_identity);
        focus = (ImageView) m_main_layout.findViewById(R.id.userfragment_fans_listview_focus);
        // The listener is set on every bind, so a recycled row always has it.
        focus.setOnClickListener(clickListener);
        if (userFansInfo!=null){
            // The avatar path is added to a fixed server prefix; with no path, no image is
            // requested.
            if(userFansInfo.getHead()!=null){
                LoadImgUtils.loadImage("http://www.app-server.example/app/"+userFansInfo.getHead(), head, mContext);
            }
            name.setText(userFansInfo.getName());
            identity.setText(userFansInfo.getIdentity());
        }
        return m_show_item;
    }
}
