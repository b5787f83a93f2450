/*
 * Chats with another user, identified by the "phone" and "name" Intent extras. On start it shows a
 * loading dialog and calls RequestChats. The handler then records the other user in the local
 * DataBaseOperate list, replaces mChats with the returned history and scrolls to the end. Sending
 * calls RequestSend, and on success the handler clears the input and reloads the whole history.
 * ChatAdapter draws each message with an incoming or outgoing layout, depending on whether its
 * userId equals the stored own id. Network replies arrive on background callbacks and reach the UI
 * only through the handler.
 */
package com.mivira.happyprofit.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.ChatInfo;
import com.mivira.happyprofit.sqlite.DataBaseOperate;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与另一用户 (intent 的 "phone"、"name") 聊天
 */
public class StrategyFragment_CustomerChatActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "StrategyFragment_CustomerChatActivity";
    /**
     * The two message codes must differ, because one handler serves both the history reply and the
     * send reply.
     */
    private static final int CHAT_MESSAGE = 0x0;
    private static final int SEND_MESSAGE = 0x1;
    ImageView image_back;
    TextView text_name;
    ListView listView;
    EditText et_content;
    TextView text_send;
    String phone;
    String content;
    /**
     * Null until the first successful history load; getView reads the other user's avatar from it.
     */
    ChatInfo chatInfo;
    /**
     * The current conversation, oldest first; each load replaces it entirely.
     */
    List<JSONObject> mChats = new ArrayList<JSONObject>();
    ChatAdapter adapter;
    DataBaseOperate operate;
    /**
     * Set back to null by stopProgressDialog, so startProgressDialog makes a new dialog each time.
     */
    LoadingProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.strategyfragment_customerchat);
        // The other party's phone, sent with every history and send request.
        phone = getIntent().getStringExtra("phone");
        operate = new DataBaseOperate(this);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.strategyfragment_customerchat_back);
        image_back.setOnClickListener(this);
        text_name = (TextView) findViewById(R.id.strategyfragment_customerchat_name);
        text_name.setText(getIntent().getStringExtra("name"));
        listView = (ListView) findViewById(R.id.strategyfragment_customerchat_lv);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        et_content = (EditText) findViewById(R.id.strategyfragment_customerchat_et);
        text_send = (TextView) findViewById(R.id.strategyfragment_customerchat_send);
        text_send.setOnClickListener(this);

        // The dialog is shown before the request. It is closed by the history handler, or at once
        // when there is no network.
        startProgressDialog();
        RequestChats();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.strategyfragment_customerchat_back:
                finish();
                break;
            case R.id.strategyfragment_customerchat_send:
                content = et_content.getText().toString();
                // Empty input is ignored without any message.
                if (content.length() > 0) {
                    RequestSend();
                }
                break;
            default:
                break;
        }
    }

    /** 与对方的聊天记录，旧的在前 */
    public void RequestChats() {
        // Posts the login token and the other party's phone; the reply's result_content holds the
        // other user's details and a chats array.
        Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        params.put("phone", phone);
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.profit-api.example/app/api/chat/chats", params, new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The message is obtained before parsing, so it is always sent. On a
                        // non-"0" code or bad JSON, obj stays null and the handler only closes the
                        // dialog.
                        Message msg = handler.obtainMessage();
                        msg.what = CHAT_MESSAGE;
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            if (object.getString("result_code").equals("0")) {
                                msg.obj = object.getJSONObject("result_content");
                            } else {
                                Log.e(TAG, "result_code != 0,参数错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // No request is made offline, so the dialog must be closed here.
            stopProgressDialog();
            Toast.makeText(this, "网络已中断,请重新连接", 500).show();
        }
    }

    /**
     * Sends the input text to the other party, then relies on the handler to reload the history
     * when it succeeds.
     */
    public void RequestSend() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        params.put("phone", phone);
        params.put("content", content);
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.profit-api.example/app/api/chat/send", params, new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            Message msg = handler.obtainMessage();
                            msg.what = SEND_MESSAGE;
                            // Only result_code is forwarded; a body that fails to parse sends no
                            // message.
                            msg.obj = object.getString("result_code");
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "网络已断开,请重新连接", 500).show();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHAT_MESSAGE:
                    // A null obj means the load failed, so the current list is left as it was.
                    if (msg.obj != null) {
                        try {
                            JSONObject object = (JSONObject) msg.obj;
                            chatInfo = new ChatInfo();
                            // The own id comes from preferences; isMine compares message senders
                            // with the same value.
                            chatInfo.setId(SharedPreferencesUtil.getInt(StrategyFragment_CustomerChatActivity.this, "id"));
                            chatInfo.setChatusername(object.getString("chatUserName"));
                            chatInfo.setChatuserheadimg(object.getString("chatUserHeadImg"));
                            chatInfo.setChatusernickname(object.getString("chatUserNickName"));
                            chatInfo.setChatuserid(object.getInt("chatUserId"));
                            //保存到本地的消息列表
                            operate.saveChatInfo(chatInfo);
                            JSONArray chats = object.getJSONArray("chats");
                            // Cleared and refilled, so a reload after sending replaces the old
                            // list rather than appending duplicates.
                            mChats.clear();
                            for (int i = 0; i < chats.length(); i++) {
                                mChats.add(chats.getJSONObject(i));
                            }
                            adapter.notifyDataSetChanged();
                            // The newest message is last, so this selects the bottom of the list.
                            listView.setSelection(mChats.size() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs whatever the load result, so the dialog never stays open after a
                    // history reply.
                    stopProgressDialog();
                    break;
                case SEND_MESSAGE:
                    // On success, the whole history is fetched again to show the sent message.
                    if (msg.obj.equals("0")) {
                        et_content.setText("");
                        RequestChats();
                    } else {
                        Toast.makeText(StrategyFragment_CustomerChatActivity.this, "发送失败", 500).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** 对方的消息用 formclient_chat_in，我的用 formclient_chat_out */
    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChats.size();
        }

        @Override
        public Object getItem(int position) {
            return mChats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types stop ListView from reusing an incoming-layout row for an outgoing
         * message, or the other way round.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is my message and type 0 is the other party's, matching the layout chosen in
            // getView.
            return isMine(mChats.get(position)) ? 1 : 0;
        }

        private boolean isMine(JSONObject chat) {
            // optInt gives 0 when userId is missing, so such a message counts as mine only if the
            // stored own id is also 0.
            return chat.optInt("userId") == SharedPreferencesUtil.getInt(StrategyFragment_CustomerChatActivity.this, "id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject chat = mChats.get(position);
            boolean mine = isMine(chat);
            // A recycled convertView already has the right layout, because getItemViewType keeps
            // the types apart.
            if (convertView == null) {
                convertView = LayoutInflater.from(StrategyFragment_CustomerChatActivity.this)
                        .inflate(mine ? R.layout.formclient_chat_out : R.layout.formclient_chat_in, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.formclient_row_date)).setText(chat.optString("time"));
            ((TextView) convertView.findViewById(R.id.formclient_row_msg)).setText(chat.optString("content"));
            // The two layouts name their avatar views differently, so the id must follow the same
            // mine flag.
            ImageView head = (ImageView) convertView.findViewById(mine ? R.id.user_head : R.id.kefu_head);
            String headimg = mine ? SharedPreferencesUtil.getString(StrategyFragment_CustomerChatActivity.this, "headimg")
                    : chatInfo.getChatuserheadimg();
            LoadImgUtils.loadImage("http://www.profit-api.example/app/" + headimg, head, StrategyFragment_CustomerChatActivity.this);
            return convertView;
        }
    }

    /**
     * Reuses a dialog still held, otherwise creates a new one.
     */
    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }

    /**
     * Dismisses the dialog and drops it only when it is showing; a dialog that is held but hidden
     * is kept.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
