/*
 * Shows a pull-to-refresh and load-more list of StrategyInfo, fetched by POSTing logintoken,
 * iselreg "0" and the current type to the themes endpoint. Each of the three request methods
 * passes its result to handler through a message or a field, and handler applies it to
 * m_StrategyInfo_list and the StrategyFileInfo adapter. The first CHIVES_MESSAGE creates the
 * adapter and later messages refresh it. Pulling or loading more waits 2000 ms before sending the
 * request, and onDestroy drops any pending messages and delayed runnables.
 */
package com.mivira.happyprofit.strategy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.StrategyFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyFragmentChives extends Fragment implements GeelyListView.IXListViewListener {
	View view;
	GeelyListView listview;
	StrategyFileInfo fileInfo;
	/**
	 * True once the first CHIVES_MESSAGE has created fileInfo and attached it to the list view.
	 */
	private boolean isInit;
	private List<StrategyInfo> moreload_list;//上拉加载更多的数据
	private List<StrategyInfo> push_list;//下拉刷新的数据
	/**
	 * The list on screen: replaced by the first load and by a pull refresh, extended by load-more,
	 * and its last item supplies the "last" parameter for the next page.
	 */
	List<StrategyInfo> m_StrategyInfo_list;

	/**
	 * Overwritten by every response callback.
	 */
	String result_code;//返回值
	private static final String TAG = "StrategyFragmentChives";
	/**
	 * A failure callback from any of the three requests sends this code with no obj.
	 */
	public static final int CHIVES_MESSAGE = 0x111; // 请求韭菜
	public static final int CHIVES_LOADMORE = 0x222;//加载更多列表
	public static final int PUSH_MESSAGE = 0x333;// 下拉刷新

	LoadingProgressDialog mProgressDialog = null;

	/**
	 * Both stay false in this class and are only passed to setGeelyListViewAdapter.
	 */
	boolean isSpinner = false;
	boolean isCollection = false;
	/**
	 * Sent as "type" in every request and passed to JsonUtil; setTitleIndex replaces the default
	 * "3".
	 */
	private String title_index = "3";

	/**
	 * Created when the fragment is constructed. Results are applied through it, not inside the
	 * network callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHIVES_MESSAGE:
				// A failed request sends no list: the list shown stays.
				if (msg.obj != null) {
					m_StrategyInfo_list = (List<StrategyInfo>) msg.obj;
				} else {
					Toast.makeText(view.getContext(), "网络已断开,请重新连接", 500).show();
				}
				// If the first answer carries no list, the empty list created in init is used, so
				// the adapter is still created, but empty.
				if (!isInit) {
					fileInfo = new StrategyFileInfo(getActivity(), m_StrategyInfo_list);
					fileInfo.refresh(m_StrategyInfo_list);
					listview.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
					isInit = true;
				} else {
					fileInfo.refresh(m_StrategyInfo_list);
				}
				stopProgressDialog();
				break;
			case CHIVES_LOADMORE:
				// Appends in order. A load-more answer that failed to parse leaves an empty
				// moreload_list, so nothing is added.
				for (int i = 0; i < moreload_list.size(); i++) {
					m_StrategyInfo_list.add(moreload_list.get(i));
				}
				// Before the first load's answer there is no adapter; that answer shows the list.
				if (fileInfo != null) {
					fileInfo.refresh(m_StrategyInfo_list);
				}
				break;
			case PUSH_MESSAGE:
				// Null unless the refresh answer held a list.
				if (push_list != null && fileInfo != null) {
					m_StrategyInfo_list = push_list;
					fileInfo.refresh(m_StrategyInfo_list);
				}
				break;
			}

		}
	};

	static StrategyFragmentChives newInstance() {
		StrategyFragmentChives f = new StrategyFragmentChives();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.strategyfragment_chives, null);
		init();
		return view;
	}

	/**
	 * Stores the new type before requesting, because the response callback reads title_index when
	 * it parses. The loading dialog closes when CHIVES_MESSAGE arrives or when no network is
	 * found.
	 */
	public void setTitleIndex(String c_index){
		title_index = c_index;
		startProgressDialog();
		RequestChives(c_index);
	}
	/**
	 * Both lists are created before the first request, so handler and RequestLoadMore always find
	 * non-null lists.
	 */
	public void init() {
		m_StrategyInfo_list = new ArrayList<StrategyInfo>();
		moreload_list = new ArrayList<StrategyInfo>();
		listview = (GeelyListView) view.findViewById(R.id.strategyfragment_chives_lv);

		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);

		listview.setXListViewListener(this);

		RequestChives(title_index);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both preference flags are reset to false on every resume.
		SharedPreferencesUtil.setBoolean(getActivity(), "isSpinner", false);
		SharedPreferencesUtil.setBoolean(getActivity(), "isCollection", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending answers and the 2000 ms refresh and load-more runnables, so none of them
		// run after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	/// 请求韭菜
	public void RequestChives(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "0");
		params.put("type", c_index);

		// With no network, no request is sent, so the loading dialog is closed here.
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) { // 判断网络是否连接
			try {
				NetworkHelper.PostParam("https://www.profit-service.example/app/api/theme/themes", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						List<StrategyInfo> list = new ArrayList<StrategyInfo>();
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							Log.d(TAG, jsonObject + "");
							// A missing key throws JSONException, which is caught below.
							result_code = jsonObject.getString("result_code");
							// Only result_code "0" fills the list. On other codes or a JSON
							// error the message still carries the empty list.
							if (result_code.equals("0")) {
								JSONArray result_content = jsonObject.getJSONArray("result_content");
								list = JsonUtil.getStrategyInfos(result_content, getActivity(), title_index);
								Log.d(TAG, list.size() + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = handler.obtainMessage();
						message.what = CHIVES_MESSAGE;
						message.obj = list;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Request request, IOException e) {
						// The null obj makes the handler keep the current list and show the
						// disconnected toast.
						handler.sendEmptyMessage(CHIVES_MESSAGE);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			stopProgressDialog();
			Toast.makeText(getActivity(), "网络已断开,请重新连接", 500).show();
		}
	}

	///请求加载更多
	public void RequestLoadMore(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "0");
		params.put("type", c_index);
		// Only the final index writes "last". For example, with 3 items only i == 2 puts that
		// item's id; an empty list sends no "last".
		for (int i = 0; i < m_StrategyInfo_list.size(); i++) {
			if (i == m_StrategyInfo_list.size() - 1) {
				params.put("last",
						String.valueOf(m_StrategyInfo_list.get(i)
								.getStrategy_view_id()));
			}
		}
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) { // 判断网络是否连接
			try {
				NetworkHelper.PostParam("https://www.profit-service.example/app/api/theme/themes", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						// Reset on every answer so that a failed parse appends nothing.
						moreload_list = new ArrayList<StrategyInfo>();
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							result_code = jsonObject.getString("result_code");
							if (result_code.equals("0")) {
								JSONArray result_content = jsonObject.getJSONArray("result_content");
								moreload_list = JsonUtil.getStrategyInfos(result_content, getActivity(), title_index);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = handler.obtainMessage();
						message.what = CHIVES_LOADMORE;
						// Carries no obj; the handler reads the moreload_list field instead.
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Request request, IOException e) {
						// A failure takes the CHIVES_MESSAGE path, which keeps the list, shows a
						// toast and closes any loading dialog.
						handler.sendEmptyMessage(CHIVES_MESSAGE);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Load-more never opens the loading dialog, so there is none to close.
			Toast.makeText(getActivity(), "网络已断开,请重新连接", 500).show();
		}
	}
	///请求下拉刷新
	public void RequestPush(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken", SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "0");
		params.put("type", c_index);

		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) { // 判断网络是否连接
			try {
				NetworkHelper.PostParam("https://www.profit-service.example/app/api/theme/themes", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						// Stays null unless the answer holds a list, so the list shown stays.
						push_list = null;
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							Log.d(TAG, "下拉刷新：" + jsonObject);
							result_code = jsonObject.getString("result_code");
							if (result_code.equals("0")) {
								JSONArray result_content = jsonObject.getJSONArray("result_content");
								push_list = JsonUtil.getStrategyInfos(result_content, getActivity(), title_index);
								Log.d(TAG, push_list.size() + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = handler.obtainMessage();
						message.what = PUSH_MESSAGE;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendEmptyMessage(CHIVES_MESSAGE);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			stopProgressDialog();
			Toast.makeText(getActivity(), "网络已断开,请重新连接", 500).show();
		}
	}

	private void startProgressDialog() {
		// The dialog is reused while it exists; stopProgressDialog clears it, so the next start
		// builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(getActivity());
		}
		mProgressDialog.show();
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onRefresh() {
		// After 2000 ms the request is sent and the pull indicator is stopped at once, without
		// waiting for the answer.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RequestPush(title_index);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Same pattern as onRefresh: the load-more indicator stops when the request is sent.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RequestLoadMore(title_index);
				onLoad();
			}
		}, 2000);
	}

	public void onLoad() {
		// Stops both indicators, whichever one triggered the call.
		listview.stopLoadMore();
		listview.stopRefresh();
	}
}
