/*
 * Supplies the rows of the user's appointment list and handles the two actions a row offers:
 * calling the product's phone number or cancelling the appointment. OnListNativeClicked stores the
 * tapped row and its id in fields; for a cancel it shows a confirm dialog whose confirm button
 * calls RequestCancelAppointment. That method posts the login token and the stored id to the
 * server, and the OkHttp callback passes the result code with the row to handler. The handler
 * removes the row and calls NotifyDataChanged only when the code is "0".
 */
package com.mivira.happyprofit.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserAppointmentInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFileInfo extends GeelyMainList{
	private static final String TAG = "AppointmentFileInfo";
	private static final int CANCEL_APPOINTMENT = 0;
	private Context mContext;
	
	/** 保存产品ID，请求服务器时使用 */
	private int product_id;
	
	private UserAppointmentInfo userAppointmentInfo = null;
	/** 预约项目列表 */
	private List<UserAppointmentInfo> m_UserAppointmentInfo;
	/**
	 * The list is held by reference, so removals made by handler change the caller's list as well.
	 */
	public AppointmentFileInfo(Context context,List<UserAppointmentInfo> c_UserAppointmentInfo){
		mContext = context;
		m_UserAppointmentInfo = c_UserAppointmentInfo;
	}
	@Override
	public int getFileCount() {
		// getFileCount and getFileByIndex read straight from the held list, so they reflect
		// removals and refresh at once.
		return m_UserAppointmentInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index) {
		return m_UserAppointmentInfo.get(c_index);
	}

	@Override
	public void onListItemClicked(FileInfo fileInfo) {
		
	}
	@Override
	public int getSelectedPosition() {
		return -1;
	}
	/**
	 *   拨打电话，或弹出取消预约的dialog
	 */
	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) {
		// The row is kept in fields for the cancel request, which passes it on to handler with the
		// reply, so a second action before the reply does not change the row removed.
		if (fileInfo instanceof UserAppointmentInfo) {
			userAppointmentInfo = (UserAppointmentInfo) fileInfo;
			product_id = userAppointmentInfo.getId();
		}
		// id 0 starts ACTION_CALL with a tel: URI built from the row's phone, which places the
		// call directly rather than opening the dialer; id 1 opens the cancel confirm dialog;
		// other ids do nothing.
		if (id == 0) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userAppointmentInfo.getProductPhone()));
			mContext.startActivity(intent);
		}else if(id == 1){
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_calcelappointment, null);
			final Dialog dialog = new AlertDialog.Builder(mContext).create();  
			// Content is set on the window after show(), replacing the AlertDialog's own layout;
			// tapping outside dismisses it.
			dialog.show();
			dialog.getWindow().setContentView(contentView); 
			dialog.setCanceledOnTouchOutside(true);
			RelativeLayout layout_cancel = (RelativeLayout) contentView.findViewById(R.id.dialog_calcelappointment_rl1);
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog is closed before the request starts; the request reports its
					// outcome by toast.
					RequestCancelAppointment();
				}
			});
			RelativeLayout layout_mess = (RelativeLayout) contentView.findViewById(R.id.dialog_calcelappointment_rl2);
			layout_mess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	/**
	 * 取消预约请求
	 */
	public void RequestCancelAppointment() {
		final UserAppointmentInfo info = userAppointmentInfo;
		// Example: with product_id 42 the form carries order="42" along with the stored login
		// token.
		Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
        params.put("order", product_id + "");
        boolean networkflag = IsNetworkAvailableUtil.isNetworkAvailable(mContext);
		// Offline, only a toast is shown; no request is sent and no handler message is made.
		if (networkflag) {
			try {
				NetworkHelper.PostParam("https://www.api-server.example/app/api/product/cancelorder", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							Message message = handler.obtainMessage();
							message.what = CANCEL_APPOINTMENT;
							message.obj = Pair.create(result_code, info);
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(CANCEL_APPOINTMENT, Pair.create("", info)));
						}
					}
					// A failed request leaves the list unchanged and shows the failure toast.
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendMessage(handler.obtainMessage(CANCEL_APPOINTMENT, Pair.create("", info)));
					}
				});
			} catch (IOException e) {
				// If PostParam throws here, no message reaches handler, so the list stays as it is
				// and no result toast appears.
				e.printStackTrace();
			}
		}else {
			Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}		
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/**
			 *   取消预约
			 */
			case CANCEL_APPOINTMENT:
				Pair<String, UserAppointmentInfo> reply = (Pair<String, UserAppointmentInfo>) msg.obj;
				// "0" means cancelled; a failed request or an unreadable reply comes as "".
				if (reply.first.equals("0")) {
					// remove matches by equals against the held list; a row already gone leaves
					// the list unchanged but still gets the success toast.
					m_UserAppointmentInfo.remove(reply.second);
					NotifyDataChanged();
					Toast.makeText(mContext, "取消预约成功", 500).show();
				}else {
					Toast.makeText(mContext, "取消预约失败", 500).show();				
				}
				break;
			}
		}
	};
	@Override
	public String getNullListText() {
		return "还没有我的预约";
	}
	@Override
	public View getNullListView() {
		ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_defined_progress_dialog));
		return imageView;
	}
	/**
	 * Replaces the held list reference rather than copying it, then calls NotifyDataChanged; later
	 * removals apply to the new list.
	 */
	public void refresh(List<UserAppointmentInfo> c_UserAppointmentInfo){
		m_UserAppointmentInfo = c_UserAppointmentInfo;
		NotifyDataChanged();
	}
}
