/*
 * Fragment that sends an invite code to authenticate the account. A click reads the code, rejects
 * empty input with a toast, shows a loading dialog and posts the code with the stored login token.
 * The OkHttp callback parses result_code into a handler message, and the main-thread handler
 * closes the dialog and, on 0, saves the authenticated flag and finishes the host activity.
 */
package com.mivira.happyprofit.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请认证: 邀请码认证
 */
public class InviteCodeValidationActivity extends Fragment implements View.OnClickListener {
	/**
	 * Only message type; compared with msg.what in the handler.
	 */
	private static final int INVITECODE_MESSAGE = 0;
	View view;
	EditText et_code;
	Button btn_confirm;
	/**
	 * Captured at click time and read by requestInviteCode.
	 */
	String str_code;
	LoadingProgressDialog mProgressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.invitecodevalidation, null);
		init();
		return view;
	}

	public void init() {
		et_code = (EditText) view.findViewById(R.id.invitecodevalidation_et1);
		btn_confirm = (Button) view.findViewById(R.id.invitecodevalidation_btn1);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitecodevalidation_btn1:
			str_code = et_code.getText().toString();
			// Beyond being non-empty the code is not checked here; the response code decides.
			if (str_code.length() > 0) {
				startProgressDialog();
				requestInviteCode();
			} else {
				Toast.makeText(getActivity(), "请输入邀请码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 邀请码认证 */
	public void requestInviteCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("code", str_code);
		// When offline the dialog is closed right away, since no callback will arrive to close it.
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/invitecode", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject object = new JSONObject(response.body().string());
							Message msg = handler.obtainMessage(INVITECODE_MESSAGE);
							// The string result_code, e.g. "0", is parsed into arg1 for the
							// handler.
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
			Toast.makeText(getActivity(), "网络连接已中断,请重新连接", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVITECODE_MESSAGE:
				stopProgressDialog();
				// Unlike identity authentication, success stores only the flag, not any user info.
				if (msg.arg1 == 0) {
					SharedPreferencesUtil.setBoolean(getActivity(), "isAuthentication", true);
					Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else {
					// Every nonzero code shows the invalid-code toast and keeps the screen open.
					Toast.makeText(getActivity(), "邀请码无效", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(getActivity());
		}
		mProgressDialog.show();
	}

	/**
	 * Nulling the field makes the next start create a fresh dialog; a second call does nothing.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
