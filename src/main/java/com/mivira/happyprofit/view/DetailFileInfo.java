/*
 * Serves a list of UserDetailInfo entries to the list view. The count and items come straight from
 * the held list, taps do nothing, and no row is ever reported as selected. An empty list shows a
 * fixed text and an image view. refresh swaps in a new list and then asks the registered list
 * controller to redraw.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserDetailInfo;

import java.util.List;

public class DetailFileInfo extends GeelyMainList {
    private static final String TAG = "FansFileInfo";
    private int user_id;
    private List<UserDetailInfo> m_UserDetailInfo = null;
    private Context mContext = null;
    private static final int CAREFOR = 0;

    public DetailFileInfo( Context context,List<UserDetailInfo> c_UserDetailInfo )
    {
        mContext = context;
        m_UserDetailInfo = c_UserDetailInfo;
    }
    @Override
    public int getFileCount() {
        // The list must not be null, since size() is called on it directly.
        return m_UserDetailInfo.size();
    }

    @Override
    public FileInfo getFileByIndex(int c_index) {
        return m_UserDetailInfo.get( c_index );
    }

    @Override
    public void onListItemClicked(FileInfo c_bind_file) {
    }

    @Override
    public int getSelectedPosition() {
        // -1 means no row is selected.
        return -1;
    }

    @Override
    public void OnListNativeClicked(FileInfo fileInfo,int id) {
    }

    @Override
    public String getNullListText() {
        return "还没有流水明细";
    }

    @Override
    public View getNullListView() {
        ImageView new_view = new ImageView(mContext);
        new_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_defined_progress_dialog));
        return new_view;
    }
    public void refresh(List<UserDetailInfo> c_UserDetailInfo)
    {
        // The list is kept by reference, so changes the caller makes to it later show up on the
        // next redraw.
        m_UserDetailInfo = c_UserDetailInfo;
        this.NotifyDataChanged();
    }
}
