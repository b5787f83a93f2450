/*
 * Shows a pull-to-refresh list of strategy items fetched by posting the stored login token and a
 * type index to one themes endpoint. A full load, a load-more and a pull refresh each parse the
 * JSON answer on the network callback thread. Each then hands its result to a main-thread Handler
 * by message code, which replaces or appends to the shared item list and refreshes one adapter
 * that the first answer creates. A broadcast with action "data", registered in onCreate and
 * unregistered in onDestroy, re-runs the full load for the current type index. Full loads show the
 * progress dialog, and handling their answer dismisses it.
 */
package com.mivira.happyprofit.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.sqlite.DataBaseOperate;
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

public class StrategyFragmentGenius extends Fragment implements
		GeelyListView.IXListViewListener {
	public static final String TAG = "StrategyFragmentGenius";

	/**
	 * Message codes: GENIUS_MESSAGE replaces the whole list with msg.obj, GENIUS_LOADMORE appends
	 * moreload_list, and PUSH_MESSAGE replaces the list with push_list; the last two carry their
	 * data in fields, not in the message.
	 */
	public static final int GENIUS_MESSAGE = 0x111;
	public static final int GENIUS_LOADMORE = 0x222;
	public static final int PUSH_MESSAGE = 0x333;
	View view;
	String result_code;
	GeelyListView listview;
	StrategyFileInfo fileInfo;
	/**
	 * m_StrategyInfo_list is what the adapter shows; moreload_list and push_list are written on
	 * the network callback thread and read only when their message is handled on the main thread.
	 */
	List<StrategyInfo> m_StrategyInfo_list, moreload_list, push_list;
	/**
	 * Stays false until the first GENIUS_MESSAGE builds the adapter; after that, answers only
	 * refresh it.
	 */
	private boolean isInit;
	LoadingProgressDialog mProgressDialog = null;

	public static StrategyFragmentGenius newInstance() {
		StrategyFragmentGenius f = new StrategyFragmentGenius();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter listIntentFilter = new IntentFilter();
		listIntentFilter.addAction("data");
		getActivity().registerReceiver(receiver, listIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.strategyfragment_genius, null);
		init();
		return view;
	}

	/**
	 * Sent as "type" on every request and passed to the JSON parser; it stays "3" until
	 * setTitleIndex changes it.
	 */
	private String title_index = "3";

	/**
	 * Changing the index starts a fresh full load, whose answer replaces the shown list rather
	 * than appending to it.
	 */
	public void setTitleIndex(String c_index) {
		title_index = c_index;
		startProgressDialog();
		RequestGenius(c_index);
	}

	/**
	 * Must run after the layout is inflated into view, since it looks up the list view there; it
	 * resets both lists and starts the first full load.
	 */
	public void init() {
		m_StrategyInfo_list = new ArrayList<StrategyInfo>();
		moreload_list = new ArrayList<StrategyInfo>();
		listview = (GeelyListView) view
				.findViewById(R.id.strategyfragment_genius_lv);
		listview.setPullRefreshEnable(true);// 是否允许刷新
		listview.setPullLoadEnable(true);// 是否允许加载更多
		listview.setXListViewListener(this);

		startProgressDialog();
		RequestGenius(title_index);
	}

	/**
	 * These are not assigned in this class, so the adapter is installed with both flags false.
	 */
	boolean isSpinner;
	boolean isCollection;

	@Override
	public void onResume() {
		super.onResume();
		// Clears both stored flags each time the fragment resumes; the fields of the same names
		// are not read from these preferences here.
		SharedPreferencesUtil.setBoolean(getActivity(), "isSpinner", false);
		SharedPreferencesUtil.setBoolean(getActivity(), "isCollection", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		// Drops pending messages and any delayed refresh or load-more runnable, so none of them
		// runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	DataBaseOperate baseOperate;
	List<StrategyInfo> db_list;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GENIUS_MESSAGE:
				// A failed request sends no list: the list shown stays.
				if (msg.obj != null) {
					// A parsed answer whose result_code is not "0" still arrives as an empty list,
					// which replaces what is shown.
					m_StrategyInfo_list = (List<StrategyInfo>) msg.obj;
				} else {
					Toast.makeText(view.getContext(), "网络已断开,请重新连接", 500).show();
				}
				// Even a failed first answer creates the adapter, then over the empty list made in
				// init.
				if (!isInit) {
					fileInfo = new StrategyFileInfo(getActivity(),
							m_StrategyInfo_list);
					fileInfo.refresh(m_StrategyInfo_list);
					listview.setGeelyListViewAdapter(fileInfo, isSpinner,
							isCollection);
					isInit = true;
				} else {
					fileInfo.refresh(m_StrategyInfo_list);
				}
				stopProgressDialog();
				break;
			case GENIUS_LOADMORE:
				// Appends the batch in the order received; a failed or non-"0" answer leaves
				// moreload_list empty, so nothing is added.
				for (int i = 0; i < moreload_list.size(); i++) {
					m_StrategyInfo_list.add(moreload_list.get(i));
				}
				// Before the first load's answer there is no adapter; that answer shows the list.
				if (fileInfo != null) {
					fileInfo.refresh(m_StrategyInfo_list);
				}
				break;
			case PUSH_MESSAGE:
				// push_list is null when the refresh answer failed to parse or had a non-"0"
				// result_code; the shown list then stays.
				if (push_list != null && fileInfo != null) {
					m_StrategyInfo_list = push_list;
					fileInfo.refresh(m_StrategyInfo_list);
				}
				break;
			}
		};
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			startProgressDialog();
			RequestGenius(title_index);
		}

	};

	/**
	 * logintoken comes from shared preferences and "iselreg" is always "1". Without network, it
	 * only hides the dialog and shows a toast, so no message reaches the handler.
	 */
	public void RequestGenius(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken",
				SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "1");
		params.put("type", c_index);
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) {
			try {
				NetworkHelper.PostParam(
						"https://www.api-host.example/app/api/theme/themes", params,
						new com.squareup.okhttp.Callback() {

							@Override
							public void onFailure(Request request, IOException e) {
								// Sends no obj, so the handler shows the disconnected toast, keeps
								// the current list and dismisses the dialog.
								handler.sendEmptyMessage(GENIUS_MESSAGE);
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								// Starts empty, so a parse error or non-"0" code still sends a
								// list and the dialog is dismissed when it is handled.
								List<StrategyInfo> list = new ArrayList<StrategyInfo>();
								try {
									JSONObject object = new JSONObject(response
											.body().string());
									result_code = object.getString("result_code");
									if (result_code.equals("0")) {
										JSONArray array = object
												.getJSONArray("result_content");
										list = JsonUtil
												.getStrategyInfos(array,
														getActivity(),
														title_index);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = handler.obtainMessage();
								message.what = GENIUS_MESSAGE;
								message.obj = list;
								handler.sendMessage(message);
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

	public void RequestLoadmore(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken",
				SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "1");
		params.put("type", c_index);
		// id of the last loaded item, used for paging
		for (int i = 0; i < m_StrategyInfo_list.size(); i++) {
			if (i == m_StrategyInfo_list.size() - 1) {
				params.put("last", String.valueOf(m_StrategyInfo_list.get(i)
						.getStrategy_view_id()));
			}
		}
		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) {
			try {
				NetworkHelper.PostParam(
						"https://www.api-host.example/app/api/theme/themes", params,
						new com.squareup.okhttp.Callback() {

							@Override
							public void onFailure(Request request, IOException e) {
								// A failed load-more goes through the full-load path: with no obj,
								// it shows the toast, keeps the list and dismisses any open
								// dialog.
								handler.sendEmptyMessage(GENIUS_MESSAGE);
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								// Reset before parsing so an error leaves nothing to append and
								// the previous batch is not added twice.
								moreload_list = new ArrayList<StrategyInfo>();
								try {
									JSONObject object = new JSONObject(response
											.body().string());
									result_code = object.getString("result_code");
									if (result_code.equals("0")) {
										JSONArray array = object
												.getJSONArray("result_content");
										moreload_list = JsonUtil
												.getStrategyInfos(array,
														getActivity(),
														title_index);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = handler.obtainMessage();
								message.what = GENIUS_LOADMORE;
								handler.sendMessage(message);
							}

						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "网络已断开,请重新连接", 500).show();
		}
	}

	public void RequestPush(String c_index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logintoken",
				SharedPreferencesUtil.getString(getActivity(), "logintoken"));
		params.put("iselreg", "1");
		params.put("type", c_index);

		if (IsNetworkAvailableUtil.isNetworkAvailable(getActivity())) {

			try {
				NetworkHelper.PostParam(
						"https://www.api-host.example/app/api/theme/themes", params,
						new com.squareup.okhttp.Callback() {

							@Override
							public void onFailure(Request request, IOException e) {
								// A failed refresh also reports as GENIUS_MESSAGE with no obj, so
								// the shown list stays and a toast appears.
								handler.sendEmptyMessage(GENIUS_MESSAGE);
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								// Stays null unless the answer holds a list, so the list shown stays.
								push_list = null;
								try {
									JSONObject object = new JSONObject(response
											.body().string());
									result_code = object.getString("result_code");
									if (result_code.equals("0")) {
										JSONArray array = object
												.getJSONArray("result_content");
										push_list = JsonUtil
												.getStrategyInfos(array,
														getActivity(),
														title_index);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message message = handler.obtainMessage();
								message.what = PUSH_MESSAGE;
								handler.sendMessage(message);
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

	/**
	 * A dialog that already exists is reused; stopProgressDialog nulls it, so the next start
	 * builds a new one.
	 */
	private void startProgressDialog() {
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
		// The refresh request is sent after a 2-second delay, and onLoad stops the refresh
		// indicator right after sending, not when the answer arrives.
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
		// Same pattern as onRefresh: the load-more request goes out after 2 seconds and the
		// indicator stops before its answer is handled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestLoadmore(title_index);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the load-more and refresh states whichever one started, so the list is never left
	 * showing a spinner.
	 */
	public void onLoad() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}
}
