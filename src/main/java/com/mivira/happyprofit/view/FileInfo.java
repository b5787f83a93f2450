/*
 * Base for one list entry: it carries an integer id and must say how it draws itself through
 * getFileItem, which may reuse an older view.
 */
package com.mivira.happyprofit.view;

import android.view.View;

public  abstract class FileInfo {
    private int mID;
    public void setID( int c_id )
    {
        mID = c_id;
    }

    public int getID()
    {
        return mID;
    }
    public abstract void setFileFocus(boolean c_focus);
    public abstract View getFileItem( View c_old_view, GeelyListViewAdapter adapter, FileInfo info );
}
