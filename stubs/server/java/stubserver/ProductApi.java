/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * ProductApi: product/* - the private-fund products of stubserver/products.txt, their detail
 * pages (GET /app/product/<id>.html), bookings - and chat/chatbyproduct, a product's adviser.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Account;
import stubserver.Store.Order;
import stubserver.Store.Product;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class ProductApi {
    private static final Pattern PAGE = Pattern.compile("product/(\\d+)\\.html");

    private ProductApi() {
    }

    static void register(StubServer s) {
        s.userRoute("product/products", ProductApi::products);
        s.userRoute("product/product", ProductApi::product);
        s.userRoute("product/order", ProductApi::order);
        s.userRoute("product/orders", ProductApi::orders);
        s.userRoute("product/cancelorder", ProductApi::cancelOrder);
        s.userRoute("chat/chatbyproduct", ProductApi::adviser);
    }

    static Answer products(Call c, Account me) {
        List<Object> list = new ArrayList<>();
        for (Product p : c.store.products()) {
            list.add(Json.obj("id", p.id, "name", p.name, "profit", p.profit, "term", p.term,
                    "size", p.size, "reason", p.reason));
        }
        return ok(list);
    }

    /** product -> the path of its detail page under /app/. */
    static Answer product(Call c, Account me) {
        Product p = c.store.product(c.intParam("product", -1));
        return p == null ? fail("产品不存在") : ok(p.page());
    }

    /** product, username, phone, money (whole yuan) -> the booking. */
    static Answer order(Call c, Account me) {
        Product p = c.store.product(c.intParam("product", -1));
        long money;
        try {
            money = Long.parseLong(c.param("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (p == null || c.param("username").isEmpty() || c.param("phone").isEmpty() || money <= 0) {
            return fail("预约失败");
        }
        return ok(order(c.store, c.store.addOrder(me, p, c.param("username"), c.param("phone"), money)));
    }

    /** The caller's bookings, newest first. */
    static Answer orders(Call c, Account me) {
        List<Object> list = new ArrayList<>();
        for (Order o : Store.reversed(c.store.orders(me))) {
            list.add(order(c.store, o));
        }
        return ok(list);
    }

    /** order: the id of one of the caller's bookings. */
    static Answer cancelOrder(Call c, Account me) {
        Order o = c.store.orders.get(c.intParam("order", -1));
        if (o == null || o.userId != me.id) {
            return fail("取消失败");
        }
        c.store.orders.remove(o.id);
        return ok("");
    }

    /** product -> its adviser, to chat with. */
    static Answer adviser(Call c, Account me) {
        Product p = c.store.product(c.intParam("product", -1));
        if (p == null) {
            return fail("产品不存在");
        }
        Account adviser = c.store.account(p.adviserId);
        return ok(Json.obj(
                "id", c.store.chatId(me, adviser),
                "chatUserName", adviser.phone,
                "chatUserHeadImg", adviser.head,
                "chatUserNickName", adviser.nickname,
                "chatUserId", adviser.id));
    }

    static Map<String, Object> order(Store store, Order o) {
        Product p = store.product(o.productId);
        return Json.obj(
                "id", o.id,
                "name", p.name,
                "profit", p.profit,
                "term", p.term,
                "size", p.size,
                "phone", p.phone,
                "time", Store.time(o.time));
    }

    /** The detail page for a path under /app/, null when the path names none. */
    static String page(Store store, String path) {
        Matcher m = PAGE.matcher(path);
        Product p = m.matches() ? store.product(Integer.parseInt(m.group(1))) : null;
        if (p == null) {
            return null;
        }
        synchronized (store) {
            Account adviser = store.account(p.adviserId);
            return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(p.name) + "</title></head>\n"
                    + "<body>\n<h2>" + esc(p.name) + "</h2>\n"
                    + "<p>预期收益: " + esc(p.profit) + "</p>\n"
                    + "<p>产品期限: " + esc(p.term) + "</p>\n"
                    + "<p>起投金额: " + esc(p.size) + "</p>\n"
                    + "<p>推荐理由: " + esc(p.reason) + "</p>\n"
                    + "<p>" + esc(p.detail) + "</p>\n"
                    + "<p>投资顾问: " + esc(adviser.nickname) + "　咨询电话: " + esc(p.phone) + "</p>\n"
                    + "</body></html>\n";
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
