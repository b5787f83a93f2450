/*
 * Lists top private products fetched from the server with the saved login token, shown in a
 * pull-to-refresh list. init starts the loading dialog and the first request. The OkHttp callback
 * parses result_content into mPrivateInfo off the main thread and then signals the handler. On the
 * main thread the handler binds a PrivateFileInfo adapter to the list and stops both the dialog
 * and the refresh indicator. The adapter reports the chosen product through detail, which the
 * preview button forwards to the detail activity, and the complete button returns the saved
 * product name to the caller.
 */
package com.mivira.happyprofit.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.PrivateInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.PrivateFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialFragment_PrivateActivity extends Activity implements
	View.OnClickListener, GeelyListView.IXListViewListener,
	PrivateFileInfo.productDetail {

    ImageView image_back;
    GeelyListView lv_big;
    RelativeLayout bottom;
    TextView tv_preview, tv_complete;

    boolean isSpinner;
    boolean isCollection;

    // 选中的产品id
    int product_id;

    // 数据
    List<PrivateInfo> mPrivateInfo;
    // 适配
    PrivateFileInfo fileInfo;

    LoadingProgressDialog mProgressDialog = null;
    private static final String TAG = "FinancialFragment_PrivateActivity";
    private static final int PRIVATE_MESSAGE = 0;

    /**
     * Shadows Activity.RESULT_OK inside this class, so setResult below sends the value 0.
     */
    public static final int RESULT_OK = 0;

    /**
     * Runs on the main thread, where the list can be touched; the network callbacks only set data
     * and post here.
     */
    Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case PRIVATE_MESSAGE:
		// Only onFailure attaches an object, the IOException; a completed response sends an empty
		// message, so a non-null obj means the request failed.
		if (msg.obj != null) {
		    Toast.makeText(FinancialFragment_PrivateActivity.this,
			    "网络已断开,请重新连接", 500).show();
		} else if (mPrivateInfo != null) {
		    // A new adapter is built on every refresh, and the activity registers itself to
		    // receive the selected product id.
		    fileInfo = new PrivateFileInfo(
			    FinancialFragment_PrivateActivity.this,
			    mPrivateInfo);
		    fileInfo.setProductdetail(FinancialFragment_PrivateActivity.this);
		    fileInfo.refresh(mPrivateInfo);
		    // Passes the flags that onResume resets to false.
		    lv_big.setGeelyListViewAdapter(fileInfo, isSpinner,
			    isCollection);
		} else {
		    Log.e(TAG, "没有顶级私募");
		}

		stopProgressDialog();
		// Ends the list's refresh and load-more indicators whether or not data arrived.
		onLoad();
		break;
	    default:
		break;
	    }
	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 隐藏标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.financialfragment_big);
	init();

	// The bottom bar with preview and complete is shown only when the isDetail preference is true;
	// FinancialFragment sets it to false on creation.
	if (SharedPreferencesUtil.getBoolean(this, "isDetail")) {
	    bottom.setVisibility(View.VISIBLE);
	} else {
	    bottom.setVisibility(View.GONE);
	}

    }

    public void init() {
	image_back = (ImageView) findViewById(R.id.financialfragment_big_back);
	image_back.setOnClickListener(this);
	lv_big = (GeelyListView) findViewById(R.id.financialfragment_big_lv);
	lv_big.setPullRefreshEnable(true);
	lv_big.setPullLoadEnable(false);
	lv_big.setXListViewListener(this);
	bottom = (RelativeLayout) findViewById(R.id.financialfragment_big_bottom);
	tv_preview = (TextView) findViewById(R.id.financialfragment_big_preview);
	tv_preview.setOnClickListener(this);
	tv_complete = (TextView) findViewById(R.id.financialfragment_big_complete);
	tv_complete.setOnClickListener(this);
	// The dialog is started here because the handler or the offline branch dismisses it once the
	// request ends.
	startProgressDialog();
	RequestPrivate();
    }

    @Override
    protected void onResume() {
	super.onResume();
	isSpinner = false;
	isCollection = false;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.financialfragment_big_back:
	    finish();
	    break;

	case R.id.financialfragment_big_preview:
	    Intent intent_detail = new Intent(this,
		    FinancialFragment_PrivateDeatilActivity.class);
	    // product_id is 0 until the adapter calls detail with a selection.
	    intent_detail.putExtra("product_id", product_id);
	    startActivity(intent_detail);
	    break;

	case R.id.financialfragment_big_complete:
	    Intent intent = new Intent();
	    intent.putExtra("product_name",
		    SharedPreferencesUtil.getString(this, "product_name"));
	    setResult(RESULT_OK, intent);
	    FinancialFragment_PrivateActivity.this.finish();
	    break;

	default:
	    break;
	}
    }

    public void RequestPrivate() {
	Map<String, String> params = new HashMap<String, String>();
	params.put(
		"logintoken",
		SharedPreferencesUtil.getString(
			FinancialFragment_PrivateActivity.this, "logintoken"));

	if (IsNetworkAvailableUtil
		.isNetworkAvailable(FinancialFragment_PrivateActivity.this)) {
	    try {
		NetworkHelper.PostParam("https://www.appserver.example/app/api/product/products", params,
			new Callback() {

			    @Override
			    public void onFailure(Request request, IOException e) {
				handler.sendMessage(handler.obtainMessage(PRIVATE_MESSAGE, e));
			    }

			    @Override
			    public void onResponse(Response response)
				    throws IOException {
				// Runs on OkHttp's background thread; on success the whole list is replaced by the
				// result of JsonUtil.getPrivateInfo.
				if (mPrivateInfo == null) {
				    mPrivateInfo = new ArrayList<PrivateInfo>();
				}
				JSONObject mJsonObject;
				try {
				    mJsonObject = new JSONObject(response
					    .body().string());
				    String result_code = mJsonObject
					    .getString("result_code");

				    // Any code other than "0" keeps the previous list, or the empty one created
				    // above on the first load.
				    if (result_code.equals("0")) {
					JSONArray jsonArray = mJsonObject
						.getJSONArray("result_content");
					mPrivateInfo = JsonUtil
						.getPrivateInfo(
							jsonArray,
							FinancialFragment_PrivateActivity.this);
				    } else {
					Log.e(TAG, "result_code != 0");
				    }
				} catch (JSONException e) {
				    stopProgressDialog();
				    e.printStackTrace();
				}
				// Sent after both success and parse failure, so once a response arrives the
				// handler always clears the dialog and the refresh state.
				Message msg = handler.obtainMessage();
				msg.what = PRIVATE_MESSAGE;
				handler.sendMessage(msg);
			    }
			});
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	} else {
	    stopProgressDialog();
	    onLoad();
	    Toast.makeText(FinancialFragment_PrivateActivity.this,
		    "网络已断开,请重新连接", 500).show();
	}
    }

    /**
     * 显示ProgressDialog
     */
    private void startProgressDialog() {
	if (mProgressDialog == null) {
	    mProgressDialog = new LoadingProgressDialog(this);
	}
	mProgressDialog.show();
    }

    /**
     * 隐藏ProgressDialog
     */
    private void stopProgressDialog() {
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	    mProgressDialog = null;
	}
    }

    @Override
    public void onRefresh() {
	// Refresh waits 2000 ms before requesting again, so the pull indicator stays up at least that
	// long until onLoad ends it.
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		RequestPrivate();
	    }
	}, 2000);
    }

    @Override
    public void onLoadMore() {
    }

    public void onLoad() {
	lv_big.stopLoadMore();
	lv_big.stopRefresh();
    }

    @Override
    public void detail(int product_id) {
	this.product_id = product_id;
    }

}
