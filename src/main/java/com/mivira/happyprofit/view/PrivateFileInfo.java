/*
 * Feeds a list of PrivateInfo products to GeelyMainList and decides what a row tap does. When the
 * stored isDetail flag is true, the tapped product becomes the selection: its ID is stored as
 * m_position, the list is refreshed, the productDetail callback receives the id, and the id and
 * name are saved to SharedPreferences with a toast. Otherwise the tap opens
 * FinancialFragment_PrivateDeatilActivity with product_id as an extra.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivira.happyprofit.financial.FinancialFragment_PrivateDeatilActivity;
import com.mivira.happyprofit.model.PrivateInfo;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.util.List;

public class PrivateFileInfo extends GeelyMainList{
	
	private static final int PRIVATE = 0;
	private List<PrivateInfo> m_PrivateInfo;
	private Context mContext;
	private final static String TAG="PrivateFileInfo";
	private int product_id;
	/**
	 * Holds the ID of the selected product, not a list index; -1 means nothing is selected.
	 */
	private int m_position = -1;
	private productDetail detail;
	
	public PrivateFileInfo(Context context,List<PrivateInfo> c_PrivateInfo)
	{
		mContext=context;
		m_PrivateInfo=c_PrivateInfo;
	}
	@Override
	public int getFileCount() 
	{
		
		return m_PrivateInfo.size();
	}

	@Override
	public FileInfo getFileByIndex(int c_index)
	{
		// Copies the product id into FileInfo's ID, which onListItemClicked later reads into
		// m_position.
		m_PrivateInfo.get(c_index).setID(m_PrivateInfo.get(c_index).getId());
		return m_PrivateInfo.get(c_index);
	}

	@Override
	public void onListItemClicked(FileInfo c_bind_file) {//点击跳转私募详情页	
		PrivateInfo privateInfo = null;
		if(c_bind_file instanceof PrivateInfo){
			privateInfo = (PrivateInfo)c_bind_file;
			product_id = privateInfo.getId();
		}
		if(SharedPreferencesUtil.getBoolean(mContext, "isDetail")){
			m_position = c_bind_file.getID();
			NotifyDataChanged();
			// setProductdetail must be called before a tap in selection mode, because detail is
			// used here without a check.
			detail.detail(product_id);
			SharedPreferencesUtil.setInt(mContext, "product_id", product_id);
			SharedPreferencesUtil.setString(mContext, "product_name", privateInfo.getProductName());
			Toast.makeText(mContext, "您选中了产品:"+privateInfo.getProductName(), 500).show();
		}else{
			Intent intent =new Intent(mContext,FinancialFragment_PrivateDeatilActivity.class);
			intent.putExtra("product_id", product_id);
			mContext.startActivity(intent);
		}
	}
	public interface productDetail{
		public void detail(int product_id);
	}
	public void setProductdetail(productDetail detail){
		this.detail = detail; 
	}
	@Override
	public void OnListNativeClicked(FileInfo fileInfo, int id) 
	{
		
		
	}
	@Override
	public String getNullListText() {
		
		return "还没有顶级私募";
	}

	@Override
	public View getNullListView() {
		return null;
	}
	//数据更新
	public void refresh(List<PrivateInfo>  c_PrivateInfo)
	{
		m_PrivateInfo=c_PrivateInfo;
		NotifyDataChanged();
	}
	@Override
	public int getSelectedPosition() {
		return m_position;
	}

}
