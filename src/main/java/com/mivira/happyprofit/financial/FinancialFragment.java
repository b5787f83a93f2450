/*
 * Entry screen for the financial section. On creation it resets the shared isDetail preference to
 * false, then inflates a layout with two panels. A click on the big panel starts
 * FinancialFragment_PrivateActivity, and a click on the small one starts
 * FinancialFragment_SmallActivity.
 */
package com.mivira.happyprofit.financial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

public class FinancialFragment extends Fragment implements View.OnClickListener {

    View v;
    RelativeLayout layout_small, layout_big;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// FinancialFragment_PrivateActivity reads this flag to decide whether to show its bottom bar,
	// so after this screen is created that bar starts hidden.
	SharedPreferencesUtil.setBoolean(getActivity(), "isDetail", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	v = inflater.inflate(R.layout.financialfragment, null);
	init();
	return v;
    }

    /**
     * Must run after v is inflated, because both panel lookups go through it.
     */
    public void init() {
	layout_small = (RelativeLayout) v
		.findViewById(R.id.financialfragment_small);
	layout_big = (RelativeLayout) v
		.findViewById(R.id.financialfragment_big);
	layout_small.setOnClickListener(this);
	layout_big.setOnClickListener(this);
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    public void onClick(View v) {
	// The parameter v shadows the field, so the switch uses the clicked view's id.
	switch (v.getId()) {
	case R.id.financialfragment_big:
	    Intent intent_big = new Intent(getActivity(),
		    FinancialFragment_PrivateActivity.class);
	    startActivity(intent_big);
	    break;

	case R.id.financialfragment_small:
	    Intent intent_small = new Intent(getActivity(),
		    FinancialFragment_SmallActivity.class);
	    startActivity(intent_small);
	    break;

	default:
	    break;
	}

    }

}
