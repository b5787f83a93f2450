package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivira.happyprofit.financial.FinancialFragment_AppointmentActivity;
import com.mivira.happyprofit.financial.FinancialFragment_PrivateActivity;
import com.mivira.happyprofit.financial.FinancialFragment_PrivateDeatilActivity;
import com.mivira.happyprofit.financial.FinancialFragment_SmallActivity;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.user.UserFragment_AppointmentActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * Tests the financial screens: the private-fund list and its pull-down refresh, the product page,
 * the booking form with its amount in capital numerals, failures when the server refuses or cannot
 * be reached, and the user's booking list with call and cancel. Expected values come from the
 * Store's products and orders and are compared with rows the adapters build. The Store lives for
 * the whole class, so each test logs in with its own phone, and a product changed by a test is
 * restored afterwards.
 */
public class FinancialTest extends AppTest {

    /** Logs in and opens the financial tab. */
    private static MainActivity financialTab(String phone) {
        // All accounts share the password, and each caller passes a different phone so accounts
        // never collide in the class's Store.
        store().createAccount(phone, "pw123456", "理财用户");
        MainActivity main = login(phone, "pw123456");
        // layout_2 is the financial tab; the wait holds until its private-fund entry can be found.
        click(main, R.id.layout_2);
        waitFor(() -> main.findViewById(R.id.financialfragment_big) != null);
        return main;
    }

    private static FinancialFragment_PrivateActivity privateFunds(MainActivity main) {
        click(main, R.id.financialfragment_big);
        return next(main, FinancialFragment_PrivateActivity.class);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Builds a single-pointer event at x = 100 and the given y, with equal down and event
        // times and no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void privateFundsListAndPullDownRefresh() {
        FinancialFragment_PrivateActivity funds = privateFunds(financialTab("13900000601"));
        List<Store.Product> products = store().products();
        // The list must show one row per Store product, in the Store's order.
        ListView lv = list(funds, R.id.financialfragment_big_lv, products.size());
        Store.Product p = products.get(0);
        View r = row(lv, 0);
        assertEquals(p.name, text(r, R.id.financialfragment_big_listview_name));
        assertEquals(p.profit, text(r, R.id.financialfragment_big_listview_profit));
        assertEquals(p.term, text(r, R.id.financialfragment_big_listview_term));
        assertEquals(p.size, text(r, R.id.financialfragment_big_listview_size));
        assertEquals(p.reason, text(r, R.id.financialfragment_big_listview_reason));

        // The Store product is changed after the first load so a refresh can be recognised by its
        // new profit, and the finally block restores the old value for later tests in the class.
        String old = p.profit;
        p.profit = "9.9%";
        try {
            // Down at y = 10, move to y = 300, then up: a 290-pixel downward drag that triggers
            // the pull-down refresh.
            touch(lv, MotionEvent.ACTION_DOWN, 10);
            touch(lv, MotionEvent.ACTION_MOVE, 300);
            touch(lv, MotionEvent.ACTION_UP, 300);
            // Advancing the looper clock two seconds runs tasks the refresh posted with a delay,
            // before waiting for the row to show the new profit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> "9.9%".equals(text(row(lv, 0), R.id.financialfragment_big_listview_profit)));
        } finally {
            p.profit = old;
        }
    }

    @Test
    public void smallWealthScreenOpens() {
        MainActivity main = financialTab("13900000602");
        click(main, R.id.financialfragment_small);
        FinancialFragment_SmallActivity small = next(main, FinancialFragment_SmallActivity.class);
        // The content's first child is the layout root; the first text in its first child is the
        // title, which has no id of its own.
        ViewGroup root = (ViewGroup) ((ViewGroup) small.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("小额理财", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void productPageAndBooking() {
        FinancialFragment_PrivateActivity funds = privateFunds(financialTab("13900000603"));
        Store.Account me = store().accountByPhone("13900000603");
        ListView lv = list(funds, R.id.financialfragment_big_lv, store().products().size());
        // The click position includes the header count so that it matches row(lv, 1), the Store's
        // product at index 1.
        lv.performItemClick(row(lv, 1), 1 + lv.getHeaderViewsCount(), 1);
        FinancialFragment_PrivateDeatilActivity page = next(funds, FinancialFragment_PrivateDeatilActivity.class);
        Store.Product p = store().products().get(1);
        WebView web = (WebView) page.findViewById(R.id.financialfragment_privatedetail_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page loads the server address, then "/app/", then the product's page path.
        assertEquals(server.url() + "/app/" + p.page(), shadowOf(web).getLastLoadedUrl());

        click(page, R.id.financialfragment_privatedetail_appointment);
        FinancialFragment_AppointmentActivity book = next(page, FinancialFragment_AppointmentActivity.class);
        type(book, R.id.financialfragment_appointment_name, "张三");
        type(book, R.id.financialfragment_appointment_phone, "13900000603");
        type(book, R.id.financialfragment_appointment_money, "3000000");
        // 3,000,000 reads as 叁佰万元整, clearing the field clears the label, and 3,000,000,000, beyond
        // the int range of 2,147,483,647, reads as 叁拾亿元整.
        assertEquals("叁佰万元整", text(book, R.id.financialfragment_appointment_moneyshow));
        type(book, R.id.financialfragment_appointment_money, "");
        assertEquals("", text(book, R.id.financialfragment_appointment_moneyshow));
        type(book, R.id.financialfragment_appointment_money, "3000000000");
        assertEquals("叁拾亿元整", text(book, R.id.financialfragment_appointment_moneyshow));
        click(book, R.id.financialfragment_appointment_confirm);
        assertToast("预约成功");
        assertTrue(book.isFinishing());
        // Exactly one order for this account, for the product at index 1, with the amount kept as
        // a long.
        List<Store.Order> orders = store().orders(me);
        assertEquals(1, orders.size());
        assertEquals(p.id, orders.get(0).productId);
        assertEquals("张三", orders.get(0).username);
        assertEquals(3000000000L, orders.get(0).money);
    }

    @Test
    public void bookingRefusesEmptyFieldsAndOddAmounts() {
        // Built directly with product_id 1, so the form can be tried without any login.
        FinancialFragment_AppointmentActivity book = Robolectric.buildActivity(FinancialFragment_AppointmentActivity.class,
                new Intent(app(), FinancialFragment_AppointmentActivity.class).putExtra("product_id", 1)).setup().get();
        type(book, R.id.financialfragment_appointment_name, "张三");
        type(book, R.id.financialfragment_appointment_money, "1000000");
        click(book, R.id.financialfragment_appointment_confirm);
        // The phone is empty, so the form asks for input.
        assertToast("请输入");
        type(book, R.id.financialfragment_appointment_phone, "13900000604");
        // 1,500,000 is refused locally with the input-error toast, and the screen stays open.
        type(book, R.id.financialfragment_appointment_money, "1500000");
        click(book, R.id.financialfragment_appointment_confirm);
        assertToast("输入有误,请重新输入");
        assertFalse(book.isFinishing());
        // A 27-digit amount ends at the booking-failure toast rather than the input-error one.
        type(book, R.id.financialfragment_appointment_money, "100000000000000000000000000");
        click(book, R.id.financialfragment_appointment_confirm);
        assertToast("预约失败");
    }

    @Test
    public void failedAnswersStopTheDialogAndSaySo() throws Exception {
        store().createAccount("13900000619", "pw123456", "理财用户");
        login("13900000619", "pw123456");
        // With product_id 9999 the page's load ends at the network toast.
        FinancialFragment_PrivateDeatilActivity page = Robolectric.buildActivity(FinancialFragment_PrivateDeatilActivity.class,
                new Intent(app(), FinancialFragment_PrivateDeatilActivity.class).putExtra("product_id", 9999)).setup().get();
        assertToast("网络已中断,请重新连接");
        // A consultation request that fails must close its dialog and start no screen.
        click(page, R.id.financialfragment_privatedetail_consulting);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        // From here every request goes to a closed port: the consultation again, then the fund
        // list whose load shows the disconnected toast.
        offline();
        click(page, R.id.financialfragment_privatedetail_consulting);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(FinancialFragment_PrivateActivity.class).setup();
        assertToast("网络已断开,请重新连接");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A booking that cannot reach the server shows the failure toast and closes its dialog.
        FinancialFragment_AppointmentActivity book = Robolectric.buildActivity(FinancialFragment_AppointmentActivity.class,
                new Intent(app(), FinancialFragment_AppointmentActivity.class).putExtra("product_id", 1)).setup().get();
        type(book, R.id.financialfragment_appointment_name, "张三");
        type(book, R.id.financialfragment_appointment_phone, "13900000619");
        type(book, R.id.financialfragment_appointment_money, "1000000");
        click(book, R.id.financialfragment_appointment_confirm);
        assertToast("预约失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myBookingsSayWhenLoadingFails() throws Exception {
        offline();
        // Loading the booking list offline must show the network toast and close its dialog.
        Robolectric.buildActivity(UserFragment_AppointmentActivity.class).setup();
        assertToast("网络已中断,请重新连接");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myBookingsCallAndCancel() {
        Store.Account me = store().createAccount("13900000605", "pw123456", "预约用户");
        // Products at indices 2 and 3; the order for the second is added later, so it is the
        // newest and is listed first.
        Store.Product first = store().products().get(2), second = store().products().get(3);
        store().addOrder(me, first, "张三", "13900000605", 1000000);
        Store.Order newest = store().addOrder(me, second, "张三", "13900000605", 2000000);
        MainActivity main = login("13900000605", "pw123456");
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_appointment) != null);
        click(main, R.id.userfragment_appointment);
        UserFragment_AppointmentActivity mine = next(main, UserFragment_AppointmentActivity.class);
        ListView lv = list(mine, R.id.userfragment_appointment_lv, 2);
        View r = row(lv, 0);
        assertEquals(second.name, text(r, R.id.userfragment_appointment_listview_name));
        // The time is formatted in the local time zone with minute precision, matching the row's
        // text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(newest.time)),
                text(r, R.id.userfragment_appointment_listview_time));
        assertEquals(second.profit, text(r, R.id.userfragment_appointment_listview_profit));
        assertEquals(second.term, text(r, R.id.userfragment_appointment_listview_term));
        assertEquals(second.size, text(r, R.id.userfragment_appointment_listview_size));

        r.findViewById(R.id.userfragment_appointment_listview_phone).performClick();
        // The call goes to the product's phone, not to the phone entered in the booking.
        Intent call = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + second.phone, call.getDataString());

        r.findViewById(R.id.userfragment_appointment_listview_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button sends the cancel request; the click on another row below happens
        // before its answer arrives.
        dialog.findViewById(R.id.dialog_calcelappointment_rl1).performClick();
        // another row's phone before the reply: the cancelled row is still the one removed
        row(lv, 1).findViewById(R.id.userfragment_appointment_listview_phone).performClick();
        assertToast("取消预约成功");
        // Only the first product's booking is left, on screen and in the Store.
        assertEquals(1, rows(lv));
        assertEquals(first.name, text(row(lv, 0), R.id.userfragment_appointment_listview_name));
        List<Store.Order> left = store().orders(me);
        assertEquals(1, left.size());
        assertEquals(first.id, left.get(0).productId);
    }
}
