/*
 * "My strategies" list screen. init shows a loading dialog and posts the user id and logintoken
 * from SharedPreferences to the mytheme endpoint. The network callback parses the reply off the
 * main thread, fills m_StrategyInfo_list through JsonUtil.getStrategyInfos and sends
 * USERSTRATEGY_MESSAGE to handler, with a toast string in obj on failure. On the main thread,
 * handler either shows that toast or builds a StrategyFileInfo adapter for the GeelyListView, and
 * then dismisses the dialog. Pull-to-refresh repeats the request after a 2 s delay on handler2,
 * and onDestroy clears handler2 and the dialog.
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
 * 我的策略页面
 */
public class UserFragment_StrategyActivity extends Activity implements View.OnClickListener,GeelyListView.IXListViewListener{
	private static final String TAG="UserFragment_StrategyActivity";
	/**
	 * The only message type handler processes: obj null means the list was parsed, and a non-null
	 * String is a failure text to toast.
	 */
	private final static int USERSTRATEGY_MESSAGE=0x111;
	ImageView image_back;  //返回
	GeelyListView listview;  //列表
	List<StrategyInfo> m_StrategyInfo_list;   //策略数据
	LoadingProgressDialog mProgressDialog = null;  //进度条
	String result_code;  //请求结果
	StrategyFileInfo strategyFileInfo;  //设置适配器
	/**
	 * Both flags are passed to setGeelyListViewAdapter; onResume resets them to true and false
	 * before any later response is shown.
	 */
	boolean isSpinner = true;
	boolean isCollection = false;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_strategy);
		init();
	}
	/**
	 * 初始化各控件
	 */
	public void init(){
		image_back=(ImageView) findViewById(R.id.userfragment_strategy_back);
		image_back.setOnClickListener(this);
		listview=(GeelyListView) findViewById(R.id.userfragment_strategy_lv);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		// The dialog opens before the request and is closed either in handler or in the offline
		// branch of RequestUserStrategy.
		startProgressDialog();
		RequestUserStrategy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		isSpinner = true;
		isCollection = false;
	}
	
	@Override
	protected void onDestroy(){
		// Drops pending delayed refresh or load-more runnables so they cannot call
		// RequestUserStrategy or onLoad after destruction.
		handler2.removeCallbacksAndMessages(null);
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.userfragment_strategy_back: //退出
				finish();
				break;
		}
	}
	public void RequestUserStrategy(){
		Map<String,String> params=new HashMap<String,String>();
		// The id is stored as an int and sent as its decimal string, together with the stored
		// logintoken.
		params.put("user", String.valueOf(SharedPreferencesUtil.getInt(this,"id")));
		params.put("logintoken",SharedPreferencesUtil.getString(this, "logintoken"));
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/mytheme",params,new Callback(){
					@Override
					public void onFailure(Request request, IOException e){
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(USERSTRATEGY_MESSAGE, "请重新加载"));
					}
					@Override
					public void onResponse(Response response) throws IOException{
						// Created only when still null; on success it is replaced by the list
						// JsonUtil returns.
						if(m_StrategyInfo_list==null){
							m_StrategyInfo_list=new ArrayList<StrategyInfo>();
						}
						JSONObject object;
						try {
							object= new JSONObject(response.body().string());
							result_code=object.getString("result_code");
							// A result_code of "0" means success; any other code, or a JSON error,
							// sends the "请重新加载" failure message instead.
							if(result_code.equals("0")){
								JSONArray array =object.getJSONArray("result_content");
								Log.e(TAG, ""+array);
								m_StrategyInfo_list=JsonUtil.getStrategyInfos(array,UserFragment_StrategyActivity.this);
								Message message=handler.obtainMessage();
								message.what=USERSTRATEGY_MESSAGE;
								handler.sendMessage(message);
							}else{
								handler.sendMessage(handler.obtainMessage(USERSTRATEGY_MESSAGE, "请重新加载"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(USERSTRATEGY_MESSAGE, "请重新加载"));
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			stopProgressDialog();
			Toast.makeText(this, "网络已断开,请重新连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message message){
			super.handleMessage(message);
			switch(message.what){
			case USERSTRATEGY_MESSAGE:
				// obj is tested first, so a failure message never rebuilds the adapter even when
				// an earlier list exists.
				if(message.obj!=null){
					Toast.makeText(UserFragment_StrategyActivity.this, (String) message.obj, 500).show();
				}else if(m_StrategyInfo_list!=null){
					// Every successful response builds a new adapter from the current list rather
					// than updating the old one.
					strategyFileInfo=new StrategyFileInfo(UserFragment_StrategyActivity.this, m_StrategyInfo_list);
					strategyFileInfo.refresh(m_StrategyInfo_list);
					listview.setGeelyListViewAdapter(strategyFileInfo,isSpinner,isCollection);
				}else{
					Log.e(TAG, "当前网络出现异常,请重新加载");
				}
				// Runs on every outcome. After a refresh the dialog is already null, so this does
				// nothing.
				stopProgressDialog();
				break;
			}
		}
	};
	
	Handler handler2=new Handler(){
	};
	
	/*********
	 * 显示进度条
	 */
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	/*********
	 * 结束进度条显示
	 */
	private void stopProgressDialog() {
		// Nulled after dismissing, so the next startProgressDialog creates a new dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}


	@Override
	public void onRefresh(){
		// After 2000 ms, the request is started and onLoad runs immediately after. The refresh
		// indicator therefore stops before the asynchronous response arrives.
		handler2.postDelayed(new Runnable(){
			@Override
			public void run(){
				RequestUserStrategy();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore(){
		handler2.postDelayed(new Runnable(){
			@Override
			public void run(){
				// Load-more fetches nothing; after 2000 ms it only stops the indicators.
				onLoad();
			}
		}, 2000);
	}
	/**
	 * Stops both the load-more and refresh indicators, whichever one started.
	 */
	public void onLoad(){
		listview.stopLoadMore();
		listview.stopRefresh();
	}
}
