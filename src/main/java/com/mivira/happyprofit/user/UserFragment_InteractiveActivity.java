/*
 * Shows the signed-in user's interaction messages and lets them reply to one. RequestInteractive
 * posts the saved login token, parses the response off the main thread into mUserInteractiveInfo,
 * and then signals the handler, which builds a fresh InteractiveFileInfo adapter on the main
 * thread. When a list item calls setViewSetting, its theme and user ids are stored and the reply
 * bar is shown. Publish then sends those ids with the typed text through RequestReply, whose
 * result code comes back through the same handler. Pull-to-refresh waits two seconds and then
 * repeats the list request.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.UserInteractiveInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.InteractiveFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户互动消息
 */
public class UserFragment_InteractiveActivity extends Activity implements View.OnClickListener,GeelyListView.IXListViewListener,InteractiveFileInfo.setView{
	private final static String TAG = "UserFragment_InteractiveActivity";
	/**
	 * Both request callbacks report to one handler, and these what-codes tell the list reload
	 * apart from the reply result.
	 */
	private final static int INTERACTIVE_MESSAGE = 0;
	private final  static int REPLY_MESSAGE = 17;
	ImageView image_back;
	GeelyListView listView;
	List<UserInteractiveInfo> mUserInteractiveInfo;
	RelativeLayout layout;
	EditText et_content;
	TextView publish;
	LoadingProgressDialog mProgressDialog = null;
	InteractiveFileInfo fileInfo;
	/**
	 * Reply target written by setViewSetting and read by RequestReply; both stay 0 until an item
	 * calls back.
	 */
	int theme_id,byuser_id;
	String content;
	/**
	 * Both flags are passed to setGeelyListViewAdapter, and onResume sets them back to false each
	 * time the screen returns.
	 */
	boolean isSpinner = false;
	boolean isCollection = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_interactive);
		init();
	}
	public void init(){
		image_back = (ImageView) findViewById(R.id.userfragment_interactive_back);
		image_back.setOnClickListener(this);
		listView = (GeelyListView) findViewById(R.id.userfragment_interactive_lv);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more is switched off, which matches the empty onLoadMore below.
		listView.setPullLoadEnable(false);
		layout = (RelativeLayout) findViewById(R.id.userfragment_interactive_bottom);
		et_content = (EditText) findViewById(R.id.userfragment_interactive_et);
		publish = (TextView) findViewById(R.id.userfragment_interactive_publish);
		publish.setOnClickListener(this);
		
		// The dialog is dismissed by the handler once a result arrives, or directly by
		// RequestInteractive when there is no network.
		startProgressDialog();
		RequestInteractive();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isSpinner = false;
		isCollection = false;
	}
	@Override
	protected void onDestroy() {
		// Drops pending result messages and any delayed refresh Runnable so none of them touch
		// views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		stopProgressDialog();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_interactive_back:
			finish();
			break;
		case R.id.userfragment_interactive_publish:
			content = et_content.getText().toString();
			// Length is checked without trimming, so text made only of spaces still counts as
			// content and gets sent.
			if(content.length()>0){
				RequestReply();
			}else{
				Toast.makeText(UserFragment_InteractiveActivity.this, "请输入内容", 500).show();
			}
			break;

		default:
			break;
		}
	}
	public void RequestInteractive() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(UserFragment_InteractiveActivity.this, "logintoken"));
		if (IsNetworkAvailableUtil
				.isNetworkAvailable(UserFragment_InteractiveActivity.this)) {

			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/getinteraction", params,
						new Callback() {

							@Override
							public void onResponse(Response response)
									throws IOException {
								// Making the list here, before parsing, means the handler finds it
								// non-null even when the code is not "0" or the JSON fails to
								// parse, so it still builds an adapter over the old or empty list.
								if(mUserInteractiveInfo == null){
									mUserInteractiveInfo = new ArrayList<>();
								}
								try {
									JSONObject result = new JSONObject(response
											.body().string());
									Log.e(TAG, result + "");
									String result_code = result.getString("result_code");
									
									if (result_code.equals("0")) {
										JSONArray result_content = result
												.getJSONArray("result_content");
										// Replaces the whole list, so a refresh shows the server's
										// current set instead of adding to the old one.
										mUserInteractiveInfo = JsonUtil.getUserInteractiveInfo(result_content,UserFragment_InteractiveActivity.this);
									} else {
										stopProgressDialog();
										Log.e(TAG,"result_code != 0,参数错误");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Sent after every response, parsed or not, so the dialog is
								// always dismissed on the main thread.
								Message msg = handler
										.obtainMessage();
								msg.what = INTERACTIVE_MESSAGE;
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(Request request,
									IOException e) {
								// A non-null obj tells the handler to show this text instead of
								// rebuilding the list.
								handler.sendMessage(handler.obtainMessage(INTERACTIVE_MESSAGE, "网络已中断，请重新连接"));
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			stopProgressDialog();
			Toast.makeText(UserFragment_InteractiveActivity.this, "网络已中断，请重新连接", 500).show();
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INTERACTIVE_MESSAGE:
				if(msg.obj!=null){
					Toast.makeText(UserFragment_InteractiveActivity.this, (String) msg.obj, 500).show();
				}else if(mUserInteractiveInfo!=null){
					// A new adapter for every load, wired back to this activity so item taps reach
					// setViewSetting.
					fileInfo = new InteractiveFileInfo(UserFragment_InteractiveActivity.this, mUserInteractiveInfo);
					fileInfo.setViewOn(UserFragment_InteractiveActivity.this);
					fileInfo.refresh(mUserInteractiveInfo);
					listView.setGeelyListViewAdapter(fileInfo,isSpinner,isCollection);
				}else{
					Log.e(TAG, "没有互动");
				}
				stopProgressDialog();
				break;
			case REPLY_MESSAGE:
				// obj is the server's result code string. "0" hides the reply bar; anything else,
				// including "" from a parse or network failure, shows the failure toast.
				if(msg.obj.equals("0")){
					layout.setVisibility(View.GONE);
					Toast.makeText(UserFragment_InteractiveActivity.this, "回复成功", 500).show();
				}else{
					Toast.makeText(UserFragment_InteractiveActivity.this, "回复失败", 500).show();
				}
				break;
			}
		}
	};
	public void RequestReply(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(UserFragment_InteractiveActivity.this, "logintoken"));
		// The ints become strings, so with no item chosen yet "0" is sent for both.
		params.put("theme", theme_id+"");
		params.put("byuserid", byuser_id+"");
		params.put("content", content);
		if (IsNetworkAvailableUtil
				.isNetworkAvailable(UserFragment_InteractiveActivity.this)) {

			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/theme/comment", params,
						new Callback() {

							@Override
							public void onResponse(Response response)
									throws IOException {
								try {
									JSONObject result = new JSONObject(response
											.body().string());
									String result_code = result.getString("result_code");
									
									Message msg = handler.obtainMessage();
									msg.what = REPLY_MESSAGE;
									msg.obj = result_code;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(REPLY_MESSAGE, ""));
								}
							}

							@Override
							public void onFailure(Request request,
									IOException e) {
								handler.sendMessage(handler.obtainMessage(REPLY_MESSAGE, ""));
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(UserFragment_InteractiveActivity.this, "网络已断开,请重新连接", 500).show();
		}
	}
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	/**
	 * Dismisses and clears the dialog only while it is showing; a hidden dialog stays referenced
	 * and startProgressDialog reuses it.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
	@Override
	public void onRefresh() {
		// After 2000 ms on the main thread the request starts again, and onLoad stops the refresh
		// indicator right away without waiting for the response.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestInteractive();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		
	}
	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	@Override
	public void setViewSetting(int theme_id, int byuser_id) {
		this.theme_id = theme_id;
		this.byuser_id = byuser_id;
		layout.setVisibility(View.VISIBLE);
	}
	
}
