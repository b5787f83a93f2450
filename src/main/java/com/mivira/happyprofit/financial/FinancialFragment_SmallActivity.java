/*
 * Shows the small-amount financing screen: a title-less activity whose whole content is the
 * financialfragment_small layout.
 */
package com.mivira.happyprofit.financial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.mivira.happyprofit.R;

/** 小额理财 */
public class FinancialFragment_SmallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 隐藏标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.financialfragment_small);
    }

}
