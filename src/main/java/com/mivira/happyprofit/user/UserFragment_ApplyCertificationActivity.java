/*
 * Hosts two certification pages in the R.id.content container and switches between them through a
 * drop-down PopupWindow opened from the title row. initFragment adds the identity page first. Both
 * page instances are created once and reused by every later replace. isIdentity records which
 * option is selected, so each newly built popup highlights the right one. The small arrow image
 * shows spinner_on while the popup is open and goes back to spinner_off when an option is picked
 * or back is pressed.
 */
package com.mivira.happyprofit.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;

public class UserFragment_ApplyCertificationActivity extends FragmentActivity
        implements View.OnClickListener {

    private RelativeLayout spinnerlayout;// 下拉框
    /**
     * These are created once in initFragment and swapped in and out of R.id.content with add and
     * replace, so each instance is reused across switches.
     */
    IdentityAuthenticationActivity identityAuthenticationActivity;// 身份认证
    InviteCodeValidationActivity inviteCodeValidationActivity;// 邀请码认证

    /**
     * Shared with the option click handlers inside showWindow, so initFragment must run before the
     * popup can be used.
     */
    private FragmentManager fm;// 获取FragmentManager对象
    private FragmentTransaction ft;
    private Context context = null;// 上下文

    private ImageView image_sub, image_back;// 下拉的小图标,返回
    private TextView text_show;// 显示的文字

    private PopupWindow popupWindow;// 声明一个弹出框
    /**
     * Starts true to match the page that initFragment adds first. It is read each time the popup
     * is built and set by the two option handlers.
     */
    private boolean isIdentity = true;// 是否选中身份认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_applycertification);
        // Assigned before init and showWindow, which both use context for resources and inflation.
        context = this;
        init();// 初始化控件
        initFragment();// 默认显示身份认证页面
    }

    // 初始化控件
    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_applycertification_back);
        image_back.setOnClickListener(this);
        text_show = (TextView) findViewById(R.id.userfragment_applycertification_title);
        image_sub = (ImageView) findViewById(R.id.userfragment_applycertification_sub);
        spinnerlayout = (RelativeLayout) findViewById(R.id.userfragment_applycertification_rl);
        spinnerlayout.setOnClickListener(this);
    }

    // 初始化fragment
    public void initFragment() {
        fm = getSupportFragmentManager();
        identityAuthenticationActivity = new IdentityAuthenticationActivity();
        inviteCodeValidationActivity = new InviteCodeValidationActivity();

        ft = fm.beginTransaction();
        // add is used here because the container is empty on first creation; later switches use
        // replace.
        ft.add(R.id.content, identityAuthenticationActivity).commit();
    }

    /**
     * Builds a fresh popup on every call and anchors it below the clicked view. Highlight state
     * therefore comes from isIdentity, not from an earlier popup.
     */
    public void showWindow(final View view) {
        View contentview = LayoutInflater.from(context).inflate(
                R.layout.spinner_apply, null);
        // The fourth argument makes the popup focusable, so it takes touch and key input while
        // shown.
        popupWindow = new PopupWindow(contentview,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.popupwindow_background));
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(true);

        final ImageView image_red_one = (ImageView) contentview
                .findViewById(R.id.spinner_apply_iv1);
        final ImageView image_red_two = (ImageView) contentview
                .findViewById(R.id.spinner_apply_iv2);
        final TextView text_identity = (TextView) contentview
                .findViewById(R.id.spinner_apply_tv1);
        final TextView text_invitecode = (TextView) contentview
                .findViewById(R.id.spinner_apply_tv2);
        // The selected option gets a visible marker and orange text; the other gets a hidden
        // marker and gray text.
        if (isIdentity == false) {
            image_red_one.setVisibility(View.GONE);
            image_red_two.setVisibility(View.VISIBLE);
            text_identity.setTextColor(context.getResources().getColor(
                    R.color.gray_one));
            text_invitecode.setTextColor(context.getResources().getColor(
                    R.color.orange_one));
        } else {
            image_red_one.setVisibility(View.VISIBLE);
            image_red_two.setVisibility(View.GONE);
            text_identity.setTextColor(context.getResources().getColor(
                    R.color.orange_one));
            text_invitecode.setTextColor(context.getResources().getColor(
                    R.color.gray_one));
        }

        RelativeLayout layout_identity = (RelativeLayout) contentview
                .findViewById(R.id.spinner_apply_rl1);
        // Picking an option resets the title arrow and text, closes the popup, updates the
        // markers, records the choice in isIdentity, and swaps the page.
        layout_identity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置下拉的小图标
                image_sub.setBackgroundResource(R.drawable.spinner_off);
                // 设置字体的颜色
                text_show.setTextColor(getResources().getColor(
                        R.color.spinner));
                // 设置选中的文字
                text_show.setText("身份认证");
                popupWindow.dismiss();
                // Cleared after dismissing; the next tap on the title row builds a new popup in
                // showWindow.
                popupWindow = null;
                image_red_one.setVisibility(View.VISIBLE);
                image_red_two.setVisibility(View.GONE);
                text_identity
                        .setTextColor(context.getResources().getColor(
                                R.color.orange_one));
                text_invitecode
                        .setTextColor(context.getResources().getColor(
                                R.color.gray_one));
                isIdentity = true;
                // 显示身份认证页面
                @SuppressWarnings("static-access")
                FragmentTransaction ft1 = fm.beginTransaction();
                // replace swaps out whichever page is currently in the container and reuses the
                // instance built in initFragment.
                ft1.replace(R.id.content, identityAuthenticationActivity);
                ft1.commit();
            }
        });

        RelativeLayout layout_invitecode = (RelativeLayout) contentview
                .findViewById(R.id.spinner_apply_rl2);
        layout_invitecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置下拉的小图标
                image_sub.setBackgroundResource(R.drawable.spinner_off);
                // 设置字体的颜色
                text_show.setTextColor(getResources().getColor(
                        R.color.spinner));
                // 设置选中的文字
                text_show.setText("邀请码认证");
                popupWindow.dismiss();
                popupWindow = null;
                image_red_one.setVisibility(View.GONE);
                image_red_two.setVisibility(View.VISIBLE);
                text_identity.setTextColor(context.getResources().getColor(
                        R.color.gray_one));
                text_invitecode.setTextColor(context.getResources().getColor(
                        R.color.orange_one));
                // false makes the next popup open with the invite code option highlighted.
                isIdentity = false;
                // 显示邀请码认证页面
                @SuppressWarnings("static-access")
                FragmentTransaction ft2 = fm.beginTransaction();
                ft2.replace(R.id.content, inviteCodeValidationActivity);
                ft2.commit();

            }
        });

        // The listener is set on the anchor view, not on the popup. Back closes the popup, resets
        // the arrow, and returns true to consume the key; any other key returns false and passes
        // on.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;

                if (keyCode == event.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    image_sub.setBackgroundResource(R.drawable.spinner_off);
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The title row switches the arrow to spinner_on before opening the popup; the option
        // handlers and the back key switch it back.
        switch (v.getId()) {
            case R.id.userfragment_applycertification_back:
                finish();
                break;
            case R.id.userfragment_applycertification_rl:
                image_sub.setBackgroundResource(R.drawable.spinner_on);
                showWindow(v);
                break;
            default:
                break;
        }
    }
}
