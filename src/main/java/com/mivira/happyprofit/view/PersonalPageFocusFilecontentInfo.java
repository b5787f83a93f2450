/*
 * Builds the row view for one UserFocusInfo in the followed-users list. It reuses or creates a
 * ListItem, inflates the focus row layout when the item has none, looks up the head, name and
 * identity views, and fills them from the entry. The view fields are overwritten on each bind, so
 * they always point at the latest row.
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

/**
 * 个人主页关注fragmentfile里面的item
 * 
 */

public class PersonalPageFocusFilecontentInfo extends FileInfo {

	private Context mContext;
	private View m_main_layout;
	private ListItem m_show_item;
	private ImageView head;
	private TextView name, identity;
	private GeelyListViewAdapter m_last_adapter;
	private static final String TAG = "PersonalPageFocusFilecontentInfo";

	public PersonalPageFocusFilecontentInfo(Context context) {
		mContext = context;
	}

	@Override
	public void setFileFocus(boolean c_focus) {

	}

	@Override
	public View getFileItem(View c_old_view, GeelyListViewAdapter adapter,
			FileInfo c_fileinfo) {
		UserFocusInfo userFocusInfo = null;
		if (c_fileinfo instanceof UserFocusInfo) {
			userFocusInfo = (UserFocusInfo) c_fileinfo;
		}
		m_last_adapter = adapter;
		// A new ListItem is made only when no old view is given; otherwise the old view is cast to
		// ListItem and rebound to this object.
		if (null == c_old_view && !(c_old_view instanceof ListItem))// 确定view没被重用过
		{
			m_show_item = new ListItem(mContext, this);
		} else {
			m_show_item = (ListItem) c_old_view;
			m_show_item.setBindFile(this);
		}
		// 找到item应该显示的内容
		m_main_layout = m_show_item.getMainLayout();
		if (null == m_main_layout)// 是否自定义item布局
		{
			m_main_layout = LayoutInflater.from(mContext).inflate(
					R.layout.strategyfragment_personalpagefocus_listview, null);
			m_main_layout
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			m_show_item.setMainLayout(m_main_layout);
		}
		head = (ImageView) m_main_layout
				.findViewById(R.id.strategyfragment_personalpagefocus_listview_head);
		name = (TextView) m_main_layout
				.findViewById(R.id.strategyfragment_personalpagefocus_listview_name);
		identity = (TextView) m_main_layout
				.findViewById(R.id.strategyfragment_personalpagefocus_listview_identity);

		if (null != userFocusInfo) {
			name.setText(userFocusInfo.getName());
			// The identity view always shows fixed placeholder text rather than data from the
			// entry.
			identity.setText("后台没返回");
			// The head URL is the fixed server path followed by the entry's head value.
			String headurl = "http://www.app-server.example/app/" + userFocusInfo.getHead();
			if (headurl != null) {
				LoadImgUtils.loadImage(headurl, head, mContext);
			}
		}
		return m_show_item;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

}
