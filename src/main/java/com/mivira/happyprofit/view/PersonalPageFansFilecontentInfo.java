/*
 * Builds the row view for one UserFansInfo in the fans list. It reuses or creates a ListItem,
 * inflates the fans row layout when the item has none, and then fills in the head image and name.
 * The adapter and the focus image view from the latest bind are kept in fields. A tap on that
 * focus view switches its background and reports native click id 0 with this object, the id that
 * PersonalPageFansFileInfo handles as a follow request.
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

/**
 * 个人主页粉丝fragmentfileinfo
 *
 */

public class PersonalPageFansFilecontentInfo extends FileInfo {
	
	private Context mContext;
	private View m_main_layout;
	private ListItem m_show_item;
	private ImageView head;
	private TextView name,identity;
	private ImageView focus;
	private GeelyListViewAdapter m_last_adapter;
	private static final String TAG="PersonalPageFansFilecontentInfo";

	public PersonalPageFansFilecontentInfo(Context context)
	{
		mContext=context;
	}
	@Override
	public void setFileFocus(boolean c_focus) {

	}

	@Override
	public View getFileItem(View c_old_view, GeelyListViewAdapter adapter,
			FileInfo c_fileinfo) {
		UserFansInfo userFansInfo = null;
		if (c_fileinfo instanceof UserFansInfo) {
			userFansInfo = (UserFansInfo) c_fileinfo;
		}
		m_last_adapter=adapter;
		// Only a null old view gets a new ListItem; a recycled view is cast to ListItem and
		// rebound to this object.
		if(null==c_old_view&&!(c_old_view instanceof ListItem))//确定view没被重用过
		{
			m_show_item=new ListItem(mContext, this);
		}else{
			m_show_item=(ListItem)c_old_view;
			m_show_item.setBindFile(this);
		}
		//找到item应该显示的内容
		m_main_layout=m_show_item.getMainLayout();
		if(null==m_main_layout)//是否自定义item布局
		{
			m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.strategyfragment_personalpagefans_listview, null);
			m_main_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			m_show_item.setMainLayout(m_main_layout);
		}
		head=(ImageView)m_main_layout.findViewById(R.id.strategyfragment_personalpagefans_listview_head);
		name=(TextView)m_main_layout.findViewById(R.id.strategyfragment_personalpagefans_listview_name);
		identity=(TextView)m_main_layout.findViewById(R.id.strategyfragment_personalpagefans_listview_identity);
		focus=(ImageView)m_main_layout.findViewById(R.id.strategyfragment_personalpagefans_listview_focus);
		
		focus.setOnClickListener(clickListener
				);
		
		if(null!=userFansInfo)
		{
			String headurl = "http://www.app-server.example/app/" + userFansInfo.getHead();
			// The image is loaded only when the entry has a head value.
			if (userFansInfo.getHead() != null) {
				LoadImgUtils.loadImage(headurl, head, mContext);
			}
			name.setText(userFansInfo.getName());
			// The identity line always gets fixed placeholder text, not data from the entry.
			identity.setText("后台没返回身份");
		}
		
		return m_show_item;
	}
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if( null!=m_last_adapter)
			{
				switch (v.getId()) {
				case R.id.strategyfragment_personalpagefans_listview_focus:
					// focus is the view from the most recent bind, and its background changes
					// before any server reply arrives.
					focus.setBackgroundResource(R.drawable.fans_focus_on);
					m_last_adapter.OnListNativeClicked(PersonalPageFansFilecontentInfo.this, 0);
					break;

				default:
					break;
				}
			}	
		}
	};

}
