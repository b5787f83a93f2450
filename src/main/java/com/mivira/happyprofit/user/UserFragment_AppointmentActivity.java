/*
 * Lists the user's appointments, which are fetched by posting the stored login token and shown in
 * a GeelyListView through an AppointmentFileInfo adapter. The network callback only parses the
 * response into mUserAppointmentInfo and then sends APPOINTMENT_MESSAGE to handler. The handler
 * either shows an error toast or builds the adapter, and always stops the loading dialog.
 * Pull-to-refresh waits two seconds and then repeats the request.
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
import com.mivira.happyprofit.model.UserAppointmentInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.AppointmentFileInfo;
import com.mivira.happyprofit.view.GeelyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment_AppointmentActivity extends Activity implements View.OnClickListener, GeelyListView.IXListViewListener{

	ImageView image_back;
	GeelyListView listView;
	
	LoadingProgressDialog mProgressDialog = null;
	AppointmentFileInfo fileInfo;
	/**
	 * Both flags are reset to false in onResume and passed unchanged to setGeelyListViewAdapter.
	 */
	boolean isSpinner,isCollection;
	List<UserAppointmentInfo> mUserAppointmentInfo;

	private static final String TAG = "UserFragment_AppointmentActivity";
	private static final int APPOINTMENT_MESSAGE = 0x00;
	
	/**
	 * Created when the activity object is built, so handleMessage runs on that thread rather than
	 * on the network callback's thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APPOINTMENT_MESSAGE:
				// A non-null obj carries error text; a success message is sent with obj left null.
				if(msg.obj != null){
					Toast.makeText(UserFragment_AppointmentActivity.this, (String) msg.obj, 500).show();
				}else if(mUserAppointmentInfo != null){
					// A new adapter is built on every successful message, replacing the one
					// already in the list.
					fileInfo = new AppointmentFileInfo(UserFragment_AppointmentActivity.this, mUserAppointmentInfo);
					fileInfo.refresh(mUserAppointmentInfo);
					listView.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
				}else{
					Log.e(TAG, "还没有预约");
				}
				// 停止掉动画
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_appointment);
		init();
	}
	
	public void init(){
		image_back = (ImageView) findViewById(R.id.userfragment_appointment_back);
		image_back.setOnClickListener(this);
		listView = (GeelyListView) findViewById(R.id.userfragment_appointment_lv);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// Shown before the first request; it is stopped either by the handler or by the no-network
		// branch of RequestAppointment.
		startProgressDialog();// 开启动画
		RequestAppointment();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isSpinner = false;
		isCollection = false;
		
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks and messages drops pending results and delayed refresh runnables,
		// so none of them touch the views after destroy.
		handler.removeCallbacksAndMessages(null);
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_appointment_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void RequestAppointment() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
		// With no network, no request is made; the dialog is stopped and the toast is shown right
		// away.
		if(IsNetworkAvailableUtil.isNetworkAvailable(this) == true){
			try {
				NetworkHelper.PostParam("https://www.sample-host.example/app/api/product/orders", params, new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						// Created on the first response, so the list is never null when the
						// success message is handled. A result_code other than "0" keeps the
						// previous list, and the handler redisplays it.
						if(mUserAppointmentInfo == null){
							mUserAppointmentInfo =  new ArrayList<UserAppointmentInfo>();
						}
						try {
							JSONObject resObj = new JSONObject(response.body().string());
							if(resObj.getString("result_code").equals("0")){
								JSONArray resultArray = resObj.getJSONArray("result_content");
								mUserAppointmentInfo = JsonUtil.getUserAppointmentInfo(resultArray, UserFragment_AppointmentActivity.this);
							}else{
								Log.e(TAG, "参数错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure sends the same error text as a network failure, and
							// the return stops the success message below from also being sent.
							handler.sendMessage(handler.obtainMessage(APPOINTMENT_MESSAGE, "网络已中断,请重新连接"));
							return;
						}
						Message msg = handler.obtainMessage();
						msg.what = APPOINTMENT_MESSAGE;
						handler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendMessage(handler.obtainMessage(APPOINTMENT_MESSAGE, "网络已中断,请重新连接"));
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// 停止掉动画
			stopProgressDialog();
			Toast.makeText(this, "网络已中断,请重新连接", 500).show();
		}
	}

	/**
	 * 开启动画
	 */
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(
					UserFragment_AppointmentActivity.this);
		}
		mProgressDialog.show();
	}

	/**
	 * 停止动画
	 */
	private void stopProgressDialog() {
		// Only a dialog that is showing is dismissed and released; a dialog that is not showing
		// keeps its instance for the next start.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onRefresh() {
		// After the two-second delay the request is sent again, and onLoad stops the refresh
		// indicator at once without waiting for the response. startProgressDialog is not called
		// here, so the handler's stop call finds nothing to close.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RequestAppointment();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Load more is disabled in init, so if this runs it only stops the indicators.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	public void onLoad(){
		// Both indicators are stopped so that whichever one is active gets reset.
		listView.stopLoadMore();
		listView.stopRefresh();
	}
}
