/*
 * Supplies the list of followed users and handles unfollowing. Tapping a row stores that entry and
 * its user id, then opens a dialog at the bottom of the screen; confirming posts the user id with
 * the stored login token. The HTTP callback pairs the result code with the tapped entry and posts
 * the pair to handler. On success, handler removes that entry, redraws, and writes the new list
 * size as the follow count. Only handler touches the list and the UI, which keeps that work off
 * the network thread.
 */
package com.mivira.happyprofit.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserFocusInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusFileInfo extends GeelyMainList {
    private static final String TAG = "FocusFileInfo";
    private int user_id;
    private List<UserFocusInfo> m_UserFocusInfo = null;
    private UserFocusInfo userFocusInfo=null;
    private Context mContext = null;
    private static final int CANCELCAREFOR = 0;
    public FocusFileInfo( Context context,List<UserFocusInfo> c_UserFocusInfo )
    {
        mContext = context;
        m_UserFocusInfo = c_UserFocusInfo;
    }
    @Override
    public int getFileCount() {
        return m_UserFocusInfo.size();
    }

    @Override
    public FileInfo getFileByIndex(int c_index) {
        return m_UserFocusInfo.get( c_index );
    }

    @Override
    public void onListItemClicked(FileInfo c_bind_file) {
        // The entry and its id are kept in fields because the dialog button calls
        // RequestCancelCarefor later.
        this.userFocusInfo = (UserFocusInfo) c_bind_file;
        if (userFocusInfo!=null){
            user_id = userFocusInfo.getUser_id();
        }
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancelcarefor, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        // Showing first lets the AlertDialog build its window, so the custom view set next is not
        // replaced by its default content.
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout cancel_btn = (RelativeLayout)dialogView.findViewById(R.id.dialog_cancelcarefor_cancelcarefor);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request, so it closes even when there is no
                // network.
                dialog.dismiss();
                RequestCancelCarefor();
            }
        });
        RelativeLayout cancel = (RelativeLayout)dialogView.findViewById(R.id.dialog_cancelcarefor_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void RequestCancelCarefor(){
        // Capturing the entry now ties the reply to the row that was confirmed, even if another
        // row is tapped before the server answers.
        final UserFocusInfo info = userFocusInfo;
        Map<String, String> map = new HashMap<String, String>();
        map.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
        map.put("user", user_id + "");
        if (IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/user/cancelcarefor", map, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // An empty code marks a transport failure; the handler shows the
                        // disconnected toast for it.
                        handler.sendMessage(handler.obtainMessage(CANCELCAREFOR, Pair.create("", info)));
                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String result_code =jsonObject.getString("result_code");
                            Message msg = handler.obtainMessage();
                            msg.what=CANCELCAREFOR;
                            msg.obj=Pair.create(result_code, info);
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or has no result_code is treated like a
                            // transport failure.
                            handler.sendMessage(handler.obtainMessage(CANCELCAREFOR, Pair.create("", info)));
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
    public int getSelectedPosition() {
        return -1;
    }

    @Override
    public void OnListNativeClicked(FileInfo fileInfo,int id) {
    }

    @Override
    public String getNullListText() {
        return "取消关注";
    }

    @Override
    public View getNullListView() {
        ImageView new_view = new ImageView(mContext);
        new_view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
        return new_view;
    }
    public void refresh(List<UserFocusInfo> c_UserFocusInfo)
    {
        m_UserFocusInfo = c_UserFocusInfo;
        this.NotifyDataChanged();
    }
    /**
     * The default Handler constructor binds it to the looper of the thread that created this
     * object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CANCELCAREFOR:
                    Pair<String, UserFocusInfo> reply = (Pair<String, UserFocusInfo>) msg.obj;
                    // Only "0" removes the entry, e.g. with 5 entries a successful unfollow leaves
                    // 4 and stores followcount 4; codes other than "0" and "" change nothing and
                    // show no message.
                    if(reply.first.equals("0")){
                        //从所在列表中移除
                        m_UserFocusInfo.remove(reply.second);
                        FocusFileInfo.this.NotifyDataChanged();
                        // The count is set from the list size rather than decremented. Because
                        // remove matches by equals, the count still matches the list when refresh
                        // has swapped in a list without this entry.
                        SharedPreferencesUtil.setInt(mContext, "followcount", m_UserFocusInfo.size());
                    }else if(reply.first.equals("")){
                        //请求失败或回复无法读取
                        Toast.makeText(mContext, "网络已断开,请重新连接" , 500).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
