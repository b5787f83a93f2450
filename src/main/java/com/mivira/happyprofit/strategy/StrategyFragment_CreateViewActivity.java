/*
 * Lets the user write and publish an opinion. The create button needs both a title and content,
 * then ReleaseView posts them as type 2 on a background callback. The callback passes the server's
 * result_code to the main-thread handler. On "0" the handler broadcasts the "data" action and
 * closes the screen; otherwise it shows a failure toast.
 */
package com.mivira.happyprofit.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建观点
 */
public class StrategyFragment_CreateViewActivity extends Activity implements View.OnClickListener {

	/**
	 * What the handler recognises as the publish result.
	 */
	private static final int RELEASE_MESSAGE = 0x111;

	ImageView image_back;//返回
	TextView tv_create;//创建
	EditText et_title;//标题
	EditText et_content;//观点内容

	String str_title;
	String str_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.strategyfragment_createview);
		init();
	}

	public void init() {
		image_back = (ImageView) findViewById(R.id.strategyfragment_createview_back);
		image_back.setOnClickListener(this);
		tv_create = (TextView) findViewById(R.id.strategyfragment_createview_create);
		tv_create.setOnClickListener(this);
		et_title = (EditText) findViewById(R.id.strategyfragment_createview_title);
		et_content = (EditText) findViewById(R.id.strategyfragment_createview_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.strategyfragment_createview_back:
			finish();
			break;
		case R.id.strategyfragment_createview_create:
			str_title = et_title.getText().toString();
			str_content = et_content.getText().toString();
			// Both fields must be non-empty; if either is empty, nothing is sent and a toast asks
			// for completion.
			if (str_title.length() > 0 && str_content.length() > 0) {
				ReleaseView();
			} else {
				Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 发布观点
	 */
	public void ReleaseView() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
		// "2" is the opinion type, the same value StrategyInfo.getType reports for opinions.
		params.put("type", "2");
		params.put("title", str_title);
		params.put("content", str_content);
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				NetworkHelper.PostParam("https://www.sample-host.example/app/api/theme/release", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject json = new JSONObject(response.body().string());
							Message msg = handler.obtainMessage();
							msg.what = RELEASE_MESSAGE;
							// A body without result_code throws JSONException, and then no message
							// reaches the handler.
							msg.obj = json.getString("result_code");
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {

					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "网络已断开,请重新连接", 500).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RELEASE_MESSAGE:
				// On success, a broadcast with action "data" tells any receiver registered for it
				// that a post was published, and then the screen closes.
				if (msg.obj.equals("0")) {
					Intent intent = new Intent();
					intent.setAction("data");
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(StrategyFragment_CreateViewActivity.this, "发布失败", 500).show();
				}
				break;
			}
		}
	};
}
