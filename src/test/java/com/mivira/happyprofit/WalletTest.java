/*
 * Robolectric tests that drive the app's wallet screens against accounts seeded straight into the
 * server's Store, then check both what the screens show and what the Store holds afterwards. Each
 * test creates an account with store(), optionally giving it a balance, bank cards or a pay
 * password, then logs in and reaches UserFragment_MoneyActivity through wallet(). Dialogs and
 * popups are reached through Robolectric shadows that return the latest one shown, so every helper
 * reads them straight after the click that opens them. SMS codes are read back from the Store with
 * smsCode, so a test can type both a wrong code and the right one.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.user.UserFragment_BalanceWithdrawalActivity;
import com.mivira.happyprofit.user.UserFragment_BankMessageActivity;
import com.mivira.happyprofit.user.UserFragment_BankNumberActivity;
import com.mivira.happyprofit.user.UserFragment_DetailActivity;
import com.mivira.happyprofit.user.UserFragment_MessageBindingBankCardActivity;
import com.mivira.happyprofit.user.UserFragment_MessageForgetWithdrawalPassActivity;
import com.mivira.happyprofit.user.UserFragment_MoneyActivity;
import com.mivira.happyprofit.user.UserFragment_SetPayPasswordActivity;
import com.mivira.happyprofit.user.UserFragment_UserBankCardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubserver.Store;

public class WalletTest extends AppTest {
    /**
     * Digit boxes of the set-pay-password screen, in order. The prompt test types i+1 into box i,
     * which gives the password "123456" that it then compares with Store.md5("123456").
     */
    private static final int[] PAY_BOXES = {R.id.userfragment_setpaypassword_one, R.id.userfragment_setpaypassword_two,
            R.id.userfragment_setpaypassword_three, R.id.userfragment_setpaypassword_four,
            R.id.userfragment_setpaypassword_five, R.id.userfragment_setpaypassword_six};
    /**
     * Digit boxes of the withdrawal password dialog, in the order typeDigits fills them.
     */
    private static final int[] DIALOG_BOXES = {R.id.dialog_balanwithdrawal_et1, R.id.dialog_balanwithdrawal_et2,
            R.id.dialog_balanwithdrawal_et3, R.id.dialog_balanwithdrawal_et4,
            R.id.dialog_balanwithdrawal_et5, R.id.dialog_balanwithdrawal_et6};

    /** Logs in and opens the wallet from the user tab. */
    private static UserFragment_MoneyActivity wallet(MainActivity main) {
        // The money entry is clicked only once waitFor has seen it in the user tab, so the click
        // has a view to hit.
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_money) != null);
        click(main, R.id.userfragment_money);
        return next(main, UserFragment_MoneyActivity.class);
    }

    /**
     * Puts character i of digits into box i, so "123456" gives "1" to the first box and "6" to the
     * last. digits must have at least six characters, or substring throws
     * StringIndexOutOfBoundsException; any characters after the sixth are ignored.
     */
    private static void typeDigits(Dialog d, String digits) {
        for (int i = 0; i < 6; i++) {
            ((EditText) d.findViewById(DIALOG_BOXES[i])).setText(digits.substring(i, i + 1));
        }
    }

    /** Asks for amount with the six-digit pay password pwd; returns the password dialog. */
    private static Dialog withdraw(UserFragment_BalanceWithdrawalActivity w, String amount, String pwd) {
        type(w, R.id.userfragment_balancewithdrawal_money_et, amount);
        click(w, R.id.userfragment_balancewithdrawal_confirm_on);
        // Read right after the confirm click, so the latest dialog is the password dialog that
        // this click opened, even when a test withdraws several times in a row.
        Dialog d = ShadowDialog.getLatestDialog();
        typeDigits(d, pwd);
        d.findViewById(R.id.dialog_balanwithdrawal_confirm).performClick();
        return d;
    }

    /** Taps a button of the cards screen's popup. */
    private static void popup(UserFragment_UserBankCardActivity cards, int id) {
        click(cards, R.id.userfragment_userbankcard_pop);
        // The popup is the latest one the application's shadow saw, which is the one the click
        // just before opened. The button is looked up in its content view, not in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Waits until the SMS code the server made has reached the app. */
    private static String smsCode(String kind, String phone) {
        // Waits for both conditions: the Store must have made a code for this kind and phone, and
        // answered() must hold. The kinds are those the msg routes pass, for example "bankphone"
        // for msg/bankphone and "paypwd" for msg/paypwd.
        waitFor(() -> store().smsCode(kind, phone) != null && answered());
        return store().smsCode(kind, phone);
    }

    @Test
    public void walletShowsBalanceAndRecords() throws Exception {
        Store.Account me = store().createAccount("13900000701", "pw123456", "钱多多");
        store().addBalance(me, 300, "策略收益");
        UserFragment_MoneyActivity money = wallet(login("13900000701", "pw123456"));
        // A balance of 300 is shown with the yuan sign, two spaces and two decimals.
        assertEquals("￥  300.00", text(money, R.id.userfragment_money_money));

        click(money, R.id.userfragment_money_detail);
        // The single record comes from addBalance: its note, "+300" and the income type are
        // checked exactly, while the time only has to be non-empty.
        View r = row(list(next(money, UserFragment_DetailActivity.class), R.id.userfragment_detail_lv, 1), 0);
        assertEquals("策略收益", text(r, R.id.userfragment_detail_listview_content));
        assertEquals("+300", text(r, R.id.userfragment_detail_listview_money));
        assertEquals("收入", text(r, R.id.userfragment_detail_listview_type));
        assertTrue(text(r, R.id.userfragment_detail_listview_time).length() > 0);

        // With the network cut, opening the details again must show the interruption toast and
        // leave no dialog showing.
        offline();
        click(money, R.id.userfragment_money_detail);
        next(money, UserFragment_DetailActivity.class);
        assertToast("网络已中断，请重新连接");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawalPromptLeadsToSettingPayPassword() {
        Store.Account me = store().createAccount("13900000702", "pw123456", "小张");
        store().addBankCard(me, "招商银行", "6225880012341234");
        UserFragment_MoneyActivity money = wallet(login("13900000702", "pw123456"));

        // The account has a card but no pay password, so withdrawing first asks whether to set
        // one.
        click(money, R.id.userfragment_money_withdrawal);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没设置支付密码,前往吗?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UserFragment_SetPayPasswordActivity set = next(money, UserFragment_SetPayPasswordActivity.class);
        // No confirm button is clicked; filling the sixth box is what must finish the screen,
        // store "existpaypwd" and send the hashed password to the server.
        for (int i = 0; i < 6; i++) {
            type(set, PAY_BOXES[i], String.valueOf(i + 1));
        }
        assertToast("设置成功");
        assertTrue(set.isFinishing());
        assertTrue(SharedPreferencesUtil.getBoolean(set, "existpaypwd"));
        assertEquals(Store.md5("123456"), me.payPassword);
        // The wallet is resumed by hand. After that, the same withdrawal click must open the
        // withdrawal screen instead of the prompt.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(money);
        click(money, R.id.userfragment_money_withdrawal);
        next(money, UserFragment_BalanceWithdrawalActivity.class);
    }

    @Test
    public void withdrawalChecksBalanceAndPayPassword() {
        Store.Account me = store().createAccount("13900000703", "pw123456", "小李");
        store().addBalance(me, 500, "策略收益");
        store().addBankCard(me, "招商银行", "6225880012341234");
        // The pay password is set straight in the Store as the hash of "123456", so no setting
        // screen comes up.
        me.payPassword = Store.md5("123456");
        MainActivity main = login("13900000703", "pw123456");
        UserFragment_MoneyActivity money = wallet(main);

        click(money, R.id.userfragment_money_withdrawal);
        UserFragment_BalanceWithdrawalActivity w = next(money, UserFragment_BalanceWithdrawalActivity.class);
        // The card is shown as its bank name and its last four digits, "1234" of
        // "6225880012341234".
        assertEquals("招商银行 尾数1234储蓄卡", text(w, R.id.userfragment_balancewithdrawal_type));
        assertEquals("500元", text(w, R.id.userfragment_balancewithdrawal_money));
        // The checks run in this order: more than the balance (800 > 500), then zero, then a wrong
        // password. Each is refused with its own toast and leaves the balance at 500.
        withdraw(w, "800", "123456");
        assertToast("余额不足");
        withdraw(w, "0", "123456");
        assertToast("请输入正确的金额");
        Dialog d = withdraw(w, "200", "000000");
        // The dialog repeats the amount as "￥200.00" before the password is checked.
        assertEquals("￥200.00", ((android.widget.TextView) d.findViewById(R.id.dialog_balanwithdrawal_money)).getText().toString());
        assertToast("支付密码错误");
        assertEquals(500, me.balance);

        // With the right password, 200 of the 500 is taken. The screen finishes, and both the
        // Store and the saved "balance" hold 300.
        withdraw(w, "200", "123456");
        assertToast("提现成功");
        assertTrue(w.isFinishing());
        assertEquals(300, me.balance);
        assertEquals(300, SharedPreferencesUtil.getInt(w, "balance"));
        // A fresh wallet opened from main must show the new 300.
        assertEquals("￥  300.00", text(wallet(main), R.id.userfragment_money_money));

        click(money, R.id.userfragment_money_detail);
        // Two records now, the withdrawal first. Its amount is asserted as "+200" alongside the
        // withdrawal type.
        View r = row(list(next(money, UserFragment_DetailActivity.class), R.id.userfragment_detail_lv, 2), 0);
        assertEquals("提现", text(r, R.id.userfragment_detail_listview_type));
        assertEquals("+200", text(r, R.id.userfragment_detail_listview_money));
    }

    @Test
    public void unbindingCardRemovesItsRowAndServerCard() {
        Store.Account me = store().createAccount("13900000704", "pw123456", "小王");
        store().addBankCard(me, "招商银行", "6225880012341234");
        store().addBankCard(me, "中国银行", "6013820098765678");
        UserFragment_MoneyActivity money = wallet(login("13900000704", "pw123456"));

        click(money, R.id.userfragment_money_mybankcard);
        UserFragment_UserBankCardActivity cards = next(money, UserFragment_UserBankCardActivity.class);
        // Rows follow the order the cards were added, so row 0 is the first card.
        ListView lv = list(cards, R.id.userfragment_userbankcard_lv, 2);
        View r = row(lv, 0);
        assertEquals("招商银行", text(r, R.id.userfragment_userbankcard_listview_cardtype));
        assertEquals("尾数1234储蓄卡", text(r, R.id.userfragment_userbankcard_listview_cardcode));
        // The position is offset by the header count, so the click lands on the first card row
        // itself.
        lv.performItemClick(r, lv.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_userbankcard_remove).performClick();
        lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 1); // the other card's dialog before the reply
        // Although a second card's dialog was opened while the delete was pending, only the first
        // card is removed: one row remains, showing the other bank, and the Store keeps only that
        // card's number.
        assertToast("删除成功");
        assertEquals(1, rows(lv));
        assertEquals("中国银行", text(row(lv, 0), R.id.userfragment_userbankcard_listview_cardtype));
        assertEquals(1, me.cards.size());
        assertEquals("6013820098765678", me.cards.get(0).code);
    }

    @Test
    public void addingCardNeedsTheSmsCode() {
        Store.Account me = store().createAccount("13900000705", "pw123456", "小赵");
        UserFragment_MoneyActivity money = wallet(login("13900000705", "pw123456"));
        click(money, R.id.userfragment_money_mybankcard);
        UserFragment_UserBankCardActivity cards = next(money, UserFragment_UserBankCardActivity.class);
        // The popup's first button starts adding a card.
        popup(cards, R.id.popupwindow_userbankcard_btn1);

        UserFragment_BankNumberActivity number = next(cards, UserFragment_BankNumberActivity.class);
        type(number, R.id.userfragment_banknumber_name, "赵一");
        type(number, R.id.userfragment_banknumber_cardnumber, "6225880012345678");
        click(number, R.id.userfragment_banknumber_next_on);
        UserFragment_BankMessageActivity message = next(number, UserFragment_BankMessageActivity.class);
        click(message, R.id.userfragment_bankmessage_rl1);
        // Item 4 of the bank list must be the bank checked on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("招商银行", text(message, R.id.userfragment_bankmessage_bank));
        type(message, R.id.userfragment_bankmessage_phonenumer, "13900000705");
        click(message, R.id.userfragment_bankmessage_next_on);

        UserFragment_MessageBindingBankCardActivity binding = next(message, UserFragment_MessageBindingBankCardActivity.class);
        // The card is already on the server once the binding screen opens, before any code is
        // entered.
        assertEquals(1, me.cards.size());
        String code = smsCode("bankphone", "13900000705");
        // The wrong code is picked so that it always differs from the real one: "111111" when the
        // real code is "000000", otherwise "000000".
        type(binding, R.id.userfragment_messagebindingbankcard_code, code.equals("000000") ? "111111" : "000000");
        click(binding, R.id.userfragment_messagebindingbankcard_complete_on);
        assertToast("输入有误");
        type(binding, R.id.userfragment_messagebindingbankcard_code, code);
        click(binding, R.id.userfragment_messagebindingbankcard_complete_on);
        assertToast("添加成功");
        leaveCountdown(binding, R.id.userfragment_messagebindingbankcard_back, R.id.userfragment_messagebindingbankcard_again);

        // Leaving the binding screen leads back to a wallet screen, which is used to check the new
        // card.
        UserFragment_MoneyActivity wallet = next(binding, UserFragment_MoneyActivity.class);
        click(wallet, R.id.userfragment_money_mybankcard);
        UserFragment_UserBankCardActivity after = next(wallet, UserFragment_UserBankCardActivity.class);
        ListView lv = list(after, R.id.userfragment_userbankcard_lv, 1);
        View r = row(lv, 0);
        // Only the last four digits of "6225880012345678" are shown.
        assertEquals("尾数5678储蓄卡", text(r, R.id.userfragment_userbankcard_listview_cardcode));
        lv.performItemClick(r, lv.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_userbankcard_remove).performClick();
        assertToast("删除成功");
        // Removing the only card leaves the account with none in the Store.
        assertTrue(me.cards.isEmpty());
    }

    @Test
    public void forgottenPayPasswordGoesThroughSmsCode() {
        store().createAccount("13900000706", "pw123456", "小钱");
        UserFragment_MoneyActivity money = wallet(login("13900000706", "pw123456"));
        click(money, R.id.userfragment_money_withdrawal);
        // With no card, the withdrawal button opens the card-number screen, not the withdrawal
        // screen.
        next(money, UserFragment_BankNumberActivity.class);

        click(money, R.id.userfragment_money_mybankcard);
        UserFragment_UserBankCardActivity cards = next(money, UserFragment_UserBankCardActivity.class);
        // The popup's second button opens the forgotten pay password screen.
        popup(cards, R.id.popupwindow_userbankcard_btn2);
        UserFragment_MessageForgetWithdrawalPassActivity forget = next(cards, UserFragment_MessageForgetWithdrawalPassActivity.class);
        // msg/paypwd gives a code only for a phone that has an account, which is why the account
        // was created with this phone.
        type(forget, R.id.userfragment_messageforgetwithdrawalpass_code, smsCode("paypwd", "13900000706"));
        click(forget, R.id.userfragment_messageforgetwithdrawalpass_complete_on);
        next(forget, UserFragment_SetPayPasswordActivity.class);
        leaveCountdown(forget, R.id.userfragment_messageforgetwithdrawalpass_back, R.id.userfragment_messageforgetwithdrawalpass_again);
    }
}
