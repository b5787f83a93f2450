/*
 * Builds the view for one bank card row, showing the card type and a label made from the last four
 * characters of the card code. It reuses the ListItem it is given, rebinding it to this object,
 * and inflates the row layout only when that item has none yet.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserBankCard;

public class BankCardFilecontentInfo extends FileInfo{
	private static final String TAG = "BankCardFilecontentInfo";
	private Context mContext;
	private View m_main_layout;
	private ListItem m_show_item;
	private TextView cardType,cardCode;
	private GeelyListViewAdapter m_last_adapter;
	
	public BankCardFilecontentInfo(Context context){
		mContext = context;
	}

	@Override
	public void setFileFocus(boolean c_focus) {
	}
	
	@Override
	public View getFileItem(View c_old_view, GeelyListViewAdapter adapter,FileInfo info) {
		//获取用户绑定的银行卡
		UserBankCard userBankCard = null;
		if (info instanceof UserBankCard) {
			userBankCard = (UserBankCard) info;
		}
		m_last_adapter = adapter;
		if (c_old_view == null && !(c_old_view instanceof ListItem)) {
			m_show_item = new ListItem(mContext, this);
		} else {
			m_show_item = (ListItem) c_old_view;
			m_show_item.setBindFile(this);
		}
		m_main_layout = m_show_item.getMainLayout();
		if (m_main_layout == null) {
			m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.userfragment_userbankcard_listview, null);
			m_main_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			m_show_item.setMainLayout(m_main_layout);
		}
		//银行卡类型，类似招商银行
		cardType = (TextView) m_main_layout.findViewById(R.id.userfragment_userbankcard_listview_cardtype);
		//银行卡尾号
		cardCode =  (TextView) m_main_layout.findViewById(R.id.userfragment_userbankcard_listview_cardcode);
		// Without a UserBankCard a reused row keeps its earlier texts.
		if (userBankCard != null) {
			cardType.setText(userBankCard.getCardType());
			// Takes the last four characters, so the card code must be at least four long; for
			// example "1234567890" gives "7890" and the label "尾数7890储蓄卡".
			String subString = userBankCard.getCardCode().substring(userBankCard.getCardCode().length() - 4, userBankCard.getCardCode().length());
			cardCode.setText("尾数" + subString + "储蓄卡");
		}
		return m_show_item;
	}
	/**
	 * This listener is not set on any view here. Row taps reach
	 * BankCardFileInfo.onListItemClicked.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
        }		
	};
}
