/*
 * Lists the strategies the logged-in user has collected, in a pull-to-refresh GeelyListView. init
 * shows a loading dialog and sends one POST carrying the saved login token. The OkHttp callback
 * parses the JSON into m_StrategyInfo_list, then sends a single message to handler, which rebuilds
 * the adapter on the main thread or shows a toast. A pull refresh waits 2000 ms on handler2, then
 * repeats the request, and onDestroy cancels whatever handler2 still holds.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.StrategyFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏用户的策略
 */

public class UserFragment_CollectionActivity extends Activity implements View.OnClickListener, GeelyListView.IXListViewListener {
    /**
     * This is the only what value; the handler tells failure from success by whether msg.obj
     * carries a text.
     */
    public static final int COLLECTION_MESSAGE = 0x00;
    public static final String TAG = "UserFragment_CollectionActivity";

    ImageView image_back;
    GeelyListView listView;
    StrategyFileInfo fileInfo;

    /**
     * startProgressDialog creates it when needed and stopProgressDialog sets it back to null, so a
     * show after a dismiss builds a new dialog.
     */
    LoadingProgressDialog mProgressDialog = null; // loading圖示
    /**
     * The network callback writes it, and only the value "0" counts as success.
     */
    String result_code;
    /**
     * Each successful response replaces the list instead of appending to it, so a refresh shows
     * exactly the latest server set.
     */
    List<StrategyInfo> m_StrategyInfo_list;
    /**
     * Both flags are passed unchanged to setGeelyListViewAdapter, and onResume pins them to false
     * and true for this screen.
     */
    boolean isSpinner = false;
    boolean isCollection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_collection);
        init();
    }


    /**
     * The listener is set before the first request so that later pulls reach onRefresh. The dialog
     * is shown here and hidden by the handler when any message arrives, or at once when there is
     * no network.
     */
    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_collection_back);
        image_back.setOnClickListener(this);

        listView = (GeelyListView) findViewById(R.id.userfragment_collection_lv);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        startProgressDialog();
        RequestCollection();
    }

    @Override
    protected void onResume() {
        super.onResume();


        /**
         * 收藏界面中isSpinner始终为false。
         */
        isSpinner = false;
        isCollection = true;
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed refresh and load-more runnables so they cannot start a request or
        // touch the list after the screen is gone.
        handler2.removeCallbacksAndMessages(null);
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_collection_back:
                finish();
                break;
        }
    }

    //请求收藏
    public void RequestCollection() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("logintoken", SharedPreferencesUtil.getString(UserFragment_CollectionActivity.this, "logintoken"));

        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {

            try {
                NetworkHelper.PostParam("https://www.profitapp.example/app/api/user/getcollection", param, new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A message with text makes the handler show it as a toast and leave the
                        // list as it was.
                        handler.sendMessage(handler.obtainMessage(COLLECTION_MESSAGE, "请重新加载"));
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The list is created before parsing, so bad JSON still reaches the
                        // handler with a non-null list: an empty adapter on the first load, the
                        // previous data later.
                        if (m_StrategyInfo_list == null) {
                            m_StrategyInfo_list = new ArrayList<StrategyInfo>();//创建集合来存放从服务器获取的策略信息
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.e(TAG, jsonObject + "");

                            result_code = jsonObject.getString("result_code");
                            if (result_code.equals("0")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("result_content");
                                m_StrategyInfo_list = JsonUtil.getStrategyInfos(jsonArray, UserFragment_CollectionActivity.this);

                            } else {
                                handler.sendMessage(handler.obtainMessage(COLLECTION_MESSAGE, "请重新加载"));
                                // Returns early so the success message below is not sent as well.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // No obj is set, which the handler reads as a parsed response.
                        Message msg = handler.obtainMessage();
                        msg.what = COLLECTION_MESSAGE;
                        handler.sendMessage(msg);


                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            stopProgressDialog();
            Toast.makeText(UserFragment_CollectionActivity.this, "网络已断开,请重新连接", 500).show();
        }
    }

    /**
     * This handler is created as a field on the main thread, so handleMessage runs there and may
     * update views; the network callback reaches the UI only through it.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case COLLECTION_MESSAGE:

                    // For example, a failed call sends a text and only a toast appears. A parsed
                    // response sends none, so a new StrategyFileInfo is built from the current
                    // list.
                    if (msg.obj != null) {
                        Toast.makeText(UserFragment_CollectionActivity.this, (String) msg.obj, 500).show();
                    } else if (m_StrategyInfo_list != null) {
                        fileInfo = new StrategyFileInfo(UserFragment_CollectionActivity.this, m_StrategyInfo_list);
                        fileInfo.refresh(m_StrategyInfo_list);
                        listView.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
                    } else {
                        Log.e(TAG, m_StrategyInfo_list.size() + "");
                    }
                    // Every path ends here. After a pull refresh the field is usually already
                    // null, so the call does nothing.
                    stopProgressDialog();
                    break;
            }
        }
    };

    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void stopProgressDialog() {
        // The field is cleared only while the dialog is showing, so a created but hidden dialog is
        // kept for reuse.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * It has no handleMessage and only times the delayed runnables, so onDestroy can cancel them
     * separately from response messages.
     */
    Handler handler2 = new Handler() {
    };

    @Override
    public void onRefresh() {
        // After 2000 ms the request restarts and onLoad runs at once, so the header closes before
        // the data arrives; the handler swaps in the adapter later.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                RequestCollection();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                // This needs fileInfo, which exists only after the handler has built an adapter
                // once; it re-feeds the current list without a new request.
                fileInfo.refresh(m_StrategyInfo_list);
                onLoad();
            }
        }, 2000);
    }

    public void onLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();

    }
}
