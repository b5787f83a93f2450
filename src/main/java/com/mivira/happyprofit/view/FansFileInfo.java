/*
 * Supplies a list of UserFansInfo rows and handles the follow action on them. A native click with
 * id CAREFOR copies the fan's id into user_id and posts it to the server with the stored login
 * token. The HTTP callback turns the reply into a message for handler, which shows the outcome and
 * raises the stored follow count on success. Because the callback runs off the UI thread, all
 * toasts and preference writes go through handler, and user_id is a shared field read when the
 * request is built.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansFileInfo extends GeelyMainList {
    private static final String TAG = "FansFileInfo";
    private int user_id;
    private List<UserFansInfo> m_UserFansInfo = null;
    private UserFansInfo userFansInfo=null;
    private Context mContext = null;
    private static final int CAREFOR = 0;
    /**
     * Returned by getSelectedPosition; nothing here changes it, so it stays -1, meaning no
     * selection.
     */
    private int m_position=-1;

    public FansFileInfo( Context context,List<UserFansInfo> c_UserFansInfo )
    {
        mContext = context;
        m_UserFansInfo = c_UserFansInfo;
    }
    @Override
    public int getFileCount() {
        return m_UserFansInfo.size();
    }

    @Override
    public FileInfo getFileByIndex(int c_index) {
        return m_UserFansInfo.get( c_index );
    }

    @Override
    public void onListItemClicked(FileInfo c_bind_file) {
    }

    @Override
    public int getSelectedPosition() {
        return m_position;
    }

    @Override
    public void OnListNativeClicked(FileInfo fileInfo,int id) {
        // The cast expects a UserFansInfo; the fan id is copied only when the entry is non-null.
        userFansInfo=(UserFansInfo)fileInfo;
        if (userFansInfo!=null){
            user_id= userFansInfo.getFans_id();
        }
        // Only id 0 (CAREFOR) starts a request; other ids are ignored.
        if(id==CAREFOR){
            RequestCarefor();
        }
    }
    /**
     * Posts a follow request for the current user_id; with no network it only shows a toast and
     * sends nothing.
     */
    public void RequestCarefor(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
        map.put("user", user_id + "");
        if (IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/user/carefor", map, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure is reported with an empty code, which the handler
                        // counts as a failed follow.
                        handler.sendMessage(handler.obtainMessage(CAREFOR, ""));
                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String result_code =jsonObject.getString("result_code");
                            // Passing the code through handler moves the UI work off the network
                            // thread.
                            Message msg = handler.obtainMessage();
                            msg.what=CAREFOR;
                            msg.obj=result_code;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON or has no result_code is reported the same
                            // way as a network failure.
                            handler.sendMessage(handler.obtainMessage(CAREFOR, ""));
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(mContext, "网络已断开,请重新连接" , 500).show();
        }
    }
    @Override
    public String getNullListText() {
        return "还没粉丝了,快去找粉吧";
    }

    @Override
    public View getNullListView() {
        return null;
    }
    public void refresh(List<UserFansInfo> c_UserFansInfo)
    {
        m_UserFansInfo = c_UserFansInfo;
        this.NotifyDataChanged();
    }
    /**
     * Made with the default constructor, so it runs on the looper of the thread that created this
     * object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CAREFOR:
                    // Only the code "0" counts as success, e.g. a stored followcount of 3 becomes
                    // 4; any other code, the empty one included, shows the failure toast.
                    if(msg.obj.equals("0")){
                        Toast.makeText(mContext, "关注成功", 500).show();
                        SharedPreferencesUtil.setInt(mContext,"followcount",SharedPreferencesUtil.getInt(mContext,"followcount")+1);
                    }else{
                        Toast.makeText(mContext, "关注失败", 500).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
