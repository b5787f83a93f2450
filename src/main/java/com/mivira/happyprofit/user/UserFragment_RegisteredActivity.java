/*
 * Registration screen. Typing a phone number swaps in the orange send button. Tapping it checks
 * the number with PhoneNumber.isPhoneNumber, posts it to the register endpoint and reveals the
 * code and password section. The response's result_content is kept in callback_code, and "next"
 * compares the typed code against it before starting UserFragment_BasicInformationActivity with
 * the phone number and password. The resend link starts an AgainCodeThread countdown, which posts
 * the remaining seconds through handler to relabel the link. Back and onDestroy tell that thread
 * to end.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.PhoneNumber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class UserFragment_RegisteredActivity extends Activity implements View.OnClickListener{
	private static final String TAG="UserFragment_RegisteredActivity";
	ImageView image_back;  //返回
	EditText et_phonenumber;  //手机号码输入
	Button btn_sendCode;  //灰色发送验证码按钮
	Button btn_sendCode_on;  //橙色发送验证码按钮
	RelativeLayout layout_content;  //接下来操作布局
	TextView tv_showPhone; //显示确认手机号码
	TextView tv_again;  //重发验证码
	EditText et_code;  //验证码
	Button btn_next; //灰色下一步按钮
	Button btn_next_on; //橙色下一步按钮
	EditText et_password; //密码
	/**
	 * Null until the resend link is first tapped, which is why back and onDestroy check it before
	 * calling setEnd.
	 */
	private AgainCodeThread againCodeThread;  //重发验证码倒计时，每隔1s更新
	/**
	 * Written in the network callback, so it stays null until a response arrives. Until then,
	 * equals in the next branch returns false and the mismatch toast is shown.
	 */
	private String callback_code;   //回调接口回调数据，验证码
	String str_phonenumber;
	String str_code;
	String str_password;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_registered);
		init();
	}
	/**
	 * 初始化各控件
	 */
	public void init(){
		image_back=(ImageView) findViewById(R.id.userfragment_registered_back);
		image_back.setOnClickListener(this);
		et_phonenumber=(EditText) findViewById(R.id.userfragment_registered_phonenumber);
		et_phonenumber.addTextChangedListener(watcher_phone);
		btn_sendCode=(Button) findViewById(R.id.userfragment_registered_sendCode);
		btn_sendCode_on=(Button) findViewById(R.id.userfragment_registered_sendCode_on);
		btn_sendCode_on.setOnClickListener(this);
		layout_content=(RelativeLayout) findViewById(R.id.userfragment_registered_content);
		tv_showPhone=(TextView) findViewById(R.id.userfragment_registered_operation);
		tv_again=(TextView) findViewById(R.id.userfragment_registered_again);
		tv_again.setOnClickListener(this);
		et_code=(EditText) findViewById(R.id.userfragment_registered_code);
		btn_next=(Button) findViewById(R.id.userfragment_registered_next);
		btn_next_on=(Button) findViewById(R.id.userfragment_registered_next_on);
		btn_next_on.setOnClickListener(this);
		et_password=(EditText) findViewById(R.id.userfragment_registered_password);
		et_password.addTextChangedListener(watcher_password);
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//结束重发验证码倒计时线程
		if(againCodeThread!=null){
			againCodeThread.setEnd(true);
		}
	}

	@Override
	public void onClick(View v){
		// Read on every click, so the send, resend and next branches all use the number as
		// currently typed.
		str_phonenumber=et_phonenumber.getText().toString();
		switch(v.getId()){
			case R.id.userfragment_registered_back: 
				//结束重发验证码倒计时线程
				if(againCodeThread!=null){
					againCodeThread.setEnd(true);
				}
				finish();
				break;
			case R.id.userfragment_registered_sendCode_on:
				//判断手机号码是否正确，正确则发送验证码请求，否则提示错误
				if(PhoneNumber.isPhoneNumber(str_phonenumber)){
					requestRegisteredCode();
					// Shown right after the asynchronous request is started, without waiting for
					// its result.
					layout_content.setVisibility(View.VISIBLE);
	    			tv_showPhone.setText("手机"+str_phonenumber+"，请按提示操作");
				}else{
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
    			break;
			case R.id.userfragment_registered_again:
				//判断手机号码是否正确，正确则开始倒计时并重新发送验证码请求，否则提示错误
				if(PhoneNumber.isPhoneNumber(str_phonenumber)){
					//设置为灰色点击不可用
					tv_again.setEnabled(false);
					// Starts the label at 60 to match AgainCodeThread's initial current_second;
					// the thread's first message after one second shows 59.
					tv_again.setText("重发验证码" + "(" + 60 + ")" + "秒");
					tv_again.setTextColor(getResources().getColor(R.color.gray_seven));
					// A fresh thread per resend; the link stays disabled until the handler
					// receives 0, so a second countdown cannot be started meanwhile.
					againCodeThread=new AgainCodeThread();
					againCodeThread.start();
					requestRegisteredCode();
				}else{
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.userfragment_registered_next_on:
				str_code=et_code.getText().toString();
				str_password=et_password.getText().toString();
				if(str_code!=null&&str_password!=null){
					// Exact string match against the server's result_content. An empty code field
					// never matches a non-empty stored value.
					if(str_code.equals(callback_code)){
						Intent intent=new Intent(UserFragment_RegisteredActivity.this,UserFragment_BasicInformationActivity.class);
						// The phone number and password travel to the next screen under the keys
						// "phonenumber" and "password".
						intent.putExtra("phonenumber", str_phonenumber);
						intent.putExtra("password", str_password);
						startActivity(intent);
					}else{
						Toast.makeText(this, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
	/**
	 * 手机号码监听事件
	 */
	TextWatcher watcher_phone = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the number hides the code and password section again, so the user must
			// press send to bring it back.
			if(s.length()==0){
				btn_sendCode.setVisibility(View.VISIBLE);
				btn_sendCode.setFocusable(false);
				btn_sendCode_on.setVisibility(View.GONE);
				layout_content.setVisibility(View.GONE);
			}else if(s.length()>0){
				btn_sendCode.setVisibility(View.GONE);
				btn_sendCode_on.setVisibility(View.VISIBLE);
				btn_sendCode_on.setFocusable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * 密码监听事件
	 */
	TextWatcher watcher_password = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the password's length decides whether the orange next button shows; the code
			// field is checked in onClick instead.
			if(s.length()==0){
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setFocusable(false);
				btn_next_on.setVisibility(View.GONE);
			}else if(s.length()>0){
				btn_next.setVisibility(View.GONE);
				btn_next_on.setVisibility(View.VISIBLE);
				btn_next_on.setFocusable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * 重发验证码倒计时，每隔1s通知更新剩余秒数
	 *
	 */
	private class AgainCodeThread extends Thread {
		/**
		 * Set from the UI thread through setEnd and polled by run before each one-second sleep.
		 */
		private boolean isEnd = false;
		private int current_second = 60;

		public void setEnd(boolean isEnd) {
			this.isEnd = isEnd;
		}

		@Override
		public void run(){
			// Example: without setEnd, the loop sleeps, decrements and posts 59, 58, … until it
			// posts 0 after sixty ticks and exits. If setEnd(true) is seen first, it posts 0 at
			// once and exits.
			while (true) {
				if (isEnd) {
					current_second = 0;
					Message msg = new Message();
					msg.arg1 = current_second;
					handler.sendMessage(msg);
					break;
				} else {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					current_second--;
					Message msg = new Message();
					msg.arg1 = current_second;
					handler.sendMessage(msg);
					if (current_second == 0) {
						break;
					}
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero means the countdown is over, whether it ran out or was ended, and the link is
			// restored to orange and clickable.
			if (msg.arg1 == 0) {
				//设置为橙色点击可用
				tv_again.setText("重发验证码");
				tv_again.setTextColor(getResources().getColor(R.color.orange_one));
				tv_again.setEnabled(true);
			} else {
				tv_again.setText("重发验证码" + "(" + msg.arg1 + ")" + "秒");
			}
		}
	};
	
	/**
	 * 注册手机请求，接收验证码
	 */
	public void requestRegisteredCode(){
		Map<String,String> params=new HashMap<String,String>();
		params.put("phone", str_phonenumber);
		// When offline, no request is sent and callback_code keeps whatever value it already had.
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.api-host.example/app/api/msg/register",params,new Callback(){
					@Override
					public void onFailure(Request request, IOException e){
						e.printStackTrace();
					}
					@Override
					public void onResponse(Response response) throws IOException{
						JSONObject object;
						try {
							object= new JSONObject(response.body().string());
							// A JSON error skips this assignment, leaving the previous code in
							// place.
							callback_code=object.getString("result_content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "网络连接已中断,请重新连接", 500).show();
		}
	}
}
