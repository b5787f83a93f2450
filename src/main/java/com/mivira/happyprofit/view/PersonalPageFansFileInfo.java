/*
 * Feeds a list of UserFansInfo entries to GeelyMainList and turns native click id 0 on a row into
 * a follow request for that fan. RequestCarefor posts the stored login token and the fan's id. The
 * OkHttp callback runs off the UI thread, so it parses result_code and passes it through handler,
 * which shows a success or failure toast. A failed request or an unreadable body is sent as an
 * empty string, which the handler treats as failure. The empty-list view is an ImageView showing a
 * drawable.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页粉丝fragmentfile
 * 
 */

public class PersonalPageFansFileInfo extends GeelyMainList {

	private static final int CAREFOR = 0;
	private List<UserFansInfo> m_UserFansInfo;
	private Context mContext;
	private final static String TAG = "FansFileInfo";
	private UserFansInfo userFansInfo = null;
	private int user_id;

	public PersonalPageFansFileInfo(Context context,
			List<UserFansInfo> c_UserFansInfo) {
		mContext = context;
		m_UserFansInfo = c_UserFansInfo;
	}

	@Override
	public int getFileCount() {

		return m_UserFansInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index) {

		return m_UserFansInfo.get(c_index);
	}

	@Override
	public void onListItemClicked(FileInfo c_bind_file) {

	}

	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) {
		// A null fileInfo keeps user_id from the previous click, so the request goes out for that
		// earlier fan.
		userFansInfo = (UserFansInfo) fileInfo;
		if (userFansInfo != null) {
			user_id = userFansInfo.getFans_id();
		}
		// Only id 0 sends a request; other ids are ignored.
		switch (id) {
		case 0:
			RequestCarefor();
			break;
		}

	}

	/**
	 * 个人主页的粉丝的关注接口
	 */
	public void RequestCarefor() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken",
				SharedPreferencesUtil.getString(mContext, "logintoken"));
		params.put("user", user_id + "");
		// With no network, only a toast is shown and no request is made.
		if (IsNetworkAvailableUtil.isNetworkAvailable(mContext)) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/user/carefor", params,
						new Callback() {

							@Override
							public void onResponse(Response response)
									throws IOException {
								try {
									JSONObject js = new JSONObject(response
											.body().string());
									String result_code = js
											.getString("result_code");
									Message msg = handler.obtainMessage();
									msg.what = CAREFOR;
									msg.obj = result_code;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(CAREFOR, ""));
								}
							}

							@Override
							public void onFailure(Request request, IOException e) {
								handler.sendMessage(handler.obtainMessage(CAREFOR, ""));
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates this object, and its toasts run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CAREFOR:
				// Example: a body with result_code "0" shows the success toast; any other code, or
				// "" after an error, shows the failure toast.
				if (msg.obj.equals("0")) {
					Toast.makeText(mContext, "关注成功", 500).show();
				} else {
					Toast.makeText(mContext, "关注失败", 500).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public String getNullListText() {

		return "还没有粉丝";
	}

	@Override
	public View getNullListView() {
		ImageView image = new ImageView(mContext);
		image.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_defined_progress_dialog));
		return image;
	}

	// 数据更新
	public void refresh(List<UserFansInfo> c_UserFansInfo) {
		m_UserFansInfo = c_UserFansInfo;
		NotifyDataChanged();
	}

	@Override
	public int getSelectedPosition() {

		return -1;
	}

}
