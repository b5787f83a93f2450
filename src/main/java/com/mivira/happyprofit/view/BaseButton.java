/*
 * A RelativeLayout that shows one child view at a time, given through setMainLayout, which clears
 * earlier children and stretches the new child to fill the container when it has no layout params
 * of its own.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseButton extends RelativeLayout {
	private View m_main_layout;

	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public BaseButton(Context context) {
		super(context);
	}

	public void setMainLayout(View c_view_group) {
		// Clearing first means calling setMainLayout again replaces the shown child instead of
		// stacking a second one on top.
		removeAllViews();
		this.m_main_layout = c_view_group;
		LayoutParams layoutParams = (LayoutParams) this.m_main_layout.getLayoutParams();
		if (layoutParams == null) {
			this.m_main_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (this.m_main_layout != null) {
			addView(this.m_main_layout);
		}
	}

}
