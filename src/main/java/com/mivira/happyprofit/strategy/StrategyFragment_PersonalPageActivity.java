/*
 * Shows another user's personal page, identified by the "userid" intent extra. On creation it
 * builds the views, shows a loading dialog and fires three form POSTs: the user's strategies, the
 * users they follow and their fans. Each request carries a message code. Its callback parses the
 * reply into one of the shared list fields and posts that code to the handler, which updates the
 * counts and header on the UI thread. Clicks swap the one list view between the three lists, and
 * the follow button posts a follow request that refetches fans on success.
 */
package com.mivira.happyprofit.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.model.UserFocusInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.view.GeelyListView;
import com.mivira.happyprofit.view.PersonalPageFansFileInfo;
import com.mivira.happyprofit.view.PersonalPageFocusFileInfo;
import com.mivira.happyprofit.view.StrategyFileInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页: 作者信息，关注、粉丝、策略数量和列表，关注作者
 */
public class StrategyFragment_PersonalPageActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes tie each request to its handler branch and to the parser the callback picks;
	 * only CAREFOR_MESSAGE skips list parsing.
	 */
	private static final int STRATEGY_MESSAGE = 0x111;
	private static final int FOCUS_MESSAGE = 0x222;
	private static final int FANS_MESSAGE = 0x333;
	private static final int CAREFOR_MESSAGE = 0x444;

	ImageView image_back, image_head, image_identity;
	TextView tv_name, tv_identity, tv_focus, tv_focus_num, tv_fans_num, tv_strategy_num;
	LinearLayout layout_focus, layout_fans, layout_strategy;
	GeelyListView listview;

	/**
	 * Sent as the "user" form field on every request, so all four requests refer to the same user.
	 */
	int userid;
	/**
	 * Each list stays null until its request returns result_code "0". It is assigned in the
	 * network callback and only read afterwards by the handler and the click branches.
	 */
	List<StrategyInfo> m_StrategyInfo_list;
	List<UserFocusInfo> m_UserFocusInfo_list;
	List<UserFansInfo> m_UserFansInfo_list;
	/**
	 * Set back to null on dismiss, so the next startProgressDialog builds a fresh dialog.
	 */
	LoadingProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.strategyfragment_personalpage);
		// Without the extra this is 0 and requests are sent with user "0".
		userid = getIntent().getIntExtra("userid", 0);
		init();
	}

	public void init() {
		image_back = (ImageView) findViewById(R.id.strategyfragment_personalpage_back);
		image_back.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.strategyfragment_personalpage_head);
		image_identity = (ImageView) findViewById(R.id.strategyfragment_personalpage_identityIMG);
		tv_name = (TextView) findViewById(R.id.strategyfragment_personalpage_name);
		tv_identity = (TextView) findViewById(R.id.strategyfragment_personalpage_identity);
		tv_focus = (TextView) findViewById(R.id.strategyfragment_personalpage_focus);
		tv_focus.setOnClickListener(this);
		tv_focus_num = (TextView) findViewById(R.id.strategyfragment_personalpage_focus_tv);
		tv_fans_num = (TextView) findViewById(R.id.strategyfragment_personalpage_fans);
		tv_strategy_num = (TextView) findViewById(R.id.strategyfragment_personalpage_strategy);
		layout_focus = (LinearLayout) findViewById(R.id.strategyfragment_personalpage_layout1);
		layout_focus.setOnClickListener(this);
		layout_fans = (LinearLayout) findViewById(R.id.strategyfragment_personalpage_layout2);
		layout_fans.setOnClickListener(this);
		layout_strategy = (LinearLayout) findViewById(R.id.strategyfragment_personalpage_layout3);
		layout_strategy.setOnClickListener(this);
		listview = (GeelyListView) findViewById(R.id.strategyfragment_personalpage_lv);

		// The dialog is shown once for all three requests; only the strategy reply or the offline
		// branch closes it, not the focus or fans replies.
		startProgressDialog();
		Request("theme/mytheme", STRATEGY_MESSAGE);
		Request("user/getcarefor", FOCUS_MESSAGE);
		Request("user/getfans", FANS_MESSAGE);
	}

	@Override
	public void onClick(View v) {
		// The three count layouts share one GeelyListView and each click replaces its adapter; if
		// the matching list is still null, the click leaves the current list showing.
		switch (v.getId()) {
		case R.id.strategyfragment_personalpage_back:
			finish();
			break;
		case R.id.strategyfragment_personalpage_focus:// 关注
			// Uses the same logintoken and user fields; the reply is read only for its result_code
			// under CAREFOR_MESSAGE.
			Request("user/carefor", CAREFOR_MESSAGE);
			break;
		case R.id.strategyfragment_personalpage_layout1:// 他关注的人
			if (m_UserFocusInfo_list != null) {
				listview.setGeelyListViewAdapter(new PersonalPageFocusFileInfo(this, m_UserFocusInfo_list), false, false);
			}
			break;
		case R.id.strategyfragment_personalpage_layout2:// 他的粉丝
			if (m_UserFansInfo_list != null) {
				listview.setGeelyListViewAdapter(new PersonalPageFansFileInfo(this, m_UserFansInfo_list), false, false);
			}
			break;
		case R.id.strategyfragment_personalpage_layout3:// 他的策略
			showStrategy();
			break;
		}
	}

	/**
	 * 以 user = 该用户请求 path，结果交给 handler 的 what
	 */
	public void Request(String path, final int what) {
		Map<String, String> params = new HashMap<String, String>();
		// Null when no token was saved; PostParam turns a null value into an empty field.
		params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
		params.put("user", userid + "");
		// Offline, no request is sent and no message reaches the handler, so the dialog is closed
		// here instead.
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				NetworkHelper.PostParam("https://www.app-server.example/app/api/" + path, params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						// Runs on the HTTP client's thread; obj ends up holding the result_code
						// string that the follow branch checks.
						Message msg = handler.obtainMessage();
						msg.what = what;
						try {
							JSONObject object = new JSONObject(response.body().string());
							msg.obj = object.getString("result_code");
							// A non-zero code leaves the list field unchanged, and the handler
							// then skips its update because the field is still null or holds older
							// data.
							if (msg.obj.equals("0") && what != CAREFOR_MESSAGE) {
								JSONArray array = object.getJSONArray("result_content");
								if (what == STRATEGY_MESSAGE) {
									m_StrategyInfo_list = JsonUtil.getStrategyInfos(array, StrategyFragment_PersonalPageActivity.this);
								} else if (what == FOCUS_MESSAGE) {
									m_UserFocusInfo_list = JsonUtil.getUserFocusInfo(array, StrategyFragment_PersonalPageActivity.this);
								} else {
									m_UserFansInfo_list = JsonUtil.getUserFansInfo(array, StrategyFragment_PersonalPageActivity.this);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(Request request, IOException e) {

					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			stopProgressDialog();
			Toast.makeText(this, "网络已断开,请重新连接", 500).show();
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread after each callback has stored its list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STRATEGY_MESSAGE:
				if (m_StrategyInfo_list != null) {
					// The count is the number of entries returned, e.g. a three-element
					// result_content shows "3".
					tv_strategy_num.setText(m_StrategyInfo_list.size() + "");
					// With no strategies, name, identity and avatar keep their layout values,
					// since author details come only from a strategy entry.
					if (m_StrategyInfo_list.size() > 0) {
						// 作者信息取自他的策略
						StrategyInfo info = m_StrategyInfo_list.get(0);
						tv_name.setText(info.getNickname());
						tv_identity.setText(info.getIdentity());
						// The badge shows only when authenticationStatus is exactly 1.
						image_identity.setVisibility(info.getAuthenticationStatus() == 1 ? View.VISIBLE : View.GONE);
						LoadImgUtils.loadImage("http://www.sample-host.example/app/" + info.getHead(), image_head,
								StrategyFragment_PersonalPageActivity.this);
					}
					// The strategy list becomes the default content of the list view once it
					// arrives.
					showStrategy();
				}
				// Reached even when the list is null, so a failed strategy reply still closes the
				// dialog.
				stopProgressDialog();
				break;
			case FOCUS_MESSAGE:
				if (m_UserFocusInfo_list != null) {
					tv_focus_num.setText(m_UserFocusInfo_list.size() + "");
				}
				break;
			case FANS_MESSAGE:
				if (m_UserFansInfo_list != null) {
					tv_fans_num.setText(m_UserFansInfo_list.size() + "");
				}
				break;
			case CAREFOR_MESSAGE:
				// "0" means the follow succeeded; calling equals on the literal also covers a null
				// obj.
				if ("0".equals(msg.obj)) {
					Toast.makeText(StrategyFragment_PersonalPageActivity.this, "关注成功", 500).show();
					// Refetching fans lets the fans count include the new follower.
					Request("user/getfans", FANS_MESSAGE);
				} else {
					Toast.makeText(StrategyFragment_PersonalPageActivity.this, "关注失败", 500).show();
				}
				break;
			}
		}
	};

	/**
	 * Shared by the first strategy reply and the strategy layout click; does nothing before
	 * strategies have loaded.
	 */
	private void showStrategy() {
		if (m_StrategyInfo_list != null) {
			listview.setGeelyListViewAdapter(new StrategyFileInfo(this, m_StrategyInfo_list), false, false);
		}
	}

	private void startProgressDialog() {
		// Reuses the dialog while it exists, so repeated calls show one dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingProgressDialog(this);
		}
		mProgressDialog.show();
	}

	private void stopProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
