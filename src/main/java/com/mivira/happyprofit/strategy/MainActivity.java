/*
 * Hosts the three bottom tabs (strategy, financial, user) and swaps their fragments inside
 * fragment_container. onCreate binds the tab views and then selects the strategy tab. Each tab
 * click calls setTabSelection, which recolours all three tabs and, in one transaction, hides every
 * fragment created so far, adds the chosen one on first use and shows it. Fragments are never
 * removed, so each keeps its state while hidden.
 */
package com.mivira.happyprofit.strategy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.financial.FinancialFragment;
import com.mivira.happyprofit.user.UserFragment;

/**
 * 主页面: 底部三个标签 (策略、理财、我的)，默认显示策略
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	RelativeLayout layout_strategy, layout_financial, layout_user;
	ImageView image_strategy, image_financial, image_user;
	TextView tv_strategy, tv_financial, tv_user;
	/**
	 * Each fragment field stays null until its tab is first chosen, then is reused for the
	 * activity's life.
	 */
	StrategyFragment strategyFragment;
	FinancialFragment financialFragment;
	UserFragment userFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		init();
		// Runs after init so the tab views exist, and makes the strategy tab the start page.
		setTabSelection(R.id.layout_1);
	}

	public void init() {
		layout_strategy = (RelativeLayout) findViewById(R.id.layout_1);
		layout_financial = (RelativeLayout) findViewById(R.id.layout_2);
		layout_user = (RelativeLayout) findViewById(R.id.layout_3);
		layout_strategy.setOnClickListener(this);
		layout_financial.setOnClickListener(this);
		layout_user.setOnClickListener(this);
		image_strategy = (ImageView) findViewById(R.id.image_strategy);
		image_financial = (ImageView) findViewById(R.id.image_financial);
		image_user = (ImageView) findViewById(R.id.image_user);
		tv_strategy = (TextView) findViewById(R.id.tv_strategy);
		tv_financial = (TextView) findViewById(R.id.tv_financial);
		tv_user = (TextView) findViewById(R.id.tv_user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_1:
		case R.id.layout_2:
		case R.id.layout_3:
			// All three tab layouts share this handler, and the clicked layout's id picks the
			// page.
			setTabSelection(v.getId());
			break;
		default:
			break;
		}
	}

	/** 显示所选标签的页面，选中的标签用 *_on 图标和橙色文字，其余为 *_off 和灰色 */
	private void setTabSelection(int id) {
		// Every icon and label is set on each call, so exactly one tab has the on style. For
		// example, id layout_2 gives financial_on and orange for financial, and the off icon and
		// gray for the other two.
		image_strategy.setImageResource(id == R.id.layout_1 ? R.drawable.strategy_on : R.drawable.strategy_off);
		image_financial.setImageResource(id == R.id.layout_2 ? R.drawable.financial_on : R.drawable.financial_off);
		image_user.setImageResource(id == R.id.layout_3 ? R.drawable.user_on : R.drawable.user_off);
		int on = getResources().getColor(R.color.orange_two);
		int off = getResources().getColor(R.color.gray_four);
		tv_strategy.setTextColor(id == R.id.layout_1 ? on : off);
		tv_financial.setTextColor(id == R.id.layout_2 ? on : off);
		tv_user.setTextColor(id == R.id.layout_3 ? on : off);

		// 隐藏其余页面而不销毁，策略页的 ViewPager 子页面随之保留
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Null entries are tabs not opened yet and are skipped.
		for (Fragment f : new Fragment[] {strategyFragment, financialFragment, userFragment}) {
			if (f != null) {
				transaction.hide(f);
			}
		}
		if (id == R.id.layout_2) {
			// The fragment is added only once; later selections just show the existing instance.
			if (financialFragment == null) {
				financialFragment = new FinancialFragment();
				transaction.add(R.id.fragment_container, financialFragment);
			}
			transaction.show(financialFragment);
		} else if (id == R.id.layout_3) {
			if (userFragment == null) {
				userFragment = new UserFragment();
				transaction.add(R.id.fragment_container, userFragment);
			}
			transaction.show(userFragment);
		} else {
			// Any id other than layout_2 or layout_3 falls through to the strategy page.
			if (strategyFragment == null) {
				strategyFragment = new StrategyFragment();
				transaction.add(R.id.fragment_container, strategyFragment);
			}
			transaction.show(strategyFragment);
		}
		// Hide, add and show take effect together on commit, so two pages are never visible at
		// once.
		transaction.commit();
	}
}
