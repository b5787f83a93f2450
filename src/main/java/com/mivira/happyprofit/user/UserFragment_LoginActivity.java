/*
 * Signs a user in by phone number and password, caches the returned profile and bank cards, and
 * opens the main screen. A login click is validated, then requestLogin sends the username with a
 * twice-MD5-hashed password and a signature. The response is parsed on the callback thread: the
 * profile goes to shared preferences and the cards go to the application object. A message then
 * hands the result code to the main-thread handler, which navigates on success or shows a toast.
 * While alive, the screen also registers its handler with SendHander, listens for "weixin_login"
 * broadcasts, and offers register, password recovery and WeChat authorization, releasing the
 * handler and the receiver in onDestroy.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.model.UserInfo;
import com.mivira.happyprofit.sqlite.DataBaseOperate;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.PhoneNumber;
import com.mivira.happyprofit.tools.SendHander;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.tools.SignUtil;
import com.mivira.happyprofit.tools.StringHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class UserFragment_LoginActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "UserFragment_LoginActivity";
	private final static int LOGIN_MESSAGE = 0;
	EditText et_phonenumber,et_password;
	String str_phonenumber,str_password;
	ImageView image_visible;
	/**
	 * True means the password is masked; each tap on the eye icon flips it along with the
	 * transformation method and icon.
	 */
	boolean isVisible = true;
	Button btn_registered,btn_login;
	TextView tv_findPassword,tv_wechat,tv_sina,tv_qq;
	UserInfo userInfo;
	DataBaseOperate operate;
	LoadingProgressDialog mProgressDialog = null;
	public static String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private IWXAPI api;
	/**
	 * Cards parsed from a successful login response, created lazily on the first response.
	 */
	private List<UserBankCard> mUserBankCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_login);
		// Publishes this screen's handler through the SendHander singleton; onDestroy sets it back
		// to null so the singleton stops holding the finished activity.
		SendHander.getInstance().setHandler(handler);
		 // 监听微信状态 
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin_login");
        // The receiver reads a "status" extra from "weixin_login" broadcasts; unregisterReceiver
        // in onDestroy balances this registration.
        registerReceiver(receiver, intentFilter);
		init();
		operate = new DataBaseOperate(this);
		userInfo = new UserInfo();
		// A true "bool" extra clears the fields that init just pre-filled from preferences, so
		// this must run after init.
		boolean isReset = getIntent().getBooleanExtra("bool", false);
		if(isReset){
			et_phonenumber.setText("");
			et_password.setText("");
		}
	}
	public void init(){
		et_phonenumber = (EditText) findViewById(R.id.userfragment_login_phonenumber);
		et_password = (EditText) findViewById(R.id.userfragment_login_password);
		et_phonenumber.setText(SharedPreferencesUtil.getString(this, "phone"));
		et_password.setText(SharedPreferencesUtil.getString(this, "password"));
		image_visible = (ImageView) findViewById(R.id.userfragment_login_visible);
		image_visible.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.userfragment_login_login);
		btn_login.setOnClickListener(this);
		btn_registered = (Button) findViewById(R.id.userfragment_login_registered);
		btn_registered.setOnClickListener(this);
		tv_findPassword = (TextView) findViewById(R.id.userfragment_login_forgotpassword);
		tv_findPassword.setOnClickListener(this);
		
		tv_wechat = (TextView) findViewById(R.id.userfragment_login_wechat);
		tv_wechat.setOnClickListener(this);
		// api has to exist before any click, since the WeChat branch of onClick calls
		// api.isWXAppInstalled without a null check.
		Wechat();
		tv_sina = (TextView) findViewById(R.id.userfragment_login_sina);
		tv_sina.setOnClickListener(this);
		tv_qq = (TextView) findViewById(R.id.userfragment_login_qq);
		tv_qq.setOnClickListener(this);
	}
	public void Wechat(){
		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		SendHander.getInstance().setHandler(null);
		
	}
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, whichever view was tapped; requestLogin uses these
		// copies rather than the EditTexts.
		str_phonenumber = et_phonenumber.getText().toString();
		str_password = et_password.getText().toString();
		switch (v.getId()) {
		case R.id.userfragment_login_visible:
			if(isVisible == true){
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				image_visible.setBackgroundResource(R.drawable.mima_see);
				isVisible = false;
			}else{
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				image_visible.setBackgroundResource(R.drawable.mima_pass);
				isVisible = true;
			}
			break;
		case R.id.userfragment_login_login:
			// The request is sent only for a number accepted by PhoneNumber.isPhoneNumber and a
			// non-empty password; otherwise only a toast appears.
			if(PhoneNumber.isPhoneNumber(str_phonenumber)&&str_password.length()>0){
				startProgressDialog();
				requestLogin();
			}else{
				Toast.makeText(this, "请正确输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.userfragment_login_registered:
			Intent intent = new Intent(this, UserFragment_RegisteredActivity.class);
			startActivity(intent);
			break;
		case R.id.userfragment_login_forgotpassword:
			Intent i = new Intent(this, UserFragment_FindPasswordActivity.class);
			// onActivityResult looks only at resultCode, so RESULT_OK from this screen triggers
			// the "password set" toast.
			startActivityForResult(i, 0);
			break;
		case R.id.userfragment_login_wechat:
			// Stops here with a toast when the WeChat client is not installed, so no request is
			// built.
			if(!api.isWXAppInstalled()){
				Toast.makeText(UserFragment_LoginActivity.this, "您还没安装微信客户端", Toast.LENGTH_SHORT).show();
				break;
			 }
			 //构造一个Req
	        SendAuth.Req req = new SendAuth.Req();
	        req.scope = "snsapi_userinfo";
	        req.state = "wechat_sdk_demo_test";
	        //向微信发送请求
	        api.sendReq(req);
			break;

		default:
			break;
		}
	}
	public void requestLogin(){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", str_phonenumber);
		// The password is hashed twice, as StringHelper.MD5 of StringHelper.MD5 of the typed text.
		// Sign runs after both fields are put, so it sees the complete map.
		params.put("password", StringHelper.MD5(StringHelper.MD5(str_password)));
		SignUtil.Sign(params);
		
		if(IsNetworkAvailableUtil.isNetworkAvailable(this)){
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/login", params, new Callback() {
				
				@Override
				public void onResponse(Response response) throws IOException {
					if(mUserBankCard == null){
						mUserBankCard = new ArrayList<>();
					}
					try {
						JSONObject object = new JSONObject(response.body().string());
						Log.e(TAG, "login response received");
						String result_code = object.getString("result_code");
						if(result_code.equals("0")){
							JSONObject result_content = object.getJSONObject("result_content");
							UserInfo user = JsonUtil.getUser(result_content, UserFragment_LoginActivity.this);
							// getJSONArray throws JSONException when the key is missing, so even
							// with code "0" the catch then sends -1 and the user sees the failure
							// toast.
							JSONArray dataArray = result_content.getJSONArray("bankCardEntities");
							for (int i = 0; i < dataArray.length(); i++) {
								// Each entry must be an object holding "id", "cardType" and
								// "cardCode"; a missing key throws into the same catch.
								JSONObject obj = (JSONObject) dataArray.opt(i);
								
								UserBankCard bankCard = new UserBankCard(UserFragment_LoginActivity.this);
								
								bankCard.setCard_id(obj.getInt("id"));//卡ID
								bankCard.setCardType(obj.getString("cardType"));//卡类型
								bankCard.setCardCode(obj.getString("cardCode"));//卡号
								mUserBankCard.add(bankCard);
							}
							MyApplication myApplication = (MyApplication) getApplicationContext();
							// Storing the cards on the application object keeps them after this
							// activity finishes.
							myApplication.setData(mUserBankCard);
							
							// The profile is saved only when JsonUtil.getUser returns non-null,
							// but code "0" still leads to the main screen either way.
							if(user != null){
								SharedPreferencesUtil.setString(UserFragment_LoginActivity.this, "nickname", user.getUser_name());
								SharedPreferencesUtil.setString(UserFragment_LoginActivity.this, "headimg", user.getUser_head());
								SharedPreferencesUtil.setString(UserFragment_LoginActivity.this, "userinfo", user.getUser_identity());
								SharedPreferencesUtil.setString(UserFragment_LoginActivity.this, "phone", user.getUser_phonenumber());
								SharedPreferencesUtil.setString(UserFragment_LoginActivity.this, "logintoken", user.getUser_token());
								SharedPreferencesUtil.setBoolean(UserFragment_LoginActivity.this, "isAuthentication", user.isUser_isAuthentication());
								SharedPreferencesUtil.setBoolean(UserFragment_LoginActivity.this, "existpaypwd", user.isUser_existPayPwd());
								SharedPreferencesUtil.setInt(UserFragment_LoginActivity.this, "id", user.getUser_id());
								SharedPreferencesUtil.setInt(UserFragment_LoginActivity.this, "balance", user.getUser_balance());
								SharedPreferencesUtil.setInt(UserFragment_LoginActivity.this, "followcount", user.getUser_followCount());
								SharedPreferencesUtil.setInt(UserFragment_LoginActivity.this, "fanscount", user.getUser_fansCount());
								SharedPreferencesUtil.setInt(UserFragment_LoginActivity.this, "strategycount", user.getUser_strategyCount());
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = LOGIN_MESSAGE;
						// The code is passed as a number. For example, "0" gives arg1 0 and opens
						// MainActivity, while "3" gives 3 and shows the failure toast.
						msg.arg1 = Integer.parseInt(result_code);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace(); 
						// -1 marks a parse failure; the handler treats any non-zero value as
						// failed login.
						handler.sendMessage(handler.obtainMessage(LOGIN_MESSAGE, -1, 0));
									}
					
				}
				
				@Override
				public void onFailure(Request request, IOException e) {
					Log.e(TAG, request.toString());
					// A network failure only logs and dismisses the dialog. No message is sent, so
					// no toast appears.
					stopProgressDialog();
				}
			});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// With no network, no request is made and the dialog opened in onClick is closed here.
			stopProgressDialog();
			Toast.makeText(this, "您的网络已断开,请重新连接", 500).show();
		}
		
		
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_MESSAGE:
				if(msg.arg1 == 0){
					stopProgressDialog();
					Intent intent = new Intent(UserFragment_LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing after starting MainActivity takes the login screen off the back
					// stack.
					finish();
				}else{
					stopProgressDialog();
					Toast.makeText(UserFragment_LoginActivity.this, "登录失败", 500).show();
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Toast.makeText(this, "成功设置密码", 500).show();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	private void stopProgressDialog() {
		// Unlike a dismiss guarded by isShowing, this dismisses whenever a dialog exists and
		// always clears the reference.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	// 微信通知
    private BroadcastReceiver receiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent)  
        {  
            // A "success" status does nothing here, "fail" shows a toast, and any other value is
            // ignored.
            String type = intent.getStringExtra("status");
            if(type.equals("success")){
            }else if(type.equals("fail")){
            	Toast.makeText(UserFragment_LoginActivity.this, "失败", Toast.LENGTH_LONG).show();
            }
        }  
          
    };
}
