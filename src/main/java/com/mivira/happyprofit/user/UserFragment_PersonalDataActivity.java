/*
 * Edits the signed-in user's nickname, unit and identity text, and opens the certification request
 * screen. init fills the head image and the three edit boxes from preferences. A save click copies
 * the boxes into fields, shows the loading dialog and posts the values with the stored login
 * token. The callback hands result_code to handler, which on success writes the new values to
 * preferences, returns RESULT_OK and closes. The fields are captured in onClick before
 * requestUpdateInfo runs, because both the request and handler read them.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料: 修改昵称、单位、身份，进入申请认证
 */
public class UserFragment_PersonalDataActivity extends Activity implements View.OnClickListener {
	/**
	 * The only what code handler handles; arg1 holds result_code.
	 */
	private static final int SAVE_MESSAGE = 0;
	ImageView image_back, image_head;
	TextView tv_save;
	EditText et_name, et_unit, et_identity;
	RelativeLayout layout_certification;
	String str_name, str_unit, str_identity;
	LoadingProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_personaldata);
		init();
	}

	public void init() {
		image_back = (ImageView) findViewById(R.id.userfragment_personaldata_back);
		image_back.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.userfragment_personaldata_save);
		tv_save.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.userfragment_personaldata_head);
		// When there is no "headimg" preference, the bundled default picture is set as the
		// background instead.
		if (SharedPreferencesUtil.getString(this, "headimg") != null) {
			// The stored image name is appended to a fixed server path.
			LoadImgUtils.loadImage("http://www.sample-host.example/app/" + SharedPreferencesUtil.getString(this, "headimg"),
					image_head, this);
		} else {
			image_head.setBackgroundResource(R.drawable.user_touxiang);
		}
		et_name = (EditText) findViewById(R.id.userfragment_personaldata_name);
		et_name.setText(SharedPreferencesUtil.getString(this, "nickname"));
		et_unit = (EditText) findViewById(R.id.userfragment_personaldata_unit);
		et_unit.setText(SharedPreferencesUtil.getString(this, "unit"));
		et_identity = (EditText) findViewById(R.id.userfragment_personaldata_identity);
		// The identity text is kept under the preference key "userinfo".
		et_identity.setText(SharedPreferencesUtil.getString(this, "userinfo"));
		layout_certification = (RelativeLayout) findViewById(R.id.userfragment_personaldata_rl3);
		layout_certification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_personaldata_back:
			finish();
			break;
		case R.id.userfragment_personaldata_save:
			str_name = et_name.getText().toString();
			str_unit = et_unit.getText().toString();
			str_identity = et_identity.getText().toString();
			// Only the nickname is required; unit and identity may be empty and are then sent as
			// empty strings.
			if (str_name.length() > 0) {
				startProgressDialog();
				requestUpdateInfo();
			} else {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.userfragment_personaldata_rl3:
			Intent intent = new Intent(this, UserFragment_ApplyCertificationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 保存个人资料 */
	public void requestUpdateInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// The login token saved at sign-in identifies the user in this request.
		params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
		params.put("nickname", str_name);
					// The unit is written to preferences here, before the request is made, while
					// nickname and identity are written only after the server reports success.
					SharedPreferencesUtil.setString(UserFragment_PersonalDataActivity.this, "unit", str_unit);
		params.put("unit", str_unit);
		params.put("identity", str_identity);
		// When offline nothing is sent, and the dialog opened in onClick is closed here.
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/updateinfo", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject object = new JSONObject(response.body().string());
							// handler was created on the main thread, so the code is handled
							// there, where the dialog and views can be used.
							Message msg = handler.obtainMessage(SAVE_MESSAGE);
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_MESSAGE:
				stopProgressDialog();
				// result_code 0 is success; any other code keeps the screen open with a failure
				// toast and saves nothing more.
				if (msg.arg1 == 0) {
					SharedPreferencesUtil.setString(UserFragment_PersonalDataActivity.this, "nickname", str_name);
					SharedPreferencesUtil.setString(UserFragment_PersonalDataActivity.this, "userinfo", str_identity);
					// RESULT_OK lets a caller that started this screen for a result know the save
					// succeeded.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(UserFragment_PersonalDataActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void startProgressDialog() {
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
