/*
 * Builds a two-page strategy screen: a ViewPager showing geniusFragment at position 0 and
 * chivesFragment at position 1, two header tabs that switch pages, a type button that opens a
 * popup of sort choices, a message icon and an add icon that opens a bottom dialog. onCreateView
 * inflates the layout, looks up the views and sets up the pager, and onActivityCreated then
 * attaches the click listeners to those views. Tab clicks and swipes both end in onPageSelected,
 * which restyles the tabs by comparing against currIndex. Each sort choice relabels the type
 * button and passes a code to geniusFragment.setTitleIndex.
 */
package com.mivira.happyprofit.strategy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.adapter.StrategyAdapter;
import com.mivira.happyprofit.user.UserFragment_MessageActivity;

import java.util.ArrayList;

/**
 * 策略
 */
public class StrategyFragment extends Fragment {

    /**
     * image_add opens the bottom dialog and image_message starts the message activity; both
     * listeners are attached in onActivityCreated.
     */
    ImageView image_add, image_message;
    ViewPager mPager;

    View view;
    Button button_type;
    /**
     * Recreated by initPopupWindow on every type-button click; the back-key and touch handlers set
     * it to null after dismissing it.
     */
    PopupWindow popupWindow;

    //左右两个fragment排列
    ArrayList<Fragment> fragmentsList;
    /**
     * Pager position 0, and the only page that receives the popup's sort choice.
     */
    StrategyFragmentGenius geniusFragment;//充满信心的股神
    StrategyFragmentChives chivesFragment;//韭菜

    StrategyAdapter strategyAdapter;

    private RelativeLayout rl_daniel, rl_leek;
    private TextView tv_daniel, tv_leek;
    ImageView ivBottomLine, ivBottomLinetwo;

    /**
     * Created once per view in onCreateView and reused by every add-icon click; dismissed in
     * onResume and onDestroyView.
     */
    private Dialog dialog;

    /**
     * Starts at 0 to match setCurrentItem(0); onPageSelected restyles the tabs only when the new
     * position differs from this value.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bottomLineWidth;// 底部横线宽度
    /**
     * Cached in onCreateView and used for the tab text colours.
     */
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.strategyfragment, null);
        // Created before any listener can call show() on it.
        dialog = new AlertDialog.Builder(getActivity()).create();
        resources = getResources();
        // Both steps read from view, so the layout must be inflated first; the tab listeners read
        // mPager only when clicked, so InitViewPager can run after them.
        InitTextView();
        InitViewPager();
        return view;
    }

    private void InitTextView() {
        button_type = (Button) view.findViewById(R.id.strategyfragment_type);
        // Matches the popup's 最新 choice, which sends "3".
        button_type.setText("最新");
        image_add = (ImageView) view.findViewById(R.id.strategyfragment_add);
        image_message = (ImageView) view.findViewById(R.id.strategyfragment_email);

        rl_daniel = (RelativeLayout) view.findViewById(R.id.niuren);
        rl_leek = (RelativeLayout) view.findViewById(R.id.jiucai);
        // The index is the pager position: 0 is geniusFragment and 1 is chivesFragment, matching the order
        // they are added in InitViewPager.
        rl_daniel.setOnClickListener(new MyOnClickListener(0));
        rl_leek.setOnClickListener(new MyOnClickListener(1));

        tv_daniel = (TextView) view.findViewById(R.id.niuren_tv);
        tv_leek = (TextView) view.findViewById(R.id.jiucai_tv);

        // ivBottomLine underlines the first tab and ivBottomLinetwo the second; onPageSelected
        // shows exactly one of them.
        ivBottomLine = (ImageView) view.findViewById(R.id.xian);
        ivBottomLinetwo = (ImageView) view.findViewById(R.id.xiantwo);
    }

    /**
     * 菜单的点击事件
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Pager position that this tab selects.
         */
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // When the page changes, setCurrentItem triggers onPageSelected, so tab clicks and
            // swipes share one restyling path.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡滑动
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Example: on page 0 with currIndex 0, a swipe to page 1 takes case 1, greys
            // tv_daniel, turns tv_leek orange and swaps the underlines, and then currIndex becomes
            // 1. Reselecting the current page changes nothing.
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        tv_leek.setTextColor(resources.getColor(R.color.gray_four));
                        tv_daniel.setTextColor(resources.getColor(R.color.orange_two));
                        ivBottomLine.setVisibility(View.VISIBLE);
                        ivBottomLinetwo.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        tv_daniel.setTextColor(resources.getColor(R.color.gray_four));
                        tv_leek.setTextColor(resources.getColor(R.color.orange_two));
                        ivBottomLine.setVisibility(View.GONE);
                        ivBottomLinetwo.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // This must come after the switch, because both cases compare against the previous
            // page.
            currIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) view.findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();

        geniusFragment = StrategyFragmentGenius.newInstance();
        chivesFragment = StrategyFragmentChives.newInstance();

        fragmentsList.add(geniusFragment);
        fragmentsList.add(chivesFragment);

        // Positions are indexes into fragmentsList, so the tab indexes 0 and 1 depend on the order
        // of the two add calls above.
        mPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager()
                , fragmentsList));
        mPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial selection reaches no
        // onPageSelected; currIndex is already 0, which matches.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 重写FragmentPagerAdapter
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Same list object as the outer fragmentsList.
         */
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The superclass returns POSITION_UNCHANGED, so notifyDataSetChanged keeps the
            // existing pages.
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here because onCreateView has already filled these view fields.
        image_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserFragment_MessageActivity.class);
                startActivity(intent);
            }
        });

        button_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds and shows a new popup.
                initPopupWindow();
            }
        });

        image_add.setOnClickListener(new OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(View v) {
                // A fresh layout is inflated on every click. It is set only after show(), because
                // AlertDialog installs its own content when it is first shown and would replace a
                // layout set earlier.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.dialog_strategy, null);
                dialog.show();
                dialog.getWindow().setContentView(layout);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                dialog.setCanceledOnTouchOutside(true);
                Display display = window.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // The dialog spans the full display width at the bottom of the screen.
                lp.width = display.getWidth(); //设置宽度
                dialog.getWindow().setAttributes(lp);
                RelativeLayout view = (RelativeLayout) layout.findViewById(R.id.dialog_startegy_view);
                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Neither option dismisses the dialog before starting its activity;
                        // onResume closes it when this fragment comes back.
                        intent = new Intent(getActivity(), StrategyFragment_CreateViewActivity.class);
                        startActivity(intent);
                    }
                });
                RelativeLayout strategy = (RelativeLayout) layout.findViewById(R.id.dialog_startegy_strategy);
                strategy.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        intent = new Intent(getActivity(), StrategyFragment_InvestmentStrategyActivity.class);
                        startActivity(intent);

                    }
                });
                RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.dialog_startegy_cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void initPopupWindow() {
        // Inflated with no parent, so it becomes the popup's own root.
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_strategyfragment, null,
                false);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        // The final argument makes the popup focusable, so its view receives key events such as
        // back.
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // The popup is offset 50 px left and 20 px up from the type button's bottom-left corner.
        popupWindow.showAsDropDown(button_type, -50, -20);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);// 设置在点击外边时事件无效
        // 监听菜单的关闭
        popupWindow_view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for back, which consumes it; other keys pass on.
                boolean isKey = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    isKey = true;
                }
                return isKey;
            }
        });

        // 关闭事件
        popupWindow_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the popup root that no child consumes closes the popup. Returning
                // false lets the event continue.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        Button button_hot = (Button) popupWindow_view.findViewById(R.id.popupwindow_strategyfragment_hot);
        button_hot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice sets the label, closes the popup and sends its code to
                // geniusFragment: 热门 sends "1", 关注 sends "2" and 最新 sends "3".
                button_type.setText("热门");
                popupWindow.dismiss();
                geniusFragment.setTitleIndex("1");
            }
        });

        Button button_focus = (Button) popupWindow_view.findViewById(R.id.popupwindow_strategyfragment_focus);
        button_focus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button_type.setText("关注");
                popupWindow.dismiss();
                geniusFragment.setTitleIndex("2");
            }
        });

        Button button_new = (Button) popupWindow_view.findViewById(R.id.popupwindow_strategyfragment_new);
        button_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button_type.setText("最新");
                popupWindow.dismiss();
                geniusFragment.setTitleIndex("3");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; requestCode is not read.
        if (resultCode == 1001) {
            Toast.makeText(getActivity(), "aaaa", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Closes an add dialog that was left open when one of its options started another
        // activity.
        if (dialog.isShowing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The add dialog's window must not outlive this view's activity.
        dialog.dismiss();
        super.onDestroyView();
    }
}
