/*
 * Shows the logged-in user's followed items in a pull-to-refresh list. Loading posts the stored
 * logintoken and user id, and the response callback parses result_content with JsonUtil into
 * mUserFocusInfo_list. The callback then sends FOCUS_MESSAGE to handler, which builds a
 * FocusFileInfo adapter and dismisses the loading dialog. A failure sends the same what with an
 * error string as obj, which is shown as a toast instead.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.UserFocusInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.FocusFileInfo;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.GeelyListView.IXListViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 【用户界面-->我的关注Activity】
 *
 */
public class UserFragment_FocusActivity extends Activity implements OnClickListener,
                                              IXListViewListener {

	ImageView image_back;
	GeelyListView listview;
	/**
	 * Passed to setGeelyListViewAdapter along with isCollection; the shown code only ever sets
	 * both to false, in declarations and on each resume.
	 */
	boolean isSpinner=false;
	boolean isCollection=false;
	/**
	 * Null until the first response; each successful parse replaces it wholesale.
	 */
	private List<UserFocusInfo> mUserFocusInfo_list;
	
	private static final int FOCUS_MESSAGE=0x0000; 
	
    LoadingProgressDialog mProgressDialog=null;
	
	private static final String TAG="UserFragment_FocusActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_focus);
		
		init();
	}
	
	public void init(){
		image_back=(ImageView) findViewById(R.id.userfragment_focus_back);
		image_back.setOnClickListener(this);
		listview=(GeelyListView) findViewById(R.id.userfragment_focus_lv);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		// Load-more stays off, matching the empty onLoadMore.
		listview.setPullLoadEnable(false);
		
		startProgressDialog();
		//联网获取关注的信息接口
		RequestGetCarefor();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isSpinner=false;
		isCollection=false;
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending FOCUS_MESSAGEs and any delayed refresh runnable, so none of them touch the
		// list or dialog after destruction.
		handler.removeCallbacksAndMessages(null);
		stopProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_focus_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	FocusFileInfo focusFileInfo;
	
	/**
	 * 
	 * 联网获取关注的信息接口
	 * 
	 */
	public void RequestGetCarefor(){
		Map<String, String> params=new HashMap<String, String>();
		// The user id is stored as an int and sent as its decimal string.
		params.put("logintoken",SharedPreferencesUtil.getString(this,"logintoken"));
		params.put("user", String.valueOf(SharedPreferencesUtil.getInt(this,"id")));
		//判断有没有网络连接
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/getcarefor", params,new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						// Created before parsing, so even a non-"0" result or a JSON error leaves
						// a non-null list, and handler still builds an adapter, possibly empty or
						// holding the previous results.
						if(mUserFocusInfo_list==null)
						mUserFocusInfo_list=new ArrayList<UserFocusInfo>();
						String str=response.body().string();
						try {
							JSONObject object=new JSONObject(str);
							String result_code=object.getString("result_code");
							
							if(result_code.equals("0")){
								JSONArray jsonarray_focus=object.getJSONArray("result_content");
								//解析Json数据
								mUserFocusInfo_list=JsonUtil.getUserFocusInfo(jsonarray_focus, UserFragment_FocusActivity.this);
							}else{
								stopProgressDialog();
								Log.e(TAG, "result_code != 0,参数错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent on every response path, including errors, so the dialog is always
						// dismissed once a response arrives.
						Message msg=handler.obtainMessage();
						msg.what=FOCUS_MESSAGE;
						handler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendMessage(handler.obtainMessage(FOCUS_MESSAGE, "网络已中断，请重新连接"));
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			stopProgressDialog();
			Toast.makeText(this, "网络已中断，请重新连接", 500).show();
		}
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case FOCUS_MESSAGE:
				// obj is non-null only for the failure message; successful responses send no obj.
				if(msg.obj!=null){
					Toast.makeText(UserFragment_FocusActivity.this, (String) msg.obj, 500).show();
				}else if(mUserFocusInfo_list!=null){
					// A fresh adapter is built for every message rather than updating the existing
					// one.
					focusFileInfo=new FocusFileInfo(UserFragment_FocusActivity.this,mUserFocusInfo_list);
					focusFileInfo.refresh(mUserFocusInfo_list);
					listview.setGeelyListViewAdapter(focusFileInfo, isSpinner, isCollection);
				}else{
					Log.e(TAG, "还没有关注了");
				}
				stopProgressDialog();
				break;
			}
		};
	};
	
	private void startProgressDialog() {
		if (mProgressDialog == null) {
		    mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
    }
    
    private void stopProgressDialog() {
		// A dialog that exists but is not showing is kept and reused by the next
		// startProgressDialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		    mProgressDialog.dismiss();
		    mProgressDialog = null;
		}
    }

	@Override
	public void onRefresh() {
		// After 2000 ms the request is resent, and onLoad stops the refresh indicator right away
		// instead of waiting for the response.
		handler.postDelayed(new Runnable() {
				
			@Override
			public void run() {
				//下拉刷新
				RequestGetCarefor();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		
	}

	public void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
}
