/*
 * Backs a list of strategy posts held in a List<StrategyInfo> and handles taps on an item and on
 * its inline controls. A control tap records the chosen post and its view id in fields, then
 * either opens a bottom dialog or directly calls one of the Request methods, which POST the login
 * token and that id to the server. The network callbacks never touch the UI; they post the result
 * code to handler, which shows a toast and, after a successful delete or cancel-collection,
 * removes the post from the list and redraws it. refresh swaps in a new list.
 */
package com.mivira.happyprofit.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.strategy.StrategyFragment_BodyActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_PersonalPageActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyFileInfo extends GeelyMainList{
	
	private static final String TAG = "StrategyFileInfo";
	/**
	 * getFileCount and getFileByIndex read this list, and the handler removes entries from it in
	 * place, so the caller's list object changes too.
	 */
	private List<StrategyInfo> m_StrategyInfo;
	private Context mContext;
	/**
	 * Post from the last control tap; RequestDeleteStrategy and RequestCancelCollection capture it
	 * at the moment they start.
	 */
	private StrategyInfo strategyInfo = null;
	//当前条目详情的id
	private int strategy_view_id;
	
	//删除帖子
	private static final int DELETE_STRATEGY = 0x0000;
	//收藏帖子
	private static final int COLLECTION_STRATEGY = 0X0111;
	//取消收藏
	private static final int CANCEL_COLLECTION_STRATEGY = 0X0222;
	//点赞帖子
	private static final int ZAN_STRATEGY = 0X0333;
	//取消赞帖子
	private static final int CANCELZAN_STRATEGY = 0X0444;
	//刷新页面
	private static final int REFRESH = 0X0555;
	/**
	 * Created with no Looper argument, so it delivers messages on the thread that constructs this
	 * object; the OkHttp callbacks send to it so that toasts and list changes happen there rather
	 * than on the network thread. In every case a result code of "0" counts as success, and
	 * anything else, including the placeholder sent on parse or network failure, counts as
	 * failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECTION_STRATEGY:
				if(msg.obj.equals("0")){
					Toast.makeText(mContext, "收藏成功", 500).show();
				}else{
					Toast.makeText(mContext, "收藏失败", 500).show();
				}
				break;
            case CANCEL_COLLECTION_STRATEGY:
            	// Cancel-collection carries a Pair of the result code and the post captured when
            	// the request began, so the removed entry is the one the user chose even if
            	// another item was tapped since.
            	Pair<String, StrategyInfo> cancelled = (Pair<String, StrategyInfo>) msg.obj;
            	if(cancelled.first.equals("0")){
            		// List.remove(Object) drops the first entry equal to that post and leaves the
            		// list unchanged if it is already gone; NotifyDataChanged then redraws the
            		// rows.
            		m_StrategyInfo.remove(cancelled.second);
                    NotifyDataChanged();
					Toast.makeText(mContext, "取消成功", 500).show();
				}else{
					Toast.makeText(mContext, "取消失败", 500).show();
				}
				break;
            case CANCELZAN_STRATEGY:
				if(msg.obj.equals("0")){
					Toast.makeText(mContext, "取消点赞成功", 500).show();
				}else{
					Toast.makeText(mContext, "取消点赞失败", 500).show();
				}
				break;
            case ZAN_STRATEGY:
            	if(msg.obj.equals("0")){
					Toast.makeText(mContext, "点赞成功", 500).show();
				}else{
					Toast.makeText(mContext, "点赞失败", 500).show();
				}
            	break;
            case DELETE_STRATEGY:
            	Pair<String, StrategyInfo> deleted = (Pair<String, StrategyInfo>) msg.obj;
            	if(deleted.first.equals("0")){
            		// After a successful delete the remaining count is saved under
            		// "strategycount"; for example, 5 posts before the delete store 4.
            		m_StrategyInfo.remove(deleted.second);
                    NotifyDataChanged();
					Toast.makeText(mContext, "删除成功", 500).show();
					//存储文章数量
					SharedPreferencesUtil.setInt(mContext, "strategycount", m_StrategyInfo.size());
				}else{
					Toast.makeText(mContext, "删除失败", 500).show();
				}
            	break;
            case REFRESH:
            	//刷新界面时更新数据
            	NotifyDataChanged();
            	break;
			}
		};
	};
	
	
	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public StrategyFileInfo(Context c_Context,List<StrategyInfo> c_StrategyInfo)
	{
		mContext = c_Context;
		m_StrategyInfo = c_StrategyInfo;
	}
		
	
	@Override
	public int getFileCount() {
		return m_StrategyInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index) {
		//把帖子的ID设为条目的ID
    	m_StrategyInfo.get(c_index).setID(m_StrategyInfo.get(c_index).getStrategy_view_id());
		// Returns the same list entry after its ID has been overwritten with the view id, so the
		// two agree for any item the list has fetched; an index outside 0 to size minus 1 throws
		// from List.get.
		return (m_StrategyInfo.get(c_index));
	}

	@Override
	public void onListItemClicked(FileInfo file) {
		// The intent is started even when file is not a StrategyInfo, in which case the detail
		// screen gets no strategyInfo extra.
		Intent intent = new Intent(mContext,StrategyFragment_BodyActivity.class);
		if(file instanceof StrategyInfo){
			StrategyInfo strategyInfo = (StrategyInfo) file;
			Bundle bundle = new Bundle();
			bundle.putParcelable("strategyInfo", strategyInfo);
		    intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}

	@Override
	public View getNullListView() {
		return null;
	}

	@Override
	public String getNullListText() {
		return "没有数据!";
	}

	@Override
	public int getSelectedPosition() {
		// -1 reports that no row is selected.
		return -1;
	}


	@Override
	public void OnListNativeClicked(FileInfo fileInfo,final int id) {
		
		// Stores the tapped post and its view id in fields; every Request method reads
		// strategy_view_id when it runs, so this must happen before any of them. A null fileInfo
		// keeps the previous view id.
		strategyInfo = (StrategyInfo) fileInfo;
		if(strategyInfo!=null){
		  strategy_view_id = strategyInfo.getStrategy_view_id();
		}
		
		// id selects the control: 0 opens the collect/delete dialog, 1 opens the cancel-collection
		// dialog, 2 and 3 remove or give a like directly, and 4 opens the author's personal page;
		// other values do nothing.
		if(id == 0){
		    //点击收藏item所弹出的提示框
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_userstrategy, null);
			final Dialog dialog = new AlertDialog.Builder(mContext).create();
			// show() comes before setContentView so the custom layout replaces the content the
			// AlertDialog sets up when first shown; the window is then pinned to the bottom, and a
			// tap outside closes it.
			dialog.show();
			dialog.getWindow().setContentView(view);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			dialog.setCanceledOnTouchOutside(true);
			
			RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.dialog_userstartegy_collection);
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each choice dismisses the dialog before sending its request, so the outcome
					// shows only as a toast from the handler.
					dialog.dismiss();
					//点击收藏进行的操作
					RequestCollectionStrategy();
					
				}
			});
			
			RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.dialog_userstartegy_delete);
			layout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//进行删除操作
					RequestDeleteStrategy();
				}
			});
			
			RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.dialog_userstartegy_cancel);
			layout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}else if(id == 1){
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_usercollection, null);
			final Dialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.show();
			dialog.getWindow().setContentView(view);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			dialog.setCanceledOnTouchOutside(true);
			
			RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.dialog_usercollection_cancel_collection);
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//点击取消收藏进行的操作
					RequestCancelCollection();
				}
			});
			
			RelativeLayout layout2 = (RelativeLayout) view
					.findViewById(R.id.dialog_usercollection_cancel);
			layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
            
		}else if(id == 2){
			//点击取消赞进行的操作
			RequestCancelZan();
		}else if(id == 3){
			//点击点赞进行的操作
			RequestZan();
		}else if(id == 4){
			Intent intent = new Intent(mContext,StrategyFragment_PersonalPageActivity.class);
			// strategyInfo is the post just tapped; the personal page receives its author id under
			// "userid".
			intent.putExtra("userid", strategyInfo.getUserid());
			mContext.startActivity(intent);
		}
		
	}
	/**
	 * Adds the current post to the user's collection by posting the stored login token and
	 * strategy_view_id as "theme"; when the device is offline it shows a toast and sends nothing.
	 * Success only shows a toast and leaves the list unchanged.
	 */
	public void RequestCollectionStrategy(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
		params.put("theme", strategy_view_id +"");
		
		if(IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
			try {
				NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/collection", params, new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							// Runs on the OkHttp thread; the body is parsed and result_code
							// forwarded, and bad JSON or a missing key sends the failure
							// placeholder so the handler still shows the failure toast.
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							Message msg = handler.obtainMessage();
							msg.what = COLLECTION_STRATEGY;
							msg.obj = result_code;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(COLLECTION_STRATEGY, ""));
						}
						
						
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						handler.sendMessage(handler.obtainMessage(COLLECTION_STRATEGY, ""));
					}
				});
			} catch (IOException e) {
				// An IOException thrown while starting the request is only logged; no message
				// reaches the handler, so no toast appears.
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
		
	}
	public void RequestDeleteStrategy(){
		// Captured before the asynchronous call so the callback removes this post even if
		// strategyInfo is replaced by a later tap.
		final StrategyInfo info = strategyInfo;
		Map<String, String> params = new HashMap<String,String>();
		params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
		params.put("theme", strategy_view_id + "");
		if(IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
			try {
				NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/deletetheme", params, new Callback() {
					
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							Message msg = handler.obtainMessage();
							msg.what = DELETE_STRATEGY;
							// Both the code and the post travel to the handler because removal
							// needs the exact entry.
							msg.obj = Pair.create(result_code, info);
							handler.sendMessage(msg);
						} catch (JSONException e) {
						    e.printStackTrace();
						    handler.sendMessage(handler.obtainMessage(DELETE_STRATEGY, Pair.create("", info)));
						}
						
					}
					
					@Override
					public void onFailure(Request request, IOException e) {
						// A network failure still reports the captured post, and the placeholder
						// code makes the handler keep it in the list.
						handler.sendMessage(handler.obtainMessage(DELETE_STRATEGY, Pair.create("", info)));
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
				
	}
	public void RequestCancelCollection(){
		// Captured for the same reason as in RequestDeleteStrategy, since the handler removes this
		// post when cancellation succeeds.
		final StrategyInfo info = strategyInfo;
		Map<String, String> params = new HashMap<String,String>();
		params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
		params.put("theme", strategy_view_id + "");
		if(IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
		   try {
			  NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/cancelcollection", params, new Callback() {
				
		   			@Override
		   			public void onResponse(Response response) throws IOException {
		   			   try {
					    JSONObject jsonObject = new JSONObject(response.body().string());
						 String result_code = jsonObject.getString("result_code");
							Message msg = handler.obtainMessage();
							msg.what = CANCEL_COLLECTION_STRATEGY;
							msg.obj = Pair.create(result_code, info);
							handler.sendMessage(msg);
					    } catch (JSONException e) {
					    	e.printStackTrace();
					    	handler.sendMessage(handler.obtainMessage(CANCEL_COLLECTION_STRATEGY, Pair.create("", info)));
					    }
					    
		   			}
					
		   			@Override
		   			public void onFailure(Request request, IOException e) {
		   				handler.sendMessage(handler.obtainMessage(CANCEL_COLLECTION_STRATEGY, Pair.create("", info)));
		   			}
			 });
		   } catch (IOException e) {
			e.printStackTrace();
		 }
		}else{
			   Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
	}
	/**
	 * Likes the current post; like RequestCollectionStrategy it forwards only the result code, so
	 * the handler shows a toast without changing the list.
	 */
	public void RequestZan(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
		params.put("theme", strategy_view_id + "");
		if(IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
		   try {
			  NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/praise", params, new Callback() {
				
		   			@Override
		   			public void onResponse(Response response) throws IOException {
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							Message msg = handler.obtainMessage();
							msg.what = ZAN_STRATEGY;
							msg.obj = result_code;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(ZAN_STRATEGY, ""));
						}
					
		   			}
					
		   			@Override
		   			public void onFailure(Request request, IOException e) {
		   				handler.sendMessage(handler.obtainMessage(ZAN_STRATEGY, ""));
		   			}
			 });
		   } catch (IOException e) {
			e.printStackTrace();
		 }
		}else{
			   Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
	}
	/**
	 * Removes the like from the current post; same flow as RequestZan with its own message code.
	 */
	public void RequestCancelZan(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("logintoken", SharedPreferencesUtil.getString(mContext,"logintoken"));
		params.put("theme", strategy_view_id + "");
		if(IsNetworkAvailableUtil.isNetworkAvailable(mContext)){
		   try {
			  NetworkHelper.PostParam("https://www.api-host.example/app/api/theme/cancelpraise", params, new Callback() {
				
		   			@Override
		   			public void onResponse(Response response) throws IOException {
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							String result_code = jsonObject.getString("result_code");
							Message msg = handler.obtainMessage();
							msg.what = CANCELZAN_STRATEGY;
							msg.obj = result_code;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(CANCELZAN_STRATEGY, ""));
						}
		   			}
					
		   			@Override
		   			public void onFailure(Request request, IOException e) {
		   				handler.sendMessage(handler.obtainMessage(CANCELZAN_STRATEGY, ""));
		   			}
			 });
		   } catch (IOException e) {
			e.printStackTrace();
		 }
		}else{
			   Toast.makeText(mContext, "网络已断开,请重新连接", 500).show();
		}
	}
	/**
	 * 刷新页面
	 */
	public void refresh(List<StrategyInfo> c_StrategyInfo){
		// Replaces the list reference rather than its contents, so later removals by the handler
		// act on the new list; the view is redrawn right away.
		m_StrategyInfo = c_StrategyInfo;
		NotifyDataChanged();
	}
}
