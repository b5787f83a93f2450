/*
 * A themed dialog whose content is the inflated dialog_progress layout, holding a progress bar and
 * a text view. The one-argument constructor applies the DefinedProgressDialog style and sets a
 * default message, and setMessage can replace that text later.
 */
package com.mivira.happyprofit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivira.happyprofit.R;

public class LoadingProgressDialog extends Dialog{
	private Context mContext;
	private ProgressBar progressBar = null;
	private TextView textView = null;
	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	public LoadingProgressDialog(Context context){
		this(context, R.style.DefinedProgressDialog);
		setMessage("加载中");
	}
	
	private void init(Context context){
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_progress, null);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		textView = (TextView)view.findViewById(R.id.text_view);
		this.setContentView(view);	
	}
	
	public void setMessage(String str){
		// textView is null if the layout has no text_view id, and then the message is dropped.
		if(textView != null){
			textView.setText(str);
		}
	}
}
