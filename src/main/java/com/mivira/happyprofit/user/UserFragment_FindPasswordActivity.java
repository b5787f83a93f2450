/*
 * Drives a forgot-password screen: typing a phone number swaps a disabled send button for an
 * active one, and pressing it checks the number with PhoneNumber, posts it to the server and shows
 * the code section. The server's result_content is kept in callback_code. The next button only
 * proceeds when the typed code equals it; it then posts the phone and twice-hashed password and
 * returns RESULT_OK when result_code is "0". A resend link starts an AgainCodeThread countdown
 * that reports each second through handler, which re-enables the link when the count reaches 0.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.PhoneNumber;
import com.mivira.happyprofit.tools.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 【【用户界面-->忘记密码】Activity】
 *
 */
public class UserFragment_FindPasswordActivity extends Activity implements OnClickListener{

	ImageView image_back;
	EditText et_phonenumber;
	Button btn_sendCode;
	Button btn_sendCode_on;
	RelativeLayout layout_content;
	TextView tv_showPhone;
	TextView tv_again;
	EditText et_code;
	Button btn_next;
	Button btn_next_on;
	EditText et_password;
	
	String str_phonenumber;
	String str_code;
	String str_password;
	
	/**
	 * Filled from the code request's response and compared with the typed code in onClick; it
	 * stays null until a response arrives, so no typed code can match before then.
	 */
	private String callback_code;

	/**
	 * Read from the password-update response; the posted runnable treats "0" as success and
	 * anything else as failure.
	 */
	private String result_code;
	
	/**
	 * Holds only the most recently started countdown; back and onDestroy end it through setEnd.
	 */
	private AgainCodeThread againCodeThread;
    LoadingProgressDialog mProgressDialog=null;

	private static final String TAG="UserFragment_FindPasswordActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_findpassword);
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		image_back=(ImageView) findViewById(R.id.userfragment_findpassword_back);
		image_back.setOnClickListener(this);
		et_phonenumber=(EditText) findViewById(R.id.userfragment_findpassword_phonenumber);
		et_phonenumber.addTextChangedListener(watcher_phone);
		btn_sendCode=(Button) findViewById(R.id.userfragment_findpassword_sendCode);
		btn_sendCode_on=(Button) findViewById(R.id.userfragment_findpassword_sendCode_on);
		btn_sendCode_on.setOnClickListener(this);
		layout_content=(RelativeLayout) findViewById(R.id.userfragment_findpassword_content);
		tv_showPhone=(TextView) findViewById(R.id.userfragment_findpassword_operation);
		tv_again=(TextView) findViewById(R.id.userfragment_findpassword_again);
		tv_again.setOnClickListener(this);
		et_code=(EditText) findViewById(R.id.userfragment_findpassword_code);
		btn_next=(Button) findViewById(R.id.userfragment_findpassword_next);
		btn_next_on=(Button) findViewById(R.id.userfragment_findpassword_next_on);
		btn_next_on.setOnClickListener(this);
		et_password=(EditText) findViewById(R.id.userfragment_findpassword_password);
		et_password.addTextChangedListener(watcher_password);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown so the thread stops sending ticks to handler once the screen is gone.
		if(againCodeThread!=null){
			againCodeThread.setEnd(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Read on every click, so the send, resend and update requests all use whatever the field
		// holds at that moment.
		str_phonenumber=et_phonenumber.getText().toString();
		switch (v.getId()) {
		case R.id.userfragment_findpassword_back:
			if(againCodeThread!=null){
				againCodeThread.setEnd(true);
			}
			finish();
			break;
		case R.id.userfragment_findpassword_sendCode_on:
			//判断手机号码是否合法
			if(PhoneNumber.isPhoneNumber(str_phonenumber)){
				//发送验证码
				requestFindPasswordCode();
				//显示电话号码和操作提示
				layout_content.setVisibility(View.VISIBLE);
				// Shown as soon as the request is sent, without waiting for the server's reply.
				tv_showPhone.setText("手机"+str_phonenumber+"，请按提示操作");
			}else{
				//Toast提示
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.userfragment_findpassword_again:
			//判断手机号码是否合法
			if(PhoneNumber.isPhoneNumber(str_phonenumber)){
				// The link stays disabled until handler receives a tick of 0. The first text and
				// gray color are set here because the thread's first tick only arrives after one
				// second.
				tv_again.setEnabled(false);
				tv_again.setText("重发验证码(60)秒");
				tv_again.setTextColor(getResources().getColor(R.color.gray_seven));
				//开启线程
				againCodeThread=new AgainCodeThread();
				againCodeThread.start();
				//发送验证码
				requestFindPasswordCode();
			}else{
				//Toast提示
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;	
		case R.id.userfragment_findpassword_next_on:
			str_code=et_code.getText().toString();
			str_password=et_password.getText().toString();
			if(str_code!=null&&str_password!=null){
				//判断验证码是否正确
				if(str_code.equals(callback_code)){
					// The dialog is dismissed by the runnables posted from requestFindPassword's
					// callbacks, on both success and failure.
					startProgressDialog();
					//发送密码设置
					requestFindPassword();
				}else{
					//Toast提示
					Toast.makeText(this, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 请求验证码(忘记密码时)
	 * 
	 */
	public void requestFindPasswordCode(){
		// The only parameter is "phone". JSON errors and failures are only printed, so
		// callback_code keeps its previous value, or null, when a request fails.
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", str_phonenumber);
		//判断网路连接是否良好
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/msg/pwd", params, new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						String str=response.body().string();
						try {
							JSONObject object=new JSONObject(str);
							String result=object.getString("result_content");
							// Assigned directly in the callback rather than through a handler, and
							// read later by onClick.
							callback_code=result;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						e.printStackTrace();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "网络连接已中断,请重新连接", 500).show();
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so runnables posted from the
	 * update callbacks run there and may touch views.
	 */
	Handler handler2=new Handler(Looper.myLooper()){
	};
	
	/**
	 * 
	 *请求更新密码
	 * 
	 */
	public void requestFindPassword(){
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", str_phonenumber);
		// The password is passed through StringHelper.MD5 twice before sending, so the plain text
		// is never put in the request.
		params.put("pwd",StringHelper.MD5(StringHelper.MD5(str_password)));
		//判断是否连接网络
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/setpwd", params, new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						String str=response.body().string();
						try {
							JSONObject object=new JSONObject(str);
							result_code=object.getString("result_code");
							// Dialog, toast and finish calls are posted instead of run inline,
							// because they act on views from inside the network callback.
							handler2.post(new Runnable() {
								@Override
								public void run() {
									if(result_code.equals("0")){
										stopProgressDialog();
										//重置密码成功、返回已设置密码的等陆界面给用户登陆
										Intent intent=new Intent(UserFragment_FindPasswordActivity.this, UserFragment_LoginActivity.class);
										// The caller receives RESULT_OK together with an intent
										// naming UserFragment_LoginActivity, and this screen
										// closes.
										setResult(RESULT_OK, intent);
										finish();
									}else{
										stopProgressDialog();
										Toast.makeText(UserFragment_FindPasswordActivity.this, "设置失败", 500).show();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						handler2.post(new Runnable() {
							@Override
							public void run() {
								stopProgressDialog();
								Toast.makeText(UserFragment_FindPasswordActivity.this, "设置失败", 500).show();
							}
						});
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "网络连接已中断,请重新连接", 500).show();
		}
	}
	
	
	/**
	 * 手机号码输入框监听器
	 * 输入框有内容时显示可点击的发送验证码按钮
	 * 输入框内容为空时显示不可点击的按钮,并隐藏内容
	 */
	TextWatcher watcher_phone=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			// Clearing the number also hides layout_content, so the code and password section
			// disappears until the number is sent again.
			if(text.length()==0){
				//显示不可点击的发送按钮
				btn_sendCode.setVisibility(View.VISIBLE);
				btn_sendCode.setFocusable(false);
				//隐藏可点击的发送按钮
				btn_sendCode_on.setVisibility(View.GONE);
				//隐藏内容
				layout_content.setVisibility(View.GONE);
			}else if(text.length()>0){
				//隐藏不可点击的按钮,显示可点击的发送按钮
				btn_sendCode.setVisibility(View.GONE);
				btn_sendCode_on.setVisibility(View.VISIBLE);
				btn_sendCode_on.setFocusable(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * 密码输入框监听器
	 * 输入框有内容时显示可点击的下一步按钮
	 * 输入框内容为空时显示不可点击的按钮
	 */
	TextWatcher  watcher_password=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			// Only the password length decides which next button shows; the code field has no
			// watcher, and an empty code is rejected later in onClick.
			if(text.length()==0){
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setFocusable(false);
				btn_next_on.setVisibility(View.GONE);
			}else if(text.length()>0){
				btn_next.setVisibility(View.GONE);
				btn_next_on.setVisibility(View.VISIBLE);
				btn_next_on.setFocusable(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Counts down from 60, sleeping one second per step and sending each remaining value as arg1.
	 * After 60 ticks it sends 0 and returns. If setEnd(true) stops the loop first, a final 0
	 * message still resets the link.
	 */
	private class AgainCodeThread extends Thread{
		private boolean isEnd=false;	
		public void setEnd(boolean flag){
			isEnd=flag;
		}
		
		private int current_second=60;
		@Override
		public void run() {
			while(!isEnd){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				current_second-=1;
				Message msg=new Message();
				msg.arg1=current_second;
				handler.sendMessage(msg);
				// Returning here skips the trailing message below, so a natural finish sends 0
				// only once.
				if(current_second==0){
					return;
				}
			}
			current_second=0;
			Message msg=new Message();
			msg.arg1=current_second;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * A tick of 0 restores the plain text, the orange color and the enabled state; any other
	 * value, e.g. 59, only updates the seconds shown.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==0){
				tv_again.setText("重发验证码");
				tv_again.setTextColor(getResources().getColor(R.color.orange_one));
				tv_again.setEnabled(true);
			}else{
				tv_again.setText("重发验证码("+msg.arg1+")秒");
			}
		};
	};
	
	private void startProgressDialog() {
		// An existing dialog is reused. stopProgressDialog sets the field to null, so the next
		// start creates a new one.
		if (mProgressDialog == null) {
		    mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
    }
    
    private void stopProgressDialog() {
		if (mProgressDialog != null) {
		    mProgressDialog.dismiss();
		    mProgressDialog = null;
		}
    }
}
