/*
 * Shows the logged-in user's transaction records in a pull-to-refresh GeelyListView. init shows a
 * loading dialog and posts the saved login token. The OkHttp callback parses the reply into
 * mUserDetailInfo and always sends the same empty message, so the handler decides only by whether
 * that list is null. Pull refresh reuses the same handler to delay a new request by 2000 ms.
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
import com.mivira.happyprofit.model.UserDetailInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.DetailFileInfo;
import com.mivira.happyprofit.view.GeelyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户交易流水明细，显示在listview中
 */
public class UserFragment_DetailActivity extends Activity implements View.OnClickListener, GeelyListView.IXListViewListener {
    /**
     * Failure and success both send this value with no obj, so the handler cannot tell them apart
     * except through mUserDetailInfo.
     */
    private static final int DETAIL_MESSAGE = 0x00;
    private static final String TAG = "UserFragment_DetailActivity";
    ImageView image_back;
    GeelyListView listView;
    DetailFileInfo fileInfo;
    /**
     * This list is null until the first response. A success replaces it; anything else keeps it,
     * so a failed refresh redraws the previous records.
     */
    List<UserDetailInfo> mUserDetailInfo;
    LoadingProgressDialog mProgressDialog = null; // loading圖示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_detail);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_detail_back);
        image_back.setOnClickListener(this);

        listView = (GeelyListView) findViewById(R.id.userfragment_detail_lv);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        startProgressDialog();
        RequestDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These fields are declared further down next to the handler and default to false; this
        // screen keeps both false.
        isSpinner = false;
        isCollection = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_detail_back:
                finish();
                break;
        }
    }

    /***
     *  根据服务器来完成  交易流水
     *  第一 发送请求
     *  第二 解析内容
     */
    public void RequestDetail() {

        Map<String, String> param = new HashMap<String, String>();
        // The token saved at login is the only request parameter.
        param.put("logintoken", SharedPreferencesUtil.getString(UserFragment_DetailActivity.this, "logintoken"));

        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.profitapp.example/app/api/user/transactionRecord", param, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // No text is sent. Before any successful response the list is null and the
                        // handler shows the network toast; after one, it rebuilds from the old
                        // records.
                        handler.sendEmptyMessage(DETAIL_MESSAGE);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The list is created before parsing, so a non-zero code or bad JSON
                        // leaves an empty list on the first load. The handler then shows an empty
                        // adapter with no toast.
                        if (mUserDetailInfo == null) {
                            mUserDetailInfo = new ArrayList<UserDetailInfo>();//创建集合来存放从服务器获取的流水明细
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String result_code = jsonObject.getString("result_code");

                            // Only "0" counts as success; other codes skip parsing but still send
                            // the message below.
                            if (result_code.equals("0")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("result_content");
                                mUserDetailInfo = JsonUtil.getUserDetailInfo(jsonArray, UserFragment_DetailActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = DETAIL_MESSAGE;
                        handler.sendMessage(msg);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            stopProgressDialog();
            Toast.makeText(UserFragment_DetailActivity.this, "网络已中断，请重新连接", 500).show();
        }
    }

    public boolean isSpinner;
    public boolean isCollection;
    /**
     * This handler is created as a field on the main thread, so handleMessage runs there and may
     * update the list view.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETAIL_MESSAGE:
                    // For example, if the first call fails, the list is null and a toast appears.
                    // If it returns code "0" with three entries, a new DetailFileInfo with three
                    // rows is built.
                    if (mUserDetailInfo != null) {
                        fileInfo = new DetailFileInfo(UserFragment_DetailActivity.this, mUserDetailInfo);
                        fileInfo.refresh(mUserDetailInfo);
                        listView.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
                    } else {
                        Log.e(TAG, "没有流水明细");
                        Toast.makeText(UserFragment_DetailActivity.this, "网络已中断，请重新连接", 500).show();
                    }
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

    /**
     * The field is cleared only while the dialog is showing, so after the first dismissal later
     * calls do nothing.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    public void onRefresh() {
        // A posted Runnable runs as the message's callback and never reaches handleMessage, so it
        // cannot be taken for DETAIL_MESSAGE. After 2000 ms it restarts the request and closes the
        // header at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                RequestDetail();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Nothing is fetched here; the footer just closes after the delay, and init keeps
                // pull-load disabled.
                onLoad();
            }
        }, 2000);
    }

    public void onLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();

    }

}
