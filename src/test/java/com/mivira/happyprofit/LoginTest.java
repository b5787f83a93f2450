/*
 * Drives the login screen and the main screen's tabs against accounts and themes that each test
 * first puts in store(). One test logs in and reads the user tab's counters and balance. Another
 * covers the login screen's refusals: a wrong password, a short phone number and no network. The
 * last two check the password eye toggle and the tab switching: which fragment is shown, which
 * list is loaded and which tab label is coloured.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.user.UserFragment_LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndTheUserTabShowsTheAccount() {
        // The only data set up for this account is a 300 balance. The follow, fans and strategy
        // counters therefore read "0", and the balance is shown with two decimals as "300.00".
        Store.Account a = store().createAccount("13800000001", "secret1", "小明");
        store().addBalance(a, 300, "充值");
        MainActivity main = login("13800000001", "secret1");
        // layout_3 opens the user tab. Its views exist only once the fragment is added, so the
        // test waits for the name view before reading any text.
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_name) != null);
        assertEquals("小明", text(main, R.id.userfragment_name));
        assertEquals("0", text(main, R.id.userfragment_follow));
        assertEquals("0", text(main, R.id.userfragment_fans));
        assertEquals("0", text(main, R.id.userfragment_strategy));
        assertEquals("300.00", text(main, R.id.userfragment_balance));
    }

    @Test
    public void refusesWrongPasswordBadInputAndNoNetwork() {
        store().createAccount("13800000002", "secret2", "小红");
        // The login activity is built directly instead of through login(). It stays on screen, so
        // each refused attempt can be checked against the same instance.
        UserFragment_LoginActivity login = Robolectric.buildActivity(UserFragment_LoginActivity.class).setup().get();
        type(login, R.id.userfragment_login_phonenumber, "13800000002");
        type(login, R.id.userfragment_login_password, "wrong");
        click(login, R.id.userfragment_login_login);
        assertToast("登录失败");
        // A failed login must leave the activity open rather than finishing it.
        assertFalse(login.isFinishing());

        // The toast history is cleared here, so the next check can only match the toast that this
        // attempt raises.
        ShadowToast.reset();
        // Only seven digits are typed while the password is valid, so the phone-number format
        // check alone raises the "please enter correctly" toast.
        type(login, R.id.userfragment_login_phonenumber, "1380000");
        type(login, R.id.userfragment_login_password, "secret2");
        click(login, R.id.userfragment_login_login);
        assertEquals("请正确输入", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection. The phone number is then put
        // back to a valid one, so only the network check can refuse this attempt.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.userfragment_login_phonenumber, "13800000002");
        click(login, R.id.userfragment_login_login);
        assertEquals("您的网络已断开,请重新连接", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts may have started another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        UserFragment_LoginActivity login = Robolectric.buildActivity(UserFragment_LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.userfragment_login_password);
        // The first tap must unmask the field by replacing its PasswordTransformationMethod. The
        // second tap must restore it.
        click(login, R.id.userfragment_login_visible);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.userfragment_login_visible);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void tabsShowTheirFragmentsAndTheStrategyTabLoadsTheLists() {
        Store.Account genius = store().createAccount("13800000003", "pw", "牛人");
        // The theme author is certified, so the theme lands in the genius list. The logged-in
        // reader has no themes, so the chives list gets only its empty-state row.
        store().certify(genius);
        store().addTheme(genius, 1, "贵州茅台", "看涨", "业绩好", "逢低买入", 0);
        store().createAccount("13800000004", "pw", "读者");
        MainActivity main = login("13800000004", "pw");

        ListView geniusList = main.findViewById(R.id.strategyfragment_genius_lv);
        ListView chivesList = main.findViewById(R.id.strategyfragment_chives_lv);
        waitFor(() -> geniusList.getAdapter() != null && chivesList.getAdapter() != null);
        assertEquals(1, rows(geniusList));
        // The list's adapter counts header views first, so the first data row sits at position
        // getHeaderViewsCount() and not at 0.
        View row = geniusList.getAdapter().getView(geniusList.getHeaderViewsCount(), null, geniusList);
        assertEquals("牛人", text(row, R.id.strategyfragment_listview_nickname));
        assertEquals("投资标的: 贵州茅台", text(row, R.id.strategyfragment_listview_title));
        // An empty list still renders one row. Its last child TextView holds the "no data!"
        // message.
        android.view.ViewGroup empty = (android.view.ViewGroup) chivesList.getAdapter()
                .getView(chivesList.getHeaderViewsCount(), null, chivesList);
        assertEquals("没有数据!", ((android.widget.TextView) empty.getChildAt(empty.getChildCount() - 1)).getText().toString());

        // layout_2 shows the financial fragment. The strategy list, although still attached, must
        // then be hidden.
        click(main, R.id.layout_2);
        waitFor(() -> main.findViewById(R.id.financialfragment_big) != null);
        assertFalse(main.findViewById(R.id.strategyfragment_genius_lv).isShown());
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_name) != null);
        assertTrue(main.findViewById(R.id.userfragment_name).isShown());
        assertFalse(main.findViewById(R.id.financialfragment_big).isShown());
        // The selected tab's label is drawn in orange_two, and the label of a tab that is not
        // selected must not be.
        int orange = main.getResources().getColor(R.color.orange_two);
        assertEquals(orange, ((android.widget.TextView) main.findViewById(R.id.tv_user)).getCurrentTextColor());
        assertFalse(orange == ((android.widget.TextView) main.findViewById(R.id.tv_strategy)).getCurrentTextColor());
        click(main, R.id.layout_1);
        // No view appears or disappears on this switch, so there is nothing to waitFor. Idling the
        // main looper runs the pending fragment transaction before isShown is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.strategyfragment_genius_lv).isShown());
    }
}
