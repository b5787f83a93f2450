/*
 * Lists the chat partners stored in the local database for the current user and opens a chat with
 * the one that is tapped. onResume reloads mChatInfos from DataBaseOperate, using the user id kept
 * in preferences. The inner adapter reads that field directly, so replacing the list and notifying
 * is enough to redraw. A tap looks up the same list by position and passes the partner's username
 * and nickname to the customer chat screen.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.ChatInfo;
import com.mivira.happyprofit.sqlite.DataBaseOperate;
import com.mivira.happyprofit.strategy.StrategyFragment_CustomerChatActivity;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: 本地保存的聊天对象，点击进入与其聊天
 */
public class UserFragment_MessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ImageView image_back;
    ListView listView;
    /**
     * Starts empty, so the adapter reports zero rows until the first onResume load.
     */
    List<ChatInfo> mChatInfos = new ArrayList<ChatInfo>();
    MessageAdapter adapter;
    DataBaseOperate operate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_message);
        // Created before init, so onResume, which always follows onCreate, can query it.
        operate = new DataBaseOperate(this);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_message_back);
        image_back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.userfragment_message_lv);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate picks up partners added while the chat screen was
        // open; the "id" preference holds the current user's id.
        mChatInfos = operate.getChatInfos(SharedPreferencesUtil.getInt(this, "id"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_message_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no header, so position indexes mChatInfos directly.
        ChatInfo chatInfo = mChatInfos.get(position);
        Intent intent = new Intent(UserFragment_MessageActivity.this, StrategyFragment_CustomerChatActivity.class);
        // The chat screen receives the partner's username under the key "phone" and the nickname
        // under "name".
        intent.putExtra("phone", chatInfo.getChatusername());
        intent.putExtra("name", chatInfo.getChatusernickname());
        startActivity(intent);
    }

    /**
     * Always reads the activity's current mChatInfos field, so its count follows each reload
     * without a new adapter.
     */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChatInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mChatInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise it inflates one against the
            // parent without attaching it.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserFragment_MessageActivity.this)
                        .inflate(R.layout.userfragment_message_listview, parent, false);
            }
            ChatInfo chatInfo = mChatInfos.get(position);
            ((TextView) convertView.findViewById(R.id.userfragment_message_listview_name)).setText(chatInfo.getChatusernickname());
            ImageView head = (ImageView) convertView.findViewById(R.id.userfragment_message_listview_iv1);
            // The head image name stored in the database is appended to a fixed server path and
            // loaded into the row's image view.
            LoadImgUtils.loadImage("http://www.profit-api.example/app/" + chatInfo.getChatuserheadimg(), head, UserFragment_MessageActivity.this);
            return convertView;
        }
    }
}
