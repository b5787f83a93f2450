/*
 * Binds one strategy post into a recyclable list row and passes taps on that row to the list
 * adapter. getFileItem reuses or creates a ListItem and inflates the row layout once per ListItem.
 * It then looks up every child view into fields, shows or hides optional areas from two stored
 * flags, and fills the views from the bound StrategyInfo. The click listener reads those same
 * fields, so it always acts on the views and data from the most recent getFileItem call. Each tap
 * reaches the adapter as an integer action code.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.LoadImgUtils_line;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

public class StrategyFilecontentInfo extends FileInfo{
		
		private static final String TAG = "StrategyFilecontentInfo";
		private View m_main_layout;
		/**
		 * Row wrapper returned to the list; when a recycled view is passed in, it is rebound to
		 * this object.
		 */
		private ListItem m_show_item;
		/**
		 * Adapter from the last bind; every click goes through it, and clicks do nothing until a
		 * bind has set it.
		 */
		private GeelyListViewAdapter m_last_adapter;
		private TextView nickname,time,identity,title,target,content,comment, zan, collection;//名称，时间，身份，方向，内容，评论，赞，收藏   
		private ImageView head, viewIMG, zanIMG, collectionIMG,collectionUser,commentIMG,genius;//头像，赞图片，收藏图片
		private RelativeLayout layout;
		/**
		 * Set only when the bound FileInfo is a StrategyInfo, so other info types keep whatever
		 * value an earlier bind left here.
		 */
		StrategyInfo strategyInfo=null;
		private Context mContext;
		/**
		 * isZan mirrors the like state shown in the row so the like button knows which way to
		 * toggle.
		 */
		boolean isZan,isflase;
		
		public StrategyFilecontentInfo(Context context) {
			mContext = context;
		}

		@Override
		public void setFileFocus(boolean c_focus) {
			
		}
		
		@Override
		public View getFileItem(View c_old_view,GeelyListViewAdapter adapter, FileInfo info) {
			if(info instanceof StrategyInfo){
				strategyInfo=(StrategyInfo)info;
			}
			
			m_last_adapter = adapter;
 
			// A new ListItem is built when no old view is given; otherwise the old view is cast to
			// ListItem and rebound to this object.
			if( c_old_view == null && !(c_old_view instanceof ListItem) ){ 
				m_show_item = new ListItem(mContext,this);
			} else {
				m_show_item = (ListItem)c_old_view;
				m_show_item.setBindFile(this);
			} 
			 
			m_main_layout = m_show_item.getMainLayout();
			// The inflated layout is cached on the ListItem, so inflation happens only the first
			// time that ListItem is used.
			if(m_main_layout == null){
				m_main_layout = LayoutInflater.from(mContext).inflate(R.layout.strategyfragment_listview, null);
				m_main_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				m_show_item.setMainLayout(m_main_layout);
			} 
			
			// Views are looked up on every bind because a recycled ListItem may last have served
			// another object.
			nickname=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_nickname);
			time=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_time);
			identity=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_identity);
			title=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_title);
			target=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_direction);
			content=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_strategy);
			comment=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_comments);
			zan=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_zan);
			collection=(TextView) m_main_layout.findViewById(R.id.strategyfragment_listview_collection);
			viewIMG=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_createview_image);
			head=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_head);
			head.setOnClickListener(clickListener);
			genius=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_genius);
			commentIMG=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_comments_image);
			zanIMG=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_zan_image);
			zanIMG.setOnClickListener(clickListener);
			collectionIMG=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_collection_image);
			layout=(RelativeLayout) m_main_layout.findViewById(R.id.strategyfragment_listview_rl1);
			layout.setOnClickListener(clickListener);
			collectionUser=(ImageView) m_main_layout.findViewById(R.id.strategyfragment_listview_spinner_collection);
			collectionUser.setOnClickListener(clickListener);
			
			// Both flags are read from shared preferences on every bind, so a change takes effect
			// as rows are next bound.
			if(SharedPreferencesUtil.getBoolean(mContext, "isSpinner")){
				layout.setVisibility(View.VISIBLE);
			}else{
				layout.setVisibility(View.GONE);
			}

			if(SharedPreferencesUtil.getBoolean(mContext, "isCollection")){
				collectionUser.setVisibility(View.VISIBLE);
			}else{
				collectionUser.setVisibility(View.GONE);
			}
			
			if(strategyInfo != null){
				int type=strategyInfo.getType();
				genius.setVisibility(View.VISIBLE);
				// Status 0 hides the badge and 1 and 2 pick the on and off badge; any other value
				// leaves the badge visible with whatever background the recycled view already had.
				if(strategyInfo.getAuthenticationStatus()==0){//未认证
					genius.setVisibility(View.GONE);
				}else if(strategyInfo.getAuthenticationStatus()==1){//request_pass
					genius.setBackgroundResource(R.drawable.niutou_on);
				}else if(strategyInfo.getAuthenticationStatus()==2){//request_fial
					genius.setBackgroundResource(R.drawable.niutou_off);
				}

				nickname.setText(strategyInfo.getNickname());//昵称
				
				time.setText(strategyInfo.getTime());//时间
				
				identity.setText(strategyInfo.getIdentity());//身份
				
				// Counts are turned into plain decimal text, which the click listener later parses
				// back into a number.
				comment.setText(strategyInfo.getComment()+"");//评论数量
				
				zan.setText(strategyInfo.getLike()+"");//点赞数量
				
				collection.setText(strategyInfo.getCollection()+"");//收藏数量
				
				// isZan is reset from the model on each bind, so the listener's toggle starts from
				// the stored like state.
				if(strategyInfo.isPraise()){
					isZan=true;
					zanIMG.setBackgroundResource(R.drawable.zan_on);
				}else {
					isZan=false;
					zanIMG.setBackgroundResource(R.drawable.zan_off);
				}
				
				if(strategyInfo.isIscollection()){
					collectionIMG.setBackgroundResource(R.drawable.collection_on);
				}else {
					collectionIMG.setBackgroundResource(R.drawable.collection_off);
				}
				
				// The URL is built even when the head path is null, but the image is loaded only
				// when the path exists.
				String imgUrl="http://www.sample-host.example/app/"+strategyInfo.getHead();
				if(strategyInfo.getHead()!=null){
					LoadImgUtils.loadImage(imgUrl, head,mContext);
				}
				
				// Type 1 shows labelled text with target as the direction, and type 2 treats
				// target as an image path and hides the direction text; other types leave these
				// views as they were.
				if(type == 1){
					target.setVisibility(View.VISIBLE);
					viewIMG.setVisibility(View.GONE);
					title.setText("投资标的: " + strategyInfo.getTitle());
					target.setText("预测方向: " + strategyInfo.getTarget());
					content.setText("操作策略: " + strategyInfo.getContent());
				}else if(type == 2){
					title.setText(strategyInfo.getTitle());
					content.setText(strategyInfo.getContent());
					target.setVisibility(View.GONE);
					viewIMG.setVisibility(View.VISIBLE);
					
					String line_imgUrl="http://www.sample-host.example/app/"+strategyInfo.getTarget();
					if(strategyInfo.getTarget() !=null){
						LoadImgUtils_line.loadImage(line_imgUrl, viewIMG,mContext);
					}
				}
			}else{
				// With no StrategyInfo bound, the row is still returned, showing whatever content
				// it last held.
				Log.e(TAG, "c_StrategyInfo:" + strategyInfo);
			}  
			return m_show_item;
		}
		
		
		public View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current count is parsed from the displayed text, so it depends on that text
				// being the plain number set during binding.
				int  zan_num =Integer.parseInt(zan.getText().toString());
				
				if(m_last_adapter != null){
					// Action codes sent to the adapter: 0 for the rl1 area, 1 for the collection
					// spinner icon, 3 for like, 2 for unlike, 4 for the avatar.
					if(v.getId() == R.id.strategyfragment_listview_rl1){
						m_last_adapter.OnListNativeClicked(StrategyFilecontentInfo.this, 0);
					}else if(v.getId() == R.id.strategyfragment_listview_spinner_collection){
						m_last_adapter.OnListNativeClicked(StrategyFilecontentInfo.this, 1);
					}else if(v.getId() == R.id.strategyfragment_listview_zan_image){
						// Example: with 12 shown and not yet liked, a tap shows 13, stores 13 and
						// praise true in the model, and sends code 3; a second tap shows 12 and
						// sends code 2. Updating the model keeps the row right when it is rebound.
						if(!isZan){
							 //未赞，点赞
							zan.setText((zan_num+1)+"");
							zanIMG.setBackgroundResource(R.drawable.zan_on);//点赞
							strategyInfo.setLike(zan_num+1);
							strategyInfo.setPraise(true);
							m_last_adapter.OnListNativeClicked(StrategyFilecontentInfo.this, 3);
							isZan=true;
						 }else{
							zan.setText((zan_num-1)+"");
							zanIMG.setBackgroundResource(R.drawable.zan_off);//取消赞
							strategyInfo.setLike(zan_num-1);
							strategyInfo.setPraise(false);
							m_last_adapter.OnListNativeClicked(StrategyFilecontentInfo.this, 2);
							isZan=false;
						}
					}else if(v.getId() == R.id.strategyfragment_listview_head){
						m_last_adapter.OnListNativeClicked(StrategyFilecontentInfo.this, 4);
					}
				}
			}
		};
		
	}
