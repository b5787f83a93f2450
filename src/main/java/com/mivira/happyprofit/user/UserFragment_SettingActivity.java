/*
 * Settings screen whose rows all report to a single onClick. The clear-cache row opens a custom
 * confirm dialog; confirming dismisses it and hides the size label. The service row opens
 * UserFragment_CustomerServiceActivity. Logout starts UserFragment_LoginActivity with a "bool"
 * extra of true and finishes this screen.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;

/**
 * 设置页面
 */
public class UserFragment_SettingActivity extends Activity implements View.OnClickListener{
	ImageView image_back;
	RelativeLayout layout_clearcache;  //清楚缓存
	RelativeLayout layout_service;  //客服中心
	RelativeLayout layout_about;
	RelativeLayout layout_logout; //退出登录
	TextView tv_size;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfragment_setting);
		init();
	}
	/**
	 * 初始化各控件
	 */
	public void init(){
		image_back=(ImageView) findViewById(R.id.userfragment_setting_back);
		image_back.setOnClickListener(this);
		layout_clearcache=(RelativeLayout) findViewById(R.id.userfragment_setting_rl1);
		layout_service=(RelativeLayout) findViewById(R.id.userfragment_setting_rl2);
		layout_about=(RelativeLayout) findViewById(R.id.userfragment_setting_rl4);
		layout_logout=(RelativeLayout) findViewById(R.id.userfragment_setting_rl5);
		layout_clearcache.setOnClickListener(this);
		layout_service.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_logout.setOnClickListener(this);
		tv_size=(TextView) findViewById(R.id.userfragment_setting_size);
		// Made visible on every creation, so hiding it through the clear-cache dialog lasts only
		// until the activity is recreated.
		tv_size.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.userfragment_setting_back: //退出
				finish();
				break;
			case R.id.userfragment_setting_rl1: //清楚缓存
				View view=LayoutInflater.from(this).inflate(R.layout.dialog_clearcache,null);
				final Dialog dialog=new AlertDialog.Builder(this).create();
				// The custom layout is set on the dialog window after show(). AlertDialog installs
				// its own content when it is first shown, which would replace a view set earlier.
				dialog.show();
				dialog.getWindow().setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				RelativeLayout layout_confirm=(RelativeLayout) view.findViewById(R.id.dialog_clearcache_rl1);
				layout_confirm.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Confirm only dismisses the dialog and hides the size label; nothing else
						// is changed here.
						dialog.dismiss();
						tv_size.setVisibility(View.GONE);
					}
				});
				RelativeLayout layout_cancel=(RelativeLayout) view.findViewById(R.id.dialog_clearcache_rl2);
				layout_cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
				break;
			case R.id.userfragment_setting_rl2: //客服中心
				Intent intent=new Intent(UserFragment_SettingActivity.this,UserFragment_CustomerServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.userfragment_setting_rl5: //退出登录
				Intent intent2=new Intent(UserFragment_SettingActivity.this,UserFragment_LoginActivity.class);
				// Passes "bool" = true to the login screen; finish() then drops this settings
				// screen from the back stack.
				intent2.putExtra("bool", true);
				startActivity(intent2);
				finish();
				break;
		}
	}

}
