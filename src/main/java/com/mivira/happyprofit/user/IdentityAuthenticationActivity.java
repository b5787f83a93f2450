/*
 * Fragment that submits unit, identity and material text as an authentication request. A watcher
 * on the material field swaps which of two confirm buttons is visible, and only confirm_on has a
 * click listener. A click checks all three fields, shows a loading dialog and posts them with the
 * stored login token. The OkHttp callback parses result_code into a message for the main-thread
 * handler, which closes the dialog and, on 0, records the authenticated flag and identity in
 * shared preferences and finishes the host activity.
 */
package com.mivira.happyprofit.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 申请认证: 身份认证 (单位、身份、认证材料)
 */
public class IdentityAuthenticationActivity extends Fragment implements View.OnClickListener {
	/**
	 * The only message type; the handler matches it against msg.what.
	 */
	private static final int AUTHENTICATION_MESSAGE = 0;
	View view;
	EditText et_unit, et_identity, et_material;
	Button btn_confirm, btn_confirm_on;
	/**
	 * Field text captured at click time; the request and the success branch read these, so the
	 * identity saved on success is the submitted value.
	 */
	String str_unit, str_identity, str_material;
	/**
	 * Created lazily and nulled on stop, so each show after a stop builds a new dialog.
	 */
	LoadingProgressDialog mProgressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.identityauthentication, null);
		init();
		return view;
	}

	public void init() {
		et_unit = (EditText) view.findViewById(R.id.identityauthentication_unit);
		et_identity = (EditText) view.findViewById(R.id.identityauthentication_identity);
		et_material = (EditText) view.findViewById(R.id.identityauthentication_material);
		// Only the material field is watched, so confirm_on appears as soon as material has text
		// even if unit or identity are empty; onClick re-checks all three.
		et_material.addTextChangedListener(watcher_material);
		btn_confirm = (Button) view.findViewById(R.id.identityauthentication_confirm);
		btn_confirm_on = (Button) view.findViewById(R.id.identityauthentication_confirm_on);
		btn_confirm_on.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identityauthentication_confirm_on:
			str_unit = et_unit.getText().toString();
			str_identity = et_identity.getText().toString();
			str_material = et_material.getText().toString();
			// Only empty strings fail; whitespace-only input passes.
			if (str_unit.length() > 0 && str_identity.length() > 0 && str_material.length() > 0) {
				startProgressDialog();
				requestAuthentication();
			} else {
				Toast.makeText(getActivity(), "请填写完整的认证信息", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 认证材料监听事件 */
	TextWatcher watcher_material = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				btn_confirm.setVisibility(View.VISIBLE);
				btn_confirm_on.setVisibility(View.GONE);
			} else {
				btn_confirm.setVisibility(View.GONE);
				btn_confirm_on.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** 提交身份认证 */
	public void requestAuthentication() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("unit", str_unit);
		params.put("identity", str_identity);
		params.put("material", str_material);
		// When offline, the dialog opened in onClick is closed here because no callback will run.
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/authentication", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject object = new JSONObject(response.body().string());
							Message msg = handler.obtainMessage(AUTHENTICATION_MESSAGE);
							// result_code is read as a string and parsed, so "0" becomes arg1 0.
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

	/**
	 * Built on the main thread together with the fragment, so handleMessage runs there and may
	 * show toasts and finish the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTHENTICATION_MESSAGE:
				stopProgressDialog();
				// 0 is the only success code; any other value shows a failure toast and leaves the
				// form open for another try.
				if (msg.arg1 == 0) {
					SharedPreferencesUtil.setBoolean(getActivity(), "isAuthentication", true);
					SharedPreferencesUtil.setString(getActivity(), "userinfo", str_identity);
					Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
					// Finishes the hosting activity, not just this fragment.
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), "认证失败", Toast.LENGTH_SHORT).show();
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
	 * Calling this twice does nothing the second time, since the field is nulled.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
