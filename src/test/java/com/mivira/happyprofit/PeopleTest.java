/*
 * Covers the follow, fans, interaction and adviser-chat screens, each opened from the main screen
 * after logging in as an account prepared in store(). The tests check list contents, the follow
 * count kept in SharedPreferences, the store's records after each action, and the loading dialog
 * and toast when a request cannot complete. A conversation is then seen from both sides by logging
 * in as each participant in turn.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivira.happyprofit.financial.FinancialFragment_PrivateActivity;
import com.mivira.happyprofit.financial.FinancialFragment_PrivateDeatilActivity;
import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.strategy.StrategyFragment_CustomerChatActivity;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.user.UserFragment_FansActivity;
import com.mivira.happyprofit.user.UserFragment_FocusActivity;
import com.mivira.happyprofit.user.UserFragment_InteractiveActivity;
import com.mivira.happyprofit.user.UserFragment_MessageActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class PeopleTest extends AppTest {

    private static void tapRow(ListView lv, int i) {
        // The position passed to performItemClick counts header views, while the id is the bare
        // data index. The item click listener gets the same numbers as a real tap.
        lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
    }

    /** From the main screen's user tab, opens the screen behind the view id. */
    private static <T extends Activity> T fromUserTab(MainActivity main, int id, Class<T> cls) {
        // Each call taps the user tab first, so it works even when another tab or screen was used
        // last. It then waits for the target view, because the fragment is added after the tap.
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(id) != null);
        click(main, id);
        return next(main, cls);
    }

    @Test
    public void fansFollowedBackShowUnderFocus() {
        Store.Account me = store().createAccount("13800000101", "pw123456", "小明");
        Store.Account fan = store().createAccount("13800000102", "pw123456", "小红");
        // follow(a, b) makes a follow b. This account therefore has one fan, and it follows two
        // other accounts.
        store().follow(fan, me);
        store().follow(me, store().createAccount("13800000103", "pw123456", "小刚"));
        store().follow(me, store().createAccount("13800000104", "pw123456", "小丽"));
        MainActivity main = login("13800000101", "pw123456");

        UserFragment_FansActivity fans = fromUserTab(main, R.id.userfragment_fans_rl, UserFragment_FansActivity.class);
        ListView lv = list(fans, R.id.userfragment_fans_lv, 1);
        View r = row(lv, 0);
        assertEquals("小红", text(r, R.id.userfragment_fans_listview_name));
        r.findViewById(R.id.userfragment_fans_listview_focus).performClick();
        assertToast("关注成功");
        // Following the fan back raises the follow count from 2 to 3. The count is checked in
        // SharedPreferences, not only on screen.
        assertEquals(3, SharedPreferencesUtil.getInt(app(), "followcount"));

        UserFragment_FocusActivity focus = fromUserTab(main, R.id.userfragment_follow_rl, UserFragment_FocusActivity.class);
        // The focus list now has three rows, and the account just followed is the first of them.
        assertEquals("小红", text(row(list(focus, R.id.userfragment_focus_lv, 3), 0), R.id.userfragment_focus_listview_name));
    }

    @Test
    public void cancelFollowRemovesRowAndCount() {
        Store.Account me = store().createAccount("13800000201", "pw123456", "阿甲");
        store().follow(me, store().createAccount("13800000202", "pw123456", "阿乙"));
        Store.Account bing = store().createAccount("13800000203", "pw123456", "阿丙");
        // identity is set on the account object before the follow and must show in the focus row.
        // This account, followed last, is listed first.
        bing.identity = "分析师";
        store().follow(me, bing);
        MainActivity main = login("13800000201", "pw123456");

        UserFragment_FocusActivity focus = fromUserTab(main, R.id.userfragment_follow_rl, UserFragment_FocusActivity.class);
        ListView lv = list(focus, R.id.userfragment_focus_lv, 2);
        View first = row(lv, 0);
        assertEquals("阿丙", text(first, R.id.userfragment_focus_listview_name));
        assertEquals("分析师", text(first, R.id.userfragment_focus_listview_identity));
        // Tapping a row opens the cancel-follow dialog. Confirming it drops the row, cuts the
        // stored count from 2 to 1 and removes the follow from store().
        tapRow(lv, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancelcarefor_cancelcarefor).performClick();
        waitFor(() -> rows(lv) == 1);
        assertEquals("阿乙", text(row(lv, 0), R.id.userfragment_focus_listview_name));
        assertEquals(1, SharedPreferencesUtil.getInt(app(), "followcount"));
        assertEquals(1, store().following(me).size());
    }

    @Test
    public void replyToInteraction() {
        Store.Account me = store().createAccount("13800000301", "pw123456", "作者");
        Store.Account other = store().createAccount("13800000302", "pw123456", "读者");
        // The theme is created with an empty title, direction and reason. The interaction row's
        // theme content shows the remaining strategy text.
        Store.Theme t = store().addTheme(me, 2, "", "", "", "看好消费板块", 0);
        store().addComment(other, t, 0, "说得好");
        MainActivity main = login("13800000301", "pw123456");

        UserFragment_InteractiveActivity in = fromUserTab(main, R.id.userfragment_interactive, UserFragment_InteractiveActivity.class);
        ListView lv = list(in, R.id.userfragment_interactive_lv, 1);
        View r = row(lv, 0);
        assertEquals("读者", text(r, R.id.userfragment_interactive_listview_commentname));
        assertEquals("说得好", text(r, R.id.userfragment_interactive_listview_commentcontent));
        assertEquals("作者", text(r, R.id.userfragment_interactive_listview_themename));
        assertEquals("看好消费板块", text(r, R.id.userfragment_interactive_listview_themecontent));
        // The reply button reveals the bottom input bar. An empty publish is refused with a toast
        // and leaves the bar open. A successful reply hides the bar again.
        r.findViewById(R.id.userfragment_interactive_listview_reply).performClick();
        View bar = in.findViewById(R.id.userfragment_interactive_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(in, R.id.userfragment_interactive_publish);
        assertToast("请输入内容");
        type(in, R.id.userfragment_interactive_et, "谢谢支持");
        click(in, R.id.userfragment_interactive_publish);
        assertToast("回复成功");
        assertEquals(View.GONE, bar.getVisibility());

        // Logged in as the commenter, the reply appears as an interaction with the author as the
        // one who wrote it.
        MainActivity main2 = login("13800000302", "pw123456");
        UserFragment_InteractiveActivity in2 = fromUserTab(main2, R.id.userfragment_interactive, UserFragment_InteractiveActivity.class);
        View r2 = row(list(in2, R.id.userfragment_interactive_lv, 1), 0);
        assertEquals("作者", text(r2, R.id.userfragment_interactive_listview_commentname));
        assertEquals("谢谢支持", text(r2, R.id.userfragment_interactive_listview_commentcontent));
    }

    @Test
    public void peopleListsEndTheirLoading() throws Exception {
        // left while the answer is still out: no loading dialog stays behind
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(NetworkHelper.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<UserFragment_FocusActivity> focus = Robolectric.buildActivity(UserFragment_FocusActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            focus.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // Once the socket is closed, the pending request ends. Waiting for answered keeps it from
        // spilling into the offline part below.
        waitFor(AppTest::answered);

        offline();
        // Each screen has its own disconnect message, which differs in punctuation, so each is
        // matched exactly.
        Object[][] screens = {{UserFragment_FocusActivity.class, "网络已中断，请重新连接"},
                {UserFragment_FansActivity.class, "网络中断,请重新连接"}, {UserFragment_InteractiveActivity.class, "网络已中断，请重新连接"}};
        for (Object[] s : screens) {
            ShadowToast.reset();
            Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup();
            assertToast((String) s[1]);
            // The loading dialog must be closed even when the request fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void askAdviserChatAndMessages() {
        store().createAccount("13800000401", "pw123456", "客户");
        // The expected chat partner is read from store(): the account whose id is product 1's
        // adviserId.
        Store.Account adviser = store().account(store().product(1).adviserId);
        MainActivity main = login("13800000401", "pw123456");

        click(main, R.id.layout_2);
        waitFor(() -> main.findViewById(R.id.financialfragment_big) != null);
        click(main, R.id.financialfragment_big);
        FinancialFragment_PrivateActivity products = next(main, FinancialFragment_PrivateActivity.class);
        ListView plv = (ListView) products.findViewById(R.id.financialfragment_big_lv);
        // The wait covers both the adapter being set and every product in store() being listed.
        waitFor(() -> plv.getAdapter() != null && rows(plv) == store().products().size());
        tapRow(plv, 0);
        FinancialFragment_PrivateDeatilActivity detail = next(products, FinancialFragment_PrivateDeatilActivity.class);
        click(detail, R.id.financialfragment_privatedetail_consulting);
        StrategyFragment_CustomerChatActivity chat = next(detail, StrategyFragment_CustomerChatActivity.class);
        assertEquals(adviser.nickname, text(chat, R.id.strategyfragment_customerchat_name));

        ListView clv = (ListView) chat.findViewById(R.id.strategyfragment_customerchat_lv);
        // This first send has an empty box. Only the later send adds a row, so a count of 1 also
        // shows that the empty send added nothing.
        click(chat, R.id.strategyfragment_customerchat_send);
        type(chat, R.id.strategyfragment_customerchat_et, "请问起投金额?");
        click(chat, R.id.strategyfragment_customerchat_send);
        waitFor(() -> clv.getAdapter().getCount() == 1);
        View mine = row(clv, 0);
        assertEquals("请问起投金额?", text(mine, R.id.formclient_row_msg));
        // A message this user sent is laid out with user_head. On the adviser's side below, the
        // same message uses kefu_head and has no user_head.
        assertNotNull(mine.findViewById(R.id.user_head));
        // The message must also be recorded in store() for the pair of adviser and customer.
        assertEquals(1, store().messages(adviser, store().accountByPhone("13800000401")).size());

        click(main, R.id.layout_1);
        waitFor(() -> main.findViewById(R.id.strategyfragment_email) != null);
        click(main, R.id.strategyfragment_email);
        // The email icon on the strategy tab opens the message list. It holds one conversation,
        // and tapping it reopens the chat with the same message.
        UserFragment_MessageActivity messages = next(main, UserFragment_MessageActivity.class);
        ListView mlv = (ListView) messages.findViewById(R.id.userfragment_message_lv);
        assertEquals(1, mlv.getAdapter().getCount());
        assertEquals(adviser.nickname, text(row(mlv, 0), R.id.userfragment_message_listview_name));
        tapRow(mlv, 0);
        StrategyFragment_CustomerChatActivity again = next(messages, StrategyFragment_CustomerChatActivity.class);
        ListView alv = (ListView) again.findViewById(R.id.strategyfragment_customerchat_lv);
        waitFor(() -> alv.getAdapter().getCount() == 1);

        // the adviser's side of the conversation
        adviser.passwordHash = Store.md5(Store.md5("pw123456"));
        login(adviser.phone, "pw123456");
        // The phone and name extras select the customer as the other party in the chat.
        Intent intent = new Intent(app(), StrategyFragment_CustomerChatActivity.class)
                .putExtra("phone", "13800000401").putExtra("name", "客户");
        StrategyFragment_CustomerChatActivity theirs = Robolectric.buildActivity(StrategyFragment_CustomerChatActivity.class, intent).setup().get();
        ListView tlv = (ListView) theirs.findViewById(R.id.strategyfragment_customerchat_lv);
        waitFor(() -> tlv.getAdapter().getCount() == 1);
        View in = row(tlv, 0);
        assertEquals("请问起投金额?", text(in, R.id.formclient_row_msg));
        assertNotNull(in.findViewById(R.id.kefu_head));
        assertTrue(in.findViewById(R.id.user_head) == null);
    }
}
