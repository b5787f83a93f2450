/*
 * Receives the WeChat SDK's responses and turns a successful login authorization into a server
 * login. onCreate and onNewIntent hand the launching intent to the SDK, which calls back onResp. A
 * login result stores the returned token as code and calls RequestWxLogin, which posts it to the
 * server. Depending on the server's result_code, it either saves the user's profile and bank cards
 * and opens MainActivity, or opens WxRegisteredActivity with the WeChat profile. Outcomes reach
 * other components as "weixin_login" broadcasts with a status extra, and the activity finishes
 * after every response.
 */
package com.mivira.happyprofit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.model.UserInfo;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.tools.WxAccessToken;
import com.mivira.happyprofit.tools.WxAccessTokenResp;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,WxAccessTokenResp{
	private static final String TAG = "WXEntryActivity";
	/**
	 * Created in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI api;
	/**
	 * code holds the token from the last login response; head, name and openid carry the new-user
	 * profile to registration.
	 */
	private String code,head,name,openid;
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
	/**
	 * Created on the first server response and only appended to, so a second response in the same
	 * instance adds to the cards already collected.
	 */
	private List<UserBankCard> mUserBankCard;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
					
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // Dispatches the launching intent to onReq or onResp of this handler.
        api.handleIntent(getIntent(), this);
	}
		
	@Override  
    protected void onNewIntent(Intent intent) {  
	super.onNewIntent(intent);  
		// setIntent keeps getIntent in step with the latest delivery before the SDK handles it.
		setIntent(intent);  
		api.handleIntent(intent,this);
	}
		
	@Override  
	public void onReq(BaseReq baseReq) {  
	      
	}
		
	@Override  
	public void onResp(BaseResp baseResp) {  
		// Only ERR_OK leads to a server login; a user cancel sends a fail broadcast, and every
		// other outcome goes straight on to finish.
		switch (baseResp.errCode) {  
		    case BaseResp.ErrCode.ERR_OK:  
		    switch (baseResp.getType()) {  
		                
		    case RETURN_MSG_TYPE_LOGIN:  
		        //拿到微信返回的code，提交服务器登录
		        String code = ((SendAuth.Resp) baseResp).token;  

		        // RequestWxLogin reads code from this field, so the assignment must come before
		        // the call.
		        this.code=code;
		        // The request is asynchronous, so the activity finishes at once and the callback
		        // runs later with this instance as its context.
		        RequestWxLogin();
		        
		        WXEntryActivity.this.finish();
		        return;  
		    case RETURN_MSG_TYPE_SHARE:  
		    	WXEntryActivity.this.finish();
		        return;  
		    }  
		        // An ERR_OK response of any other type breaks out here and still reaches finish
		        // below.
		        break;  
		    case BaseResp.ErrCode.ERR_AUTH_DENIED:  
		        //无 错误提示
		        break;  
		    case BaseResp.ErrCode.ERR_USER_CANCEL: {
		        //用户取消
		        Intent intent = new Intent();
		        intent.putExtra("status", "fail");
		        intent.setAction("weixin_login");
		        sendBroadcast(intent);
		        break;  
		    }
		    case BaseResp.ErrCode.ERR_UNSUPPORT:
		        //无错误提示
		        break;                                  
		}  
		
		WXEntryActivity.this.finish();
	}  
		
	@Override
	public void onFailed(int statuscode) {
	}

	
	/**
	 * Sends the token to listeners of the same action used for failures, told apart by the status
	 * extra.
	 */
	@Override
	public void onSuccess(WxAccessToken retObj) {  
		Intent intent = new Intent();
		intent.putExtra("status", "successs");
		intent.putExtra("wxToken", retObj);
        intent.setAction("weixin_login");
        sendBroadcast(intent);
	}
	

	public void RequestWxLogin(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		
		// Without a connection nothing is sent and no broadcast is made; only a toast is shown.
		if (IsNetworkAvailableUtil.isNetworkAvailable(WXEntryActivity.this)) {
			try {
				NetworkHelper.PostParam("https://www.sample-host.example/app/api/wx/login", params, new Callback() {
							
					@Override
					public void onFailure(Request request, IOException e) {
						// A network failure is reported the same way as a cancelled authorization.
						sendBroadcast(new Intent("weixin_login").putExtra("status", "fail"));
					}
							
					@Override
					public void onResponse(Response response) throws IOException {
						if (mUserBankCard==null){
							mUserBankCard=new ArrayList<UserBankCard>(); 
						}
						try {
							JSONObject object = new JSONObject(response.body().string());
							String result_code = object.getString("result_code");  
							// Both result codes need result_content to be an object; otherwise
							// JSONException leads to a fail broadcast.
							JSONObject result_content = object.getJSONObject("result_content");
							
							// "0" means the server knows this account and "1" a new WeChat user;
							// any other code starts no activity and sends no broadcast.
							if(result_code.equals("0")){   //老用户登陆
								UserInfo userInfo = JsonUtil.getUser(result_content, WXEntryActivity.this);  
								
								// Each card entry needs id, cardType and cardCode; a missing key
								// throws JSONException, which sends a fail broadcast.
								JSONArray bankJsonArray=result_content.getJSONArray("bankCardEntities");
								for (int i = 0; i < bankJsonArray.length(); i++) {
									JSONObject resultContent = (JSONObject) bankJsonArray.opt(i);
									UserBankCard cardInfo=new UserBankCard(WXEntryActivity.this);
									cardInfo.setCard_id(resultContent.getInt("id"));
									cardInfo.setCardType(resultContent.getString("cardType"));
									cardInfo.setCardCode(resultContent.getString("cardCode"));
									mUserBankCard.add(cardInfo);
								}
								MyApplication application = (MyApplication) getApplicationContext();
								// The card list is shared app-wide through the application object
								// before the profile is saved.
								application.setData(mUserBankCard);
								// A null user still goes on to MainActivity, but no profile values
								// are written.
								if(userInfo != null){								
									SharedPreferencesUtil.setString(WXEntryActivity.this, "nickname", userInfo.getUser_name());
					    			SharedPreferencesUtil.setString(WXEntryActivity.this, "headimg", userInfo.getUser_head());
					    			 
					    			SharedPreferencesUtil.setString(WXEntryActivity.this, "userinfo", userInfo.getUser_identity());
					    			SharedPreferencesUtil.setString(WXEntryActivity.this, "phone", userInfo.getUser_phonenumber());
					    			SharedPreferencesUtil.setString(WXEntryActivity.this, "logintoken", userInfo.getUser_token());
					    			
					    			SharedPreferencesUtil.setBoolean(WXEntryActivity.this, "isAuthentication", userInfo.isUser_isAuthentication());
					    			SharedPreferencesUtil.setBoolean(WXEntryActivity.this, "existpaypwd", userInfo.isUser_existPayPwd()); 
					    			
					    			SharedPreferencesUtil.setInt(WXEntryActivity.this, "id", userInfo.getUser_id());
					    			SharedPreferencesUtil.setInt(WXEntryActivity.this, "balance", userInfo.getUser_balance());
					    			SharedPreferencesUtil.setInt(WXEntryActivity.this, "followcount", userInfo.getUser_followCount());
					    			SharedPreferencesUtil.setInt(WXEntryActivity.this, "fanscount", userInfo.getUser_fansCount());
					    			SharedPreferencesUtil.setInt(WXEntryActivity.this, "strategycount", userInfo.getUser_strategyCount()); 
					    			
					    			
								}
								Intent intent = new Intent(WXEntryActivity.this,MainActivity.class);
								WXEntryActivity.this.startActivity(intent);  
								WXEntryActivity.this.finish();
							}else if(result_code.equals("1")){   //新用户注册
								head=result_content.getString("headimgurl");
								name=result_content.getString("nickname");
								openid=result_content.getString("openid");
								
								Intent intent = new Intent(WXEntryActivity.this,WxRegisteredActivity.class);
								intent.putExtra("head", head);
								intent.putExtra("name", name);
								intent.putExtra("openid", openid);
								WXEntryActivity.this.startActivity(intent);  
								WXEntryActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendBroadcast(new Intent("weixin_login").putExtra("status", "fail"));
						}
					}
				});
			} catch (IOException e) {
				// An IOException thrown while starting the post is only logged, with no broadcast.
				e.printStackTrace();
			}
				
		} else
			Toast.makeText(WXEntryActivity.this, "网络已断开,请重新连接",500).show();
	}
	
	
}
