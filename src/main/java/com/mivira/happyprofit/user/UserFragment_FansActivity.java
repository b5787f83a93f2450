/*
 * Shows the logged-in user's fans in a pull-to-refresh GeelyListView. init shows a loading dialog
 * and posts the saved login token and user id. The OkHttp callback parses the reply into
 * mUserFansInfo, then messages handler, which builds a FansFileInfo adapter or shows a toast on
 * the main thread. The same handler also carries the delayed refresh runnables, so onDestroy
 * clears all of them with one call.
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
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.FansFileInfo;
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
 * 用户的粉丝列表，显示在listview中
 */
public class UserFragment_FansActivity extends Activity implements View.OnClickListener, GeelyListView.IXListViewListener {
    private static final int FANS_MESSAGE = 0x00;
    private static final String TAG = "UserFragment_FansActivity";
    ImageView image_back;
    GeelyListView listView;
    FansFileInfo fileInfo;
    /**
     * This list is null until the first response and is replaced, not appended to, on each
     * success.
     */
    List<UserFansInfo> mUserFansInfo;
    LoadingProgressDialog mProgressDialog = null; // loading圖示
    /**
     * Both flags are passed to setGeelyListViewAdapter; they stay false here, and onResume sets
     * them again.
     */
    boolean isSpinner = false;
    boolean isCollection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_fans);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_fans_back);
        image_back.setOnClickListener(this);

        listView = (GeelyListView) findViewById(R.id.userfragment_fans_lv);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        startProgressDialog();
        RequestFans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSpinner = false;
        isCollection = false;
    }

    @Override
    protected void onDestroy() {
        // Pending response messages and delayed refresh runnables share this handler, so one call
        // stops both from touching views after destroy.
        handler.removeCallbacksAndMessages(null);
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_fans_back:
                finish();
                break;
        }
    }


    public void RequestFans() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("logintoken", SharedPreferencesUtil.getString(UserFragment_FansActivity.this, "logintoken"));
        // The numeric id saved in preferences is joined to an empty string because the map holds
        // only strings.
        param.put("user", "" + SharedPreferencesUtil.getInt(UserFragment_FansActivity.this, "id"));
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.profitapp.example/app/api/user/getfans", param, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Text in obj makes the handler show a toast and keep the current list.
                        handler.sendMessage(handler.obtainMessage(FANS_MESSAGE, "网络中断,请重新连接"));
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The list is created before parsing, so bad JSON or a non-zero code still
                        // reaches the handler with a non-null list: an empty adapter on the first
                        // load.
                        if (mUserFansInfo == null) {
                            mUserFansInfo = new ArrayList<UserFansInfo>();//创建集合来存放从服务器获取的用户信息
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String result_code = jsonObject.getString("result_code");

                            if (result_code.equals("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result_content");
                                mUserFansInfo = JsonUtil.getUserFansInfo(jsonArray, UserFragment_FansActivity.this);
                            } else {
                                stopProgressDialog();
                                Log.e(TAG, "result_code != 0,参数错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // No obj is set, which marks this as a parsed response for the handler.
                        Message msg = handler.obtainMessage();
                        msg.what = FANS_MESSAGE;
                        handler.sendMessage(msg);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            stopProgressDialog();
            Toast.makeText(UserFragment_FansActivity.this, "网络中断,请重新连接", 500).show();
        }
    }

    /**
     * This handler is created as a field on the main thread, so handleMessage runs there and may
     * update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FANS_MESSAGE:
                    // For example, a failed call carries a text and only a toast appears. Code "0"
                    // with five fans carries none, so a five-row FansFileInfo is set on the list.
                    if (msg.obj != null) {
                        Toast.makeText(UserFragment_FansActivity.this, (String) msg.obj, 500).show();
                    } else if (mUserFansInfo != null) {
                        fileInfo = new FansFileInfo(UserFragment_FansActivity.this, mUserFansInfo);
                        fileInfo.refresh(mUserFansInfo);
                        listView.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
                    } else {
                        Log.e(TAG, "还没有粉丝了");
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

    private void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // The Runnable runs as the message's callback and bypasses handleMessage. After 2000 ms it
        // restarts the request and closes the header before the reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestFans();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Nothing is fetched here; the footer just closes after the delay, and init keeps
        // pull-load disabled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * Both header and footer are closed, whichever of the two delayed actions called this.
     */
    public void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
