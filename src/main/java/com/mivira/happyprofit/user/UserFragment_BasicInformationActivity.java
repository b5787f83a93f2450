/*
 * Final registration step: takes the phone number and password handed over in the launch intent,
 * asks for a nickname, and posts all three to the register endpoint. The click handler checks the
 * nickname, shows the loading dialog and calls requestRegister. The network callback turns the
 * JSON result_code into a Message for handler, which dismisses the dialog and either returns to
 * the login screen or shows an error toast. The progress dialog field is shared by the start and
 * stop helpers, so every start is meant to be matched by a stop.
 */
package com.mivira.happyprofit.user;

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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.tools.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册: 基本信息 (昵称)，完成注册
 */
public class UserFragment_BasicInformationActivity extends Activity implements View.OnClickListener {
	/**
	 * The what code of the only message handler handles; arg1 carries the server's result_code.
	 */
	private static final int REGISTER_MESSAGE = 0;
	ImageView image_back;
	EditText et_name;
	Button btn_registered;
	/**
	 * str_phonenumber and str_password come from the intent and never change; str_name is read
	 * again from the edit box on every register click.
	 */
	String str_phonenumber, str_password, str_name;
	LoadingProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_basicinformation);
		// Both values come from the launching activity's extras; getStringExtra returns null for
		// an extra that was not supplied.
		str_phonenumber = getIntent().getStringExtra("phonenumber");
		str_password = getIntent().getStringExtra("password");
		init();
	}

	public void init() {
		image_back = (ImageView) findViewById(R.id.userfragment_basicinformation_back);
		image_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.userfragment_basicinformation_name);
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
			str_name = et_name.getText().toString();
			// Only emptiness is checked, so a nickname made of spaces is accepted.
			if (str_name.length() > 0) {
				startProgressDialog();
				requestRegister();
			} else {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 注册账号 */
	public void requestRegister() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", str_phonenumber);
		// StringHelper.MD5 is applied twice to the plain password, and only that result is put in
		// the request.
		params.put("password", StringHelper.MD5(StringHelper.MD5(str_password)));
		params.put("nickname", str_name);
		// When offline no request is made, so the dialog opened in onClick has to be dismissed
		// here.
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/register", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject object = new JSONObject(response.body().string());
							// The result goes through handler, which was created with the activity
							// on the main thread, so the dialog and toasts are handled there.
							Message msg = handler.obtainMessage(REGISTER_MESSAGE);
							msg.arg1 = Integer.parseInt(object.getString("result_code"));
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
			stopProgressDialog();
			Toast.makeText(this, "网络连接已中断,请重新连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * result_code 0 means registered, 6 means the phone number is already registered, and any
	 * other code shows the general failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_MESSAGE:
				stopProgressDialog();
				if (msg.arg1 == 0) {
					// 回到登录页并填好手机号
					SharedPreferencesUtil.setString(UserFragment_BasicInformationActivity.this, "phone", str_phonenumber);
					Intent intent = new Intent(UserFragment_BasicInformationActivity.this, UserFragment_LoginActivity.class);
					// If a login screen is already in the task, CLEAR_TOP closes the activities
					// stacked above it, including this registration flow.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (msg.arg1 == 6) {
					Toast.makeText(UserFragment_BasicInformationActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserFragment_BasicInformationActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Reuses the dialog if one exists; otherwise it creates one bound to this activity.
	 */
	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	/**
	 * The field is nulled after dismissing, so the next start builds a fresh dialog and a second
	 * stop does nothing.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
