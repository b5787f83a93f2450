/*
 * Shows the user's bound bank cards in a pull-to-refresh GeelyListView and offers a drop-down menu
 * whose two buttons open other activities. onCreate calls init, which wires the views, takes the
 * card list held by MyApplication and passes it to initData, which wraps it in a BankCardFileInfo
 * adapter. A pull refresh waits two seconds on handler, rebuilds the adapter from the same list
 * and then stops the list's refresh and load-more states. Card deletions made through
 * BankCardFileInfo remove items from this same list object, so a later refresh shows them gone.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.view.BankCardFileInfo;
import com.mivira.happyprofit.view.GeelyListView;

import java.util.ArrayList;
import java.util.List;

public class UserFragment_UserBankCardActivity extends Activity implements View.OnClickListener,GeelyListView.IXListViewListener{
	private static final String TAG = "UserFragment_UserBankCardActivity";
	private static final int BANKCARD_MESSAGE = 0;
	ImageView image_back;
	GeelyListView listView;
	BankCardFileInfo fileInfo;
	RelativeLayout layout_pop;
	PopupWindow popupWindow;
	/**
	 * Both flags are passed to setGeelyListViewAdapter in initData and are reset to false in
	 * onResume.
	 */
	boolean isSpinner = false;
	boolean isCollection = false;
	List<UserBankCard> mUserBankCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_userbankcard);
		init();
	}
	public void init(){
		image_back = (ImageView) findViewById(R.id.userfragment_userbankcard_back);
		image_back.setOnClickListener(this);
		listView = (GeelyListView) findViewById(R.id.userfragment_userbankcard_lv);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Pull-to-refresh is on and load-more is off; onLoadMore has an empty body.
		listView.setPullLoadEnable(false);
		layout_pop = (RelativeLayout) findViewById(R.id.userfragment_userbankcard_pop);
		layout_pop.setOnClickListener(this);
		if (layout_pop != null) {
			popupWindow = new PopupWindow(this);
		}
		mUserBankCard = new ArrayList<UserBankCard>();
		//本地获取顺便绑定银行卡列表
		MyApplication myApplication = (MyApplication) getApplicationContext();
		// getData replaces the empty list made just above; if it returns null, initData only logs
		// and no adapter is set.
		mUserBankCard = myApplication.getData();
		initData();
	}

	private void initData() {
		//初始化子项信息
		if (mUserBankCard != null) {
			// A new BankCardFileInfo is built on every call, including each refresh, and bound
			// again to the list view with the current spinner and collection flags.
			fileInfo = new BankCardFileInfo(UserFragment_UserBankCardActivity.this, mUserBankCard);
			fileInfo.refresh(mUserBankCard);
			listView.setGeelyListViewAdapter(fileInfo, isSpinner, isCollection);
		}else {
			Log.e(TAG, "还没绑定银行卡");
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means every adapter built after the activity resumes gets false for both
		// flags.
		isSpinner = false;
		isCollection = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfragment_userbankcard_back:
			finish();
			break;
		case R.id.userfragment_userbankcard_pop:
			initPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Each call inflates a new content view and a new PopupWindow, replacing the one made in init,
	 * and shows it directly below layout_pop with no offset. The window is created focusable, so
	 * the content view can receive the back key handled below.
	 */
	public void initPopupWindow() {
		View contentView = LayoutInflater.from(UserFragment_UserBankCardActivity.this).inflate(R.layout.popupwindow_userbankcard, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAsDropDown(layout_pop, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		Button button_bankcard = (Button) contentView.findViewById(R.id.popupwindow_userbankcard_btn1);
		button_bankcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_bankcard = new Intent(UserFragment_UserBankCardActivity.this, UserFragment_BankNumberActivity.class);
				startActivity(intent_bankcard);
				popupWindow.dismiss();
			}
		});
		Button button_findpassword = (Button) contentView.findViewById(R.id.popupwindow_userbankcard_btn2);
		button_findpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_findpassword = new Intent(UserFragment_UserBankCardActivity.this, UserFragment_MessageForgetWithdrawalPassActivity.class);
				startActivity(intent_findpassword);
				popupWindow.dismiss();
			}
		});
		// Any touch on the content view closes the menu and clears the field; returning false
		// leaves the event unconsumed.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the menu and is consumed by returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Created with the activity on its thread, so the delayed Runnable from onRefresh runs there
	 * and may touch views; its BANKCARD_MESSAGE case takes no action.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BANKCARD_MESSAGE:
				break;
			}	
		}	
	};	
	
	/**
	 * GeelyListView calls this on a pull; after 2000 ms the adapter is rebuilt from mUserBankCard,
	 * which is not read again from MyApplication, and onLoad ends the refresh.
	 */
	@Override
	public void onRefresh() {
		/**
		 * 延时两秒执行run()中的代码
		 */
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/* 刷新数据 */
				initData();
				onLoad();
	        }
	    }, 2000);
	}

	@Override
	public void onLoadMore() {

	}
	/**
	 * Stops both refresh and load-more on the list view; onRefresh calls it after rebuilding the
	 * adapter.
	 */
	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}	
}
