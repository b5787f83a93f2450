/*
 * Supplies the rows of the bank card list and deletes a card when the user confirms it. A row tap
 * goes to onListItemClicked, which stores the card and its id and shows a bottom dialog whose
 * remove button calls RequestDeleteBank. That method posts the card id and login token, and the
 * OkHttp callback sends the result code with the card to handler. On code "0" the handler removes
 * the card from the held list, calls NotifyDataChanged and stores the list back in MyApplication,
 * where the card screen's init reads it.
 */
package com.mivira.happyprofit.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作定义子项内容数据，和实现点击事件的监听
 */
public class BankCardFileInfo extends GeelyMainList {

    private static final String TAG = "BankCardFileInfo";
    /**
     * Held by reference: in UserFragment_UserBankCardActivity this is the list taken from
     * MyApplication, so removals here also change the activity's list.
     */
    private List<UserBankCard> m_UserBankCard;
    private static final int DELETE_BANK = 0;
    private Context mContext;
    private UserBankCard userBankCard = null;
    /**保存从list的item中的点击获取到具体哪一个cardid**/
    private int card_id;
    public BankCardFileInfo(Context context, List<UserBankCard> c_UserBankCard) {
        mContext = context;
        m_UserBankCard = c_UserBankCard;
    }

    @Override
    public int getFileCount() {
        return m_UserBankCard.size();
    }

    @Override
    public FileInfo getFileByIndex(int c_index) {
        return m_UserBankCard.get(c_index);
    }

    @Override
    public void onListItemClicked(FileInfo file) {
    	// A tap on a row that is not a UserBankCard keeps the previous card and id, and the dialog
    	// still opens.
    	if (file instanceof UserBankCard) {
			userBankCard = (UserBankCard) file;
			card_id = userBankCard.getCard_id();
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_userbankcard, null);
		final Dialog dialog = new AlertDialog.Builder(mContext).create();  
		dialog.show();
		dialog.getWindow().setContentView(layout); 
		// The dialog's window is pinned to the bottom of the screen and closes on an outside
		// touch.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv_remove = (TextView) layout.findViewById(R.id.dialog_userbankcard_remove);
		tv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RequestDeleteBank();
			}
		});
		TextView tv_cancel = (TextView) layout.findViewById(R.id.dialog_userbankcard_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }

    public void RequestDeleteBank() {
        // The card is copied to a local before the request, so a later tap that changes the field
        // cannot change which card the reply removes.
        final UserBankCard card = userBankCard;
        // Example: card_id 7 is sent as bank="7".
        Map<String, String> params = new HashMap<String, String>();
        //设定银行卡id
        params.put("bank", card_id + "");
        params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
        boolean networkflag = IsNetworkAvailableUtil.isNetworkAvailable(mContext);
		// Offline, only a toast is shown; no request is sent and the list is unchanged.
		if (networkflag) {
			try {
				NetworkHelper.PostParam("https://www.api-server.example/app/api/user/deletebank", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							// The response arrives on an OkHttp worker thread, so the code and the
							// card it is for are passed to handler for the list changes.
							Message message = handler.obtainMessage();
							message.what = DELETE_BANK;
							message.obj = Pair.create(result_code, card);
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(DELETE_BANK, Pair.create("", card)));
						}
					}
					// A failed request leaves the list unchanged and shows the failure toast.
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendMessage(handler.obtainMessage(DELETE_BANK, Pair.create("", card)));
					}
				});
			} catch (IOException e) {
				// If PostParam throws, nothing reaches handler, so neither result toast is shown.
				e.printStackTrace();
			}
		}else {
			Toast.makeText(mContext, "网络已断开，请重新连接", 500).show();
		}	
	}
	@Override
	public int getSelectedPosition() {
		return -1;
	}	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETE_BANK:
				Pair<String, UserBankCard> reply = (Pair<String, UserBankCard>) msg.obj;
				if (reply.first.equals("0")) {
					// remove matches by equals; if the card is already gone the list is unchanged,
					// yet setData and the success toast still run.
					m_UserBankCard.remove(reply.second);
					NotifyDataChanged();
					//将删除后的银行卡列表保存到本地缓存
					MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
					// Passes the reduced list to MyApplication, which init in
					// UserFragment_UserBankCardActivity reads back through getData.
					myApplication.setData(m_UserBankCard);
					Toast.makeText(mContext, "删除成功", 500).show();
				}else {
					Toast.makeText(mContext, "删除失败", 500).show();
				}
				break;
			}
		}
		
	};
	@Override
	public String getNullListText() {
		return "还没有绑定银行卡";
	}
	@Override
	public View getNullListView() {
		ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_defined_progress_dialog));
		return imageView;
	}
	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) {
	}
	/**
	 * Swaps in a new list reference; later deletions then remove from, and store back, that list.
	 */
	public void refresh(List<UserBankCard> c_UserBankCard){
		m_UserBankCard = c_UserBankCard;
		NotifyDataChanged();
	}
}
