/*
 * Registers a new account from a WeChat sign-in. It shows the head image and nickname passed in
 * the intent, lets the user edit the nickname, and posts openid, nickname and head to the register
 * endpoint. On result_code "0" the callback itself parses the returned user and bank cards, stores
 * the cards in MyApplication and the user fields in preferences, and only then signals handler.
 * handler dismisses the dialog and opens MainActivity, or shows a failure toast. Because
 * everything is saved before the message is sent, the main screen starts with the login data
 * already in place.
 */
package com.mivira.happyprofit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.model.UserInfo;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信新用户注册: 确认昵称后注册并登录
 */
public class WxRegisteredActivity extends Activity implements View.OnClickListener {
	/**
	 * The only what code handler handles; arg1 carries result_code as an int.
	 */
	private static final int REGISTER_MESSAGE = 0;
	ImageView image_back, image_head;
	EditText et_name;
	Button btn_registered;
	/**
	 * Values from the launch intent. name is replaced by the edited text on each register click,
	 * and head is sent back unchanged.
	 */
	String head, name, openid;
	LoadingProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxregistered);
		head = getIntent().getStringExtra("head");
		name = getIntent().getStringExtra("name");
		openid = getIntent().getStringExtra("openid");
		init();
	}

	public void init() {
		// This layout uses the same view ids as the basic-information registration screen.
		image_back = (ImageView) findViewById(R.id.userfragment_basicinformation_back);
		image_back.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.userfragment_basicinformation_head);
		// No image is requested when the intent gave no head or an empty one, which leaves the
		// layout's default image.
		if (head != null && head.length() > 0) {
			LoadImgUtils.loadImage("http://www.sample-host.example/app/" + head, image_head, this);
		}
		et_name = (EditText) findViewById(R.id.userfragment_basicinformation_name);
		et_name.setText(name);
		btn_registered = (Button) findViewById(R.id.userfragment_basicinformation_registered);
		btn_registered.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_basicinformation_back:
			finish();
			break;
		case R.id.userfragment_basicinformation_registered:
			name = et_name.getText().toString();
			// Only emptiness is checked, so the prefilled name passes unless the user clears it.
			if (name.length() > 0) {
				startProgressDialog();
				requestWxRegister();
			} else {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 微信注册，返回与登录相同的用户信息 */
	public void requestWxRegister() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		params.put("nickname", name);
		// head is null when the intent carried no head extra.
		params.put("head", head);
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				NetworkHelper.PostParam("https://www.sample-host.example/app/api/wx/register", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject object = new JSONObject(response.body().string());
							String result_code = object.getString("result_code");
							// User data is parsed only for code "0"; other codes go straight to
							// handler.
							if (result_code.equals("0")) {
								JSONObject result_content = object.getJSONObject("result_content");
								UserInfo userInfo = JsonUtil.getUser(result_content, WxRegisteredActivity.this);
								List<UserBankCard> mUserBankCard = new ArrayList<UserBankCard>();
								// Each entry of bankCardEntities becomes a UserBankCard with its
								// id, type and code, and an empty array gives an empty list.
								JSONArray bankJsonArray = result_content.getJSONArray("bankCardEntities");
								for (int i = 0; i < bankJsonArray.length(); i++) {
									JSONObject obj = (JSONObject) bankJsonArray.opt(i);
									UserBankCard cardInfo = new UserBankCard(WxRegisteredActivity.this);
									cardInfo.setCard_id(obj.getInt("id"));
									cardInfo.setCardType(obj.getString("cardType"));
									cardInfo.setCardCode(obj.getString("cardCode"));
									mUserBankCard.add(cardInfo);
								}
								((MyApplication) getApplicationContext()).setData(mUserBankCard);
								// These are the preference keys other screens read, for example
								// "id" for the message list and "existpaypwd" for the pay password
								// screen.
								SharedPreferencesUtil.setString(WxRegisteredActivity.this, "nickname", userInfo.getUser_name());
								SharedPreferencesUtil.setString(WxRegisteredActivity.this, "headimg", userInfo.getUser_head());
								SharedPreferencesUtil.setString(WxRegisteredActivity.this, "userinfo", userInfo.getUser_identity());
								SharedPreferencesUtil.setString(WxRegisteredActivity.this, "phone", userInfo.getUser_phonenumber());
								SharedPreferencesUtil.setString(WxRegisteredActivity.this, "logintoken", userInfo.getUser_token());
								SharedPreferencesUtil.setBoolean(WxRegisteredActivity.this, "isAuthentication", userInfo.isUser_isAuthentication());
								SharedPreferencesUtil.setBoolean(WxRegisteredActivity.this, "existpaypwd", userInfo.isUser_existPayPwd());
								SharedPreferencesUtil.setInt(WxRegisteredActivity.this, "id", userInfo.getUser_id());
								SharedPreferencesUtil.setInt(WxRegisteredActivity.this, "balance", userInfo.getUser_balance());
								SharedPreferencesUtil.setInt(WxRegisteredActivity.this, "followcount", userInfo.getUser_followCount());
								SharedPreferencesUtil.setInt(WxRegisteredActivity.this, "fanscount", userInfo.getUser_fansCount());
								SharedPreferencesUtil.setInt(WxRegisteredActivity.this, "strategycount", userInfo.getUser_strategyCount());
							}
							Message msg = handler.obtainMessage(REGISTER_MESSAGE);
							// The code is parsed to an int for arg1, so handler compares numbers:
							// "0" becomes 0.
							msg.arg1 = Integer.parseInt(result_code);
							handler.sendMessage(msg);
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
		} else {
			// When offline no request is sent, so the dialog opened in onClick is closed here.
			stopProgressDialog();
			Toast.makeText(this, "网络已断开,请重新连接", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_MESSAGE:
				stopProgressDialog();
				// On success the preferences and card list are already stored before MainActivity
				// opens, and this screen then closes.
				if (msg.arg1 == 0) {
					Intent intent = new Intent(WxRegisteredActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(WxRegisteredActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Reuses the existing dialog or creates one bound to this activity.
	 */
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	/**
	 * Nulling the field after dismissing makes a repeated stop harmless, and the next start
	 * creates a new dialog.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
