/*
 * Shows the signed-in user's profile summary and nine entry rows that each open their own screen.
 * Every value shown comes from SharedPreferencesUtil; nothing here fetches data itself.
 * onCreateView inflates the layout and calls init to find and wire the views. onResume calls
 * initLoadData, so the header is refilled each time the fragment comes back into view. The
 * personal data row is the only one started for a result, and onActivityResult uses that result to
 * refresh the name and head image.
 */
package com.mivira.happyprofit.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

public class UserFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "UserFragment";

	/**
	 * All nine rows use this fragment as their click listener, and onClick tells them apart by
	 * view id, so a new row needs both a setOnClickListener call in init and a case in onClick.
	 */
	RelativeLayout layout_data,// 个人资料
			layout_focus,// 关注
			layout_fans,// 粉丝
			layout_strategy,// 策略
			layout_money,// 宝盈
			layout_collection,// 收藏
			layout_interactive,// 互动
			layout_appointment,// 预约
			layout_setting;// 设置

	TextView text_name, text_identity, text_follow, text_fans, text_strategy,
			text_balance;

	ImageView img_head, img_identity;

	View view;

	/**
	 * Request code for the personal data screen, matched in onActivityResult.
	 */
	public static final int EDITOR_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated root is kept in a field because init looks up every child through it.
		view = inflater.inflate(R.layout.userfragment, null);
		init();
		return view;
	}

	/**
	 * Must run after view is assigned in onCreateView, since every lookup goes through view; a
	 * missing id in the layout would make the setOnClickListener calls below fail.
	 */
	public void init() {
		layout_data = (RelativeLayout) view.findViewById(R.id.userfragment_data); // 个人资料
		layout_focus = (RelativeLayout) view.findViewById(R.id.userfragment_follow_rl); // 关注
		layout_fans = (RelativeLayout) view.findViewById(R.id.userfragment_fans_rl); // 粉丝
		layout_strategy = (RelativeLayout) view.findViewById(R.id.userfragment_strategy_rl); // 策略
		layout_money = (RelativeLayout) view.findViewById(R.id.userfragment_money); // 宝盈
		layout_collection = (RelativeLayout) view.findViewById(R.id.userfragment_collection); // 收藏
		layout_interactive = (RelativeLayout) view.findViewById(R.id.userfragment_interactive); // 互动
		layout_appointment = (RelativeLayout) view.findViewById(R.id.userfragment_appointment); // 预约
		layout_setting = (RelativeLayout) view.findViewById(R.id.userfragment_setting); // 设置

		layout_data.setOnClickListener(this);
		layout_focus.setOnClickListener(this);
		layout_fans.setOnClickListener(this);
		layout_strategy.setOnClickListener(this);
		layout_money.setOnClickListener(this);
		layout_collection.setOnClickListener(this);
		layout_interactive.setOnClickListener(this);
		layout_appointment.setOnClickListener(this);
		layout_setting.setOnClickListener(this);

		text_name = (TextView) view.findViewById(R.id.userfragment_name);
		text_identity = (TextView) view.findViewById(R.id.userfragment_identityTEXT);
		img_head = (ImageView) view.findViewById(R.id.userfragment_head);
		img_identity =  (ImageView) view.findViewById(R.id.userfragment_identityIMG);
		text_follow = (TextView) view.findViewById(R.id.userfragment_follow);
		text_fans = (TextView) view.findViewById(R.id.userfragment_fans);
		text_strategy = (TextView) view.findViewById(R.id.userfragment_strategy);
		text_balance = (TextView) view.findViewById(R.id.userfragment_balance);
	}

	// 加载数值
	public void initLoadData() {
		// Every field is reread from SharedPreferencesUtil on each call, so values saved by other
		// screens show up the next time this runs.
		text_name.setText(SharedPreferencesUtil.getString(getActivity(), "nickname"));
		// The badge is GONE rather than INVISIBLE when the flag is false, so it takes no space in
		// the header.
		if (SharedPreferencesUtil.getBoolean(getActivity(), "isAuthentication")) {
			img_identity.setVisibility(View.VISIBLE);
		} else {
			img_identity.setVisibility(View.GONE);
		}
		// A stored headimg value is appended to a fixed base address and loaded into the view;
		// with no value, the default drawable is set as the background instead.
		if (SharedPreferencesUtil.getString(getActivity(), "headimg") != null) {
			LoadImgUtils.loadImage("http://www.sample-host.example/app/" +
							SharedPreferencesUtil.getString(getActivity(), "headimg"),
					img_head, getActivity());
		} else {
			img_head.setBackgroundResource(R.drawable.user_touxiang);
		}
		text_identity.setText(SharedPreferencesUtil.getString(getActivity(), "userinfo"));
		// Counts are stored as ints and turned into strings with + "", because
		// TextView.setText(int) would treat the number as a resource id.
		text_follow.setText(SharedPreferencesUtil.getInt(getActivity(),
				"followcount") + "");
		text_fans.setText(SharedPreferencesUtil.getInt(getActivity(),
				"fanscount") + "");
		text_strategy.setText(SharedPreferencesUtil.getInt(getActivity(),
				"strategycount") + "");
		// The balance is read as a whole number and ".00" is appended, so a stored 125 displays as
		// "125.00"; fractions are never shown.
		text_balance.setText(SharedPreferencesUtil.getInt(getActivity(),
				"balance")
				+ ".00");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreateView means the counts and name stay current after
		// returning from any of the opened screens.
		initLoadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.userfragment_data:// 个人资料
				intent = new Intent(getActivity(),
						UserFragment_PersonalDataActivity.class);
				// Started for a result so that onActivityResult can refresh the name and head
				// image after editing.
				startActivityForResult(intent, EDITOR_CODE);
				break;
			case R.id.userfragment_follow_rl:// 关注
				intent = new Intent(getActivity(),
						UserFragment_FocusActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_fans_rl:// 粉丝
				intent = new Intent(getActivity(),
						UserFragment_FansActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_strategy_rl:// 策略
				intent = new Intent(getActivity(),
						UserFragment_StrategyActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_money:// 宝盈
				intent = new Intent(getActivity(),
						UserFragment_MoneyActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_collection:// 收藏
				intent = new Intent(getActivity(),
						UserFragment_CollectionActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_interactive:// 互动
				intent = new Intent(getActivity(),
						UserFragment_InteractiveActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_appointment:// 预约
				intent = new Intent(getActivity(),
						UserFragment_AppointmentActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_setting:// 设置
				intent = new Intent(getActivity(),
						UserFragment_SettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so the refresh runs on any return, including a cancel.
		// Unlike initLoadData, a null headimg leaves the current image as it is.
		switch (requestCode) {
			case EDITOR_CODE:
				text_name
						.setText(SharedPreferencesUtil.getString(getActivity(), "nickname"));
				if (SharedPreferencesUtil.getString(getActivity(), "headimg") != null) {
					LoadImgUtils.loadImage("http://www.sample-host.example/app/"+
							SharedPreferencesUtil.getString(getActivity(), "headimg"),
							img_head, getActivity());
				}
				break;
			default:
				break;
		}
	}
}
