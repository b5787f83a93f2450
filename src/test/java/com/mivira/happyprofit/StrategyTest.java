/*
 * Exercises the strategy lists and the screens reached from them: paging, sort types, pull to
 * refresh, failure handling, likes, the strategy page, the author page, my strategies, my
 * collections and publishing. Each test gets a freshly started StubServer, then creates accounts
 * with password "123456" and themes in store(). It logs in, and drives lists through local helpers
 * that lay a ListView out so its row views exist. Lists post their results with a 2 s delay, so
 * later() idles the main looper past that delay after each load-more or refresh.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivira.happyprofit.financial.FinancialFragment_PrivateActivity;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_BodyActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_CreateViewActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_InvestmentStrategyActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_PersonalPageActivity;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.user.UserFragment_CollectionActivity;
import com.mivira.happyprofit.user.UserFragment_StrategyActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Account;
import stubserver.Store.Theme;
import stubserver.StubServer;

public class StrategyTest extends AppTest {

    /** A fresh stand-in per test, so each test's lists hold only its own strategies. */
    @Before
    public void freshServer() throws Exception {
        // The old server is stopped before a new one is started on port 0, which picks any free
        // port. online() is called only after the new server is running.
        server.stop();
        server = StubServer.start(0);
        online();
    }

    private static Account account(String phone, String nickname, boolean certified) {
        // Every account here shares password "123456", which loginAs depends on.
        Account a = store().createAccount(phone, "123456", nickname);
        if (certified) {
            store().certify(a);
        }
        return a;
    }

    private static Theme theme(Account author, String title) {
        // The direction is always "看多" and the reason "理由", and the strategy text is "内容" plus the
        // title. The body-page test checks these texts.
        return store().addTheme(author, 1, title, "看多", "理由", "内容" + title, 0);
    }

    /** The list once it shows n rows. */
    protected static ListView list(Activity a, int id, int n) {
        // The view is looked up again on every poll, so a list whose adapter arrives late is still
        // found. The row count includes an empty-state row, so n == 1 can also mean "no data".
        waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
                && rows((ListView) a.findViewById(id)) == n);
        return (ListView) a.findViewById(id);
    }

    /** Row i of a list, laid out. */
    protected static View row(ListView lv, int i) {
        // A ListView creates child views only during layout. The 8000 px height lays out all the
        // rows these tests use, so getChildAt finds row i after the header views.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        return lv.getChildAt(lv.getHeaderViewsCount() + i);
    }

    /** The text an empty list shows. */
    private static String emptyText(ListView lv) {
        // On an empty list, the first child after the headers is the placeholder, and its last
        // child carries the message.
        android.view.ViewGroup empty = (android.view.ViewGroup) row(lv, 0);
        return ((android.widget.TextView) empty.getChildAt(empty.getChildCount() - 1)).getText().toString();
    }

    private static String title(ListView lv, int i) {
        return text(row(lv, i), R.id.strategyfragment_listview_title);
    }

    private static void tapRow(ListView lv, int i) {
        lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, i);
    }

    /** Runs what the lists post with their 2 s delay. */
    private static void later() {
        // Three seconds covers the 2 s delay, with margin to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Pulls a list, laid out from its top, down far enough to refresh it. */
    private static void pull(ListView lv) {
        // Laying the list out first puts it at its top, which a pull-to-refresh gesture needs.
        row(lv, 0);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp. The 300 px drag from y=0 is what the refresh is
        // expected to treat as far enough.
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300, 0));
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    private static void pickType(MainActivity main, int id) {
        click(main, R.id.strategyfragment_type);
        // The sort popup is fetched through the application's shadow, which records the latest
        // PopupWindow shown.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** The latest dialog's option. */
    private static void option(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    private static MainActivity loginAs(Account a) {
        return login(a.phone, "123456");
    }

    @Test
    public void listsFilterPageAndRefresh() {
        Account genius = account("13800000001", "牛人", true);
        Account chives = account("13800000002", "韭菜", false);
        Theme[] t = new Theme[13];
        for (int i = 1; i <= 12; i++) {
            // With 12 themes and pages of 10, the first load shows 标的12 down to 标的3, newest first.
            // One load-more adds 标的2 and 标的1 for 12 rows.
            t[i] = theme(genius, "标的" + i);
        }
        theme(chives, "韭菜标的");
        // Only t[3] gets a like, so the hot sort must put 标的3 first with a like count of "1".
        store().praise(chives, t[3]);
        MainActivity main = loginAs(account("13800000003", "看客", false));

        ListView lv = list(main, R.id.strategyfragment_genius_lv, 10);
        assertEquals("投资标的: 标的12", title(lv, 0));
        assertEquals("牛人", text(row(lv, 0), R.id.strategyfragment_listview_nickname));
        assertEquals("预测方向: 看多", text(row(lv, 0), R.id.strategyfragment_listview_direction));
        ListView chivesLv = list(main, R.id.strategyfragment_chives_lv, 1);
        assertEquals("投资标的: 韭菜标的", title(chivesLv, 0));
        // The genius badge is hidden on a row by an uncertified author.
        assertEquals(View.GONE, row(chivesLv, 0).findViewById(R.id.strategyfragment_listview_genius).getVisibility());

        lv.findViewById(R.id.xlistview_footer_content).performClick();
        later();
        list(main, R.id.strategyfragment_genius_lv, 12);
        assertEquals("投资标的: 标的1", title(lv, 11));

        pickType(main, R.id.popupwindow_strategyfragment_hot);
        waitFor(() -> title(lv, 0).equals("投资标的: 标的3"));
        assertEquals("1", text(row(lv, 0), R.id.strategyfragment_listview_zan));

        // The viewer follows nobody, so the focus sort leaves only the empty-state row.
        pickType(main, R.id.popupwindow_strategyfragment_focus);
        waitFor(() -> rows(lv) == 1 && row(lv, 0).findViewById(R.id.strategyfragment_listview_title) == null);
        assertEquals("没有数据!", emptyText(lv));

        pickType(main, R.id.popupwindow_strategyfragment_new);
        list(main, R.id.strategyfragment_genius_lv, 10);
        // A theme added after the list loaded appears only after a refresh. The load-more that
        // follows then brings the total to 13, with 标的13 still first.
        theme(genius, "标的13");
        long now = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300, 0));
        lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
        later();
        waitFor(() -> title(lv, 0).equals("投资标的: 标的13"));
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        later();
        list(main, R.id.strategyfragment_genius_lv, 13);
        assertEquals("投资标的: 标的13", title(lv, 0));
    }

    @Test
    public void listsSayWhenLoadingFailsAndRecover() throws Exception {
        theme(account("13800000004", "韭菜", false), "韭菜标的");
        loginAs(account("13800000005", "看客", false));
        // The network is cut before a second MainActivity is built, so its first load fails with
        // the disconnect toast. After the request settles, no loading dialog may remain.
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("网络已断开,请重新连接");
        waitFor(AppTest::answered);
        later();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView lv = (ListView) main.findViewById(R.id.strategyfragment_chives_lv);
        assertEquals("没有数据!", emptyText(lv));
        online();
        // Once back online, a pull-to-refresh must replace the empty row with the real theme.
        pull(lv);
        later();
        waitFor(() -> row(lv, 0).findViewById(R.id.strategyfragment_listview_title) != null);
        assertEquals("投资标的: 韭菜标的", title(lv, 0));
    }

    @Test
    public void listsKeepTheirRowsWhenRefused() {
        Account genius = account("13800000006", "牛人", true);
        for (int i = 1; i <= 12; i++) {
            theme(genius, "标的" + i);
        }
        MainActivity main = loginAs(account("13800000007", "看客", false));
        ListView lv = list(main, R.id.strategyfragment_genius_lv, 10);
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        later();
        list(main, R.id.strategyfragment_genius_lv, 12);
        pull(lv);
        // A refresh after two pages resets the list to its first page of 10.
        later();
        list(main, R.id.strategyfragment_genius_lv, 10);
        // logged out: the server answers another code
        SharedPreferencesUtil.setString(main, "logintoken", "");
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        later();
        waitFor(AppTest::answered);
        later();
        // A refused load-more must keep the 10 rows already shown, and so must the refused refresh
        // below.
        assertEquals(10, rows(lv));
        pull(lv);
        later();
        waitFor(AppTest::answered);
        later();
        assertEquals(10, rows(lv));
    }

    @Test
    public void leavingWhileARefreshWaits() {
        theme(account("13800000008", "牛人", true), "标的");
        loginAs(account("13800000009", "看客", false));
        // The activity is destroyed while the refresh result is still delayed. later() then runs
        // the posted work after destroy, and the test passes only if nothing throws.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        pull(list(c.get(), R.id.strategyfragment_genius_lv, 1));
        c.destroy();
        later();
    }

    @Test
    public void likeAndUnlikeFromRow() {
        Account genius = account("13800000011", "牛人", true);
        theme(genius, "标的");
        MainActivity main = loginAs(account("13800000012", "看客", false));
        ListView lv = list(main, R.id.strategyfragment_genius_lv, 1);

        row(lv, 0).findViewById(R.id.strategyfragment_listview_zan_image).performClick();
        // The like count updates on the row straight away, without waiting for a reload.
        assertEquals("1", text(row(lv, 0), R.id.strategyfragment_listview_zan));
        assertToast("点赞成功");
        // load more re-renders the rows from their StrategyInfo
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        later();
        waitFor(AppTest::answered);
        later();
        assertEquals("1", text(row(lv, 0), R.id.strategyfragment_listview_zan));

        row(lv, 0).findViewById(R.id.strategyfragment_listview_zan_image).performClick();
        assertEquals("0", text(row(lv, 0), R.id.strategyfragment_listview_zan));
        assertToast("取消点赞成功");
        pickType(main, R.id.popupwindow_strategyfragment_new);
        // getItem(1) is the first data item, because position 0 is a header. The sort reload must
        // bring back the item as not liked.
        waitFor(() -> !((StrategyInfo) lv.getAdapter().getItem(1)).isPraise());
        assertEquals("0", text(row(lv, 0), R.id.strategyfragment_listview_zan));
    }

    @Test
    public void strategyPageShowsItAndTakesComment() {
        Account genius = account("13800000021", "牛人", true);
        genius.identity = "分析师";
        Theme t = theme(genius, "标的");
        MainActivity main = loginAs(account("13800000022", "看客", false));
        tapRow(list(main, R.id.strategyfragment_genius_lv, 1), 0);
        StrategyFragment_BodyActivity body = next(main, StrategyFragment_BodyActivity.class);

        assertEquals("牛人", text(body, R.id.strategyfragment_body_name));
        // The identity set on the account shows on the body page. Each field is shown with its
        // label prefix.
        assertEquals("分析师", text(body, R.id.strategyfragment_body_identity));
        assertEquals("投资标的: 标的", text(body, R.id.strategyfragment_body_title));
        assertEquals("预测方向: 看多", text(body, R.id.strategyfragment_body_direction));
        assertEquals("理由: 理由", text(body, R.id.strategyfragment_body_reason));
        assertEquals("操作策略: 内容标的", text(body, R.id.strategyfragment_body_strategy));

        // An empty comment is refused. A successful one clears the input and is counted in
        // store().
        click(body, R.id.strategyfragment_body_sure);
        assertToast("请输入内容");
        type(body, R.id.strategyfragment_body_comment_content, "说得好");
        click(body, R.id.strategyfragment_body_sure);
        assertToast("评论成功");
        assertEquals("", text(body, R.id.strategyfragment_body_comment_content));
        assertEquals(1, store().commentCount(t));
    }

    @Test
    public void authorPageShowsThemAndFollows() {
        Account genius = account("13800000031", "牛人", true);
        Account other = account("13800000032", "韭菜", false);
        // The author follows one account, so the author page shows focus 1, strategies 2 and fans
        // 0. Following from this page raises fans to 1.
        store().follow(genius, other);
        theme(genius, "标的1");
        theme(genius, "标的2");
        Account me = account("13800000033", "看客", false);
        MainActivity main = loginAs(me);
        row(list(main, R.id.strategyfragment_genius_lv, 2), 0)
                .findViewById(R.id.strategyfragment_listview_head).performClick();
        StrategyFragment_PersonalPageActivity page = next(main, StrategyFragment_PersonalPageActivity.class);

        waitFor(() -> text(page, R.id.strategyfragment_personalpage_focus_tv).equals("1")
                && text(page, R.id.strategyfragment_personalpage_strategy).equals("2"));
        assertEquals("牛人", text(page, R.id.strategyfragment_personalpage_name));
        assertEquals("0", text(page, R.id.strategyfragment_personalpage_fans));
        assertEquals(View.VISIBLE, page.findViewById(R.id.strategyfragment_personalpage_identityIMG).getVisibility());
        assertEquals("投资标的: 标的2", title(list(page, R.id.strategyfragment_personalpage_lv, 2), 0));

        click(page, R.id.strategyfragment_personalpage_focus);
        assertToast("关注成功");
        assertTrue(store().isFollowing(me, genius));
        waitFor(() -> text(page, R.id.strategyfragment_personalpage_fans).equals("1"));

        // layout1, layout2 and layout3 fill the same ListView with focus, fans and strategies in
        // turn. The fans list holds the viewer who just followed.
        click(page, R.id.strategyfragment_personalpage_layout1);
        ListView lv = list(page, R.id.strategyfragment_personalpage_lv, 1);
        assertEquals("韭菜", text(row(lv, 0), R.id.userfragment_focus_listview_name));
        click(page, R.id.strategyfragment_personalpage_layout2);
        assertEquals("看客", text(row(lv, 0), R.id.userfragment_fans_listview_name));
        click(page, R.id.strategyfragment_personalpage_layout3);
        list(page, R.id.strategyfragment_personalpage_lv, 2);
    }

    @Test
    public void myStrategiesCollectAndDelete() {
        Account me = account("13800000041", "我", false);
        theme(me, "标的1");
        Theme second = theme(me, "标的2");
        MainActivity main = loginAs(me);
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_strategy_rl) != null);
        click(main, R.id.userfragment_strategy_rl);
        UserFragment_StrategyActivity mine = next(main, UserFragment_StrategyActivity.class);
        ListView lv = list(mine, R.id.userfragment_strategy_lv, 2);

        // Row 0 is the newer 标的2, so both the collect and the delete apply to it. A second
        // store().collect on that theme returns false.
        row(lv, 0).findViewById(R.id.strategyfragment_listview_rl1).performClick();
        option(R.id.dialog_userstartegy_collection);
        assertToast("收藏成功");
        assertFalse(store().collect(me, second));

        row(lv, 0).findViewById(R.id.strategyfragment_listview_rl1).performClick();
        option(R.id.dialog_userstartegy_delete);
        assertToast("删除成功");
        // After the delete, one row remains. The locally stored strategy count and store() both
        // drop to 1.
        assertEquals(1, rows(lv));
        assertEquals("投资标的: 标的1", title(lv, 0));
        assertEquals(1, SharedPreferencesUtil.getInt(mine, "strategycount"));
        assertEquals(1, store().themeCount(me));
    }

    @Test
    public void collectionsCancel() {
        Account genius = account("13800000051", "牛人", true);
        Account me = account("13800000052", "我", false);
        store().collect(me, theme(genius, "标的"));
        MainActivity main = loginAs(me);
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_collection) != null);
        click(main, R.id.userfragment_collection);
        UserFragment_CollectionActivity mine = next(main, UserFragment_CollectionActivity.class);
        ListView lv = list(mine, R.id.userfragment_collection_lv, 1);
        assertEquals("投资标的: 标的", title(lv, 0));

        row(lv, 0).findViewById(R.id.strategyfragment_listview_spinner_collection).performClick();
        option(R.id.dialog_usercollection_cancel_collection);
        assertToast("取消成功");
        // Cancelling the only collection leaves the empty-state row.
        assertEquals("没有数据!", emptyText(lv));
    }

    @Test
    public void myListsSayWhenLoadingFails() throws Exception {
        // first not logged in (the server answers another code), then with no server
        for (int i = 0; i < 2; i++) {
            for (Class<? extends Activity> screen : List.of(UserFragment_StrategyActivity.class, UserFragment_CollectionActivity.class)) {
                ShadowToast.reset();
                Robolectric.buildActivity(screen).setup();
                assertToast("请重新加载");
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            offline();
        }
    }

    @Test
    public void publishStrategyWithPickedProduct() throws Exception {
        MainActivity main = loginAs(account("13800000061", "牛人", true));
        // The new account has no themes, so the one row at first is the empty-state placeholder.
        ListView lv = list(main, R.id.strategyfragment_genius_lv, 1);
        click(main, R.id.strategyfragment_add);
        option(R.id.dialog_startegy_strategy);
        StrategyFragment_InvestmentStrategyActivity form = next(main, StrategyFragment_InvestmentStrategyActivity.class);

        // Submitting with empty fields is refused before any request.
        click(form, R.id.strategyfragment_investmentstrategy_create_on);
        assertToast("请填写完整");
        type(form, R.id.strategyfragment_investmentstrategy_title, "贵州茅台");
        type(form, R.id.strategyfragment_investmentstrategy_reason, "业绩好");
        type(form, R.id.strategyfragment_investmentstrategy_strategy, "逢低买入");
        // The direction picked by this click is read back from the view and later compared with
        // the published item's target.
        click(form, R.id.strategyfragment_investmentstrategy_more);
        String direction = text(form, R.id.strategyfragment_investmentstrategy_more);

        click(form, R.id.strategyfragment_investmentstrategy_advertising);
        click(next(form, FinancialFragment_PrivateActivity.class), R.id.financialfragment_big_back);
        // Robolectric does not deliver activity results by itself, so the cancelled result is
        // handed to the form by hand. The isDetail flag must stay false after it.
        shadowOf(form).receiveResult(new android.content.Intent(form, FinancialFragment_PrivateActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(SharedPreferencesUtil.getBoolean(form, "isDetail"));
        click(form, R.id.strategyfragment_investmentstrategy_advertising);
        FinancialFragment_PrivateActivity picker = next(form, FinancialFragment_PrivateActivity.class);
        // Opened as a picker, the product list shows its bottom bar with the complete button.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.financialfragment_big_bottom).getVisibility());
        String name = store().products().get(1).name;
        tapRow(list(picker, R.id.financialfragment_big_lv, store().products().size()), 1);
        assertToast("您选中了产品:" + name);
        click(picker, R.id.financialfragment_big_complete);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are forwarded to the form, which then shows the
        // chosen product's name.
        shadowOf(form).receiveResult(new android.content.Intent(form, FinancialFragment_PrivateActivity.class),
                shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals(name, text(form, R.id.strategyfragment_investmentstrategy_product_name));

        click(form, R.id.strategyfragment_investmentstrategy_create_on);
        waitFor(form::isFinishing);
        waitFor(() -> rows(lv) == 1 && row(lv, 0).findViewById(R.id.strategyfragment_listview_title) != null);
        assertEquals("投资标的: 贵州茅台", title(lv, 0));
        StrategyInfo made = (StrategyInfo) lv.getAdapter().getItem(1);
        // getItem(1) skips the header. The published item carries the picked product's id and the
        // chosen direction.
        assertEquals(store().products().get(1).id, made.getProductId());
        assertEquals(direction, made.getTarget());

        // the next strategy, with no product picked, has none
        click(main, R.id.strategyfragment_add);
        option(R.id.dialog_startegy_strategy);
        StrategyFragment_InvestmentStrategyActivity second = next(main, StrategyFragment_InvestmentStrategyActivity.class);
        type(second, R.id.strategyfragment_investmentstrategy_title, "五粮液");
        type(second, R.id.strategyfragment_investmentstrategy_reason, "估值低");
        type(second, R.id.strategyfragment_investmentstrategy_strategy, "分批买入");
        click(second, R.id.strategyfragment_investmentstrategy_more);
        // While offline, the publish is refused with a toast. The retry once back online succeeds,
        // and a form with no product picked publishes product id 0.
        offline();
        click(second, R.id.strategyfragment_investmentstrategy_create_on);
        assertToast("网络已断开，请重新连接");
        online();
        click(second, R.id.strategyfragment_investmentstrategy_create_on);
        waitFor(() -> rows(lv) == 2);
        assertEquals(0, ((StrategyInfo) lv.getAdapter().getItem(1)).getProductId());
    }

    @Test
    public void publishViewpointAndCancelDialog() {
        MainActivity main = loginAs(account("13800000071", "牛人", true));
        ListView lv = list(main, R.id.strategyfragment_genius_lv, 1);
        click(main, R.id.strategyfragment_add);
        // The cancel option must close the publish dialog without opening a form.
        option(R.id.dialog_startegy_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(main, R.id.strategyfragment_add);
        option(R.id.dialog_startegy_view);
        StrategyFragment_CreateViewActivity form = next(main, StrategyFragment_CreateViewActivity.class);
        type(form, R.id.strategyfragment_createview_title, "大盘见底");
        // Toasts are reset so the "fill in completely" check can only match this refused create.
        ShadowToast.reset();
        click(form, R.id.strategyfragment_createview_create);
        assertToast("请填写完整");
        type(form, R.id.strategyfragment_createview_content, "三千点是底");
        click(form, R.id.strategyfragment_createview_create);
        waitFor(form::isFinishing);
        waitFor(() -> rows(lv) == 1 && row(lv, 0).findViewById(R.id.strategyfragment_listview_title) != null);
        // A viewpoint row shows its title with no "投资标的" prefix, and its direction view is hidden.
        assertEquals("大盘见底", title(lv, 0));
        assertEquals("三千点是底", text(row(lv, 0), R.id.strategyfragment_listview_strategy));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.strategyfragment_listview_direction).getVisibility());
    }
}
