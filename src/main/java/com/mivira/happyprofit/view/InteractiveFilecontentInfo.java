/*
 * Builds the row view for one UserInteractiveInfo. It reuses or creates a ListItem, makes sure
 * that item carries the interactive row layout, looks up the head image and text views, and fills
 * them from the entry passed in. The adapter given to getFileItem is kept so that a tap on the
 * reply view can be reported back to it as native click id 0, with this object as the clicked
 * FileInfo. The view fields are overwritten on every bind, so they always point at the most
 * recently bound row.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserInteractiveInfo;
import com.mivira.happyprofit.tools.LoadImgUtils;

public class InteractiveFilecontentInfo extends FileInfo {

	private Context mContext;
	private View m_main_layout;
	private ListItem m_show_item;
	private ImageView commenthead;
	private TextView commentname, commenttime, commentcontent, themename,
			themecontent, reply;
	/**
	 * Latest adapter from getFileItem; it is null until the first bind, and the click listener
	 * does nothing while it is null.
	 */
	private GeelyListViewAdapter m_last_adapter;
	private static final String TAG = "InteractiveFilecontentInfo";

	public InteractiveFilecontentInfo(Context context) {
		mContext = context;

	}

	@Override
	public void setFileFocus(boolean c_focus) {

	}

	@Override
	public View getFileItem(View c_old_view, GeelyListViewAdapter adapter,
			FileInfo c_fileinfo) {
		UserInteractiveInfo userInteractiveInfo = null;
		if (c_fileinfo instanceof UserInteractiveInfo) {
			userInteractiveInfo = (UserInteractiveInfo) c_fileinfo;
		}
		m_last_adapter = adapter;
		// A new ListItem is created only when no view is passed in; any recycled view is cast to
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
		// When the item holds no layout, the row layout is inflated with no parent, given
		// full-width and wrap-content params, and then attached.
		if (null == m_main_layout)// 是否自定义item布局
		{
			m_main_layout = LayoutInflater.from(mContext).inflate(
					R.layout.userfragment_interactive_listview, null);
			m_main_layout
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			m_show_item.setMainLayout(m_main_layout);
		}
		commenthead = (ImageView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_commenthead);

		commentname = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_commentname);
		commenttime = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_commentime);
		commentcontent = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_commentcontent);
		themename = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_themename);
		themecontent = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_themecontent);
		reply = (TextView) m_main_layout
				.findViewById(R.id.userfragment_interactive_listview_reply);

		reply.setOnClickListener(clickListener);

		if (null != userInteractiveInfo) {
			// The head image URL is the fixed server path followed by the commenter's face value.
			String headurl = "http://www.app-server.example/app/" + userInteractiveInfo.getCommentUserFace();
			if (headurl != null) {
				LoadImgUtils.loadImage(headurl, commenthead, mContext);
			}

			commentname.setText(userInteractiveInfo.getCommentNickName());
			commenttime.setText(userInteractiveInfo.getCommentDate());
			commentcontent.setText(userInteractiveInfo.getCommentContent());
			themename.setText(userInteractiveInfo.getThemeUserName());
			themecontent.setText(userInteractiveInfo.getThemeContent());
		}
		return m_show_item;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (null != m_last_adapter) {
				// Only taps on the reply view are forwarded, and always with native click id 0.
				if (v.getId() == R.id.userfragment_interactive_listview_reply) {
					m_last_adapter.OnListNativeClicked(
							InteractiveFilecontentInfo.this, 0);
				}
			}
		}
	};
}
