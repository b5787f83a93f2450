/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * WalletApi: the caller's transaction records, bank cards, pay password and withdrawals (balance
 * changes and new cards also come through Store.addBalance / Store.addBankCard).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Account;
import stubserver.Store.BankCard;
import stubserver.Store.Record;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class WalletApi {
    private WalletApi() {
    }

    static void register(StubServer s) {
        s.userRoute("user/transactionRecord", WalletApi::records);
        s.userRoute("user/deletebank", WalletApi::deleteCard);
        s.userRoute("user/addbank", WalletApi::addCard);
        s.userRoute("user/setpaypwd", WalletApi::setPayPassword);
        s.userRoute("user/withdraw", WalletApi::withdraw);
    }

    /** The caller's records, newest first. */
    static Answer records(Call c, Account me) {
        List<Object> list = new ArrayList<>();
        for (Record r : Store.reversed(c.store.records)) {
            if (r.userId == me.id) {
                list.add(Json.obj("content", r.content, "money", r.money,
                        "time", Store.time(r.time), "type", r.type));
            }
        }
        return ok(list);
    }

    /** bank: the id of one of the caller's cards. */
    static Answer deleteCard(Call c, Account me) {
        int id = c.intParam("bank", -1);
        return me.cards.removeIf(card -> card.id == id) ? ok("") : fail("删除失败");
    }

    /** name, cardcode, cardtype, phone -> the new card's id. */
    static Answer addCard(Call c, Account me) {
        if (c.param("cardcode").length() < 4 || c.param("cardtype").isEmpty()) {
            return fail("添加失败");
        }
        return ok(c.store.addBankCard(me, c.param("cardtype"), c.param("cardcode")).id);
    }

    /** paypwd: as the app sends it (MD5 of the six digits); replaces the old one. */
    static Answer setPayPassword(Call c, Account me) {
        if (c.param("paypwd").isEmpty()) {
            return fail("设置失败");
        }
        me.payPassword = c.param("paypwd");
        return ok("");
    }

    /**
     * money (yuan), paypwd -> the balance after it. The record keeps the amount as a positive
     * number with type 提现, as the app's record rows show amounts with a plus sign. Refused:
     * FAILED for a wrong pay password, BAD_MONEY for money not above 0, OVER_BALANCE for money
     * over the balance.
     */
    static Answer withdraw(Call c, Account me) {
        int money = c.intParam("money", 0);
        if (me.payPassword == null || !me.payPassword.equals(c.param("paypwd"))) {
            return fail("支付密码错误");
        }
        if (money <= 0) {
            return fail(StubServer.BAD_MONEY, "金额有误");
        }
        if (money > me.balance) {
            return fail(StubServer.OVER_BALANCE, "余额不足");
        }
        me.balance -= money;
        c.store.records.add(new Record(c.store.nextId("record"), me.id, money, "余额提现", "提现", Store.now()));
        return ok(me.balance);
    }

    /** The account's cards as login answers them (bankCardEntities). */
    static List<Object> cards(Account a) {
        List<Object> list = new ArrayList<>();
        for (BankCard card : a.cards) {
            list.add(Json.obj("id", card.id, "cardType", card.type, "cardCode", card.code));
        }
        return list;
    }
}
