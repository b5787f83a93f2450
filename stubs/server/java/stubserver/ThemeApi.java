/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * ThemeApi: theme/* - the strategy and viewpoint lists, publishing, comments, likes,
 * collections and deleting.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Store.Account;
import stubserver.Store.Product;
import stubserver.Store.Theme;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class ThemeApi {
    static final int PAGE = 10;

    private ThemeApi() {
    }

    static void register(StubServer s) {
        s.userRoute("theme/themes", ThemeApi::themes);
        s.userRoute("theme/mytheme", ThemeApi::myThemes);
        s.userRoute("theme/release", ThemeApi::release);
        s.userRoute("theme/comment", ThemeApi::comment);
        s.userRoute("theme/deletetheme", ThemeApi::delete);
        s.userRoute("theme/praise", (c, me) -> mark(c, me, c.store.likes, true, "已赞过"));
        s.userRoute("theme/cancelpraise", (c, me) -> mark(c, me, c.store.likes, false, "还没有赞"));
        s.userRoute("theme/collection", (c, me) -> mark(c, me, c.store.collections, true, "已收藏"));
        s.userRoute("theme/cancelcollection", (c, me) -> mark(c, me, c.store.collections, false, "还没有收藏"));
    }

    /**
     * iselreg 1: authors certified, 0: the others (absent: all); type 1 most liked first,
     * 2 only authors the caller follows, 3 (or absent) newest first; last: id of the last item
     * shown, to get the page after it. Pages of PAGE.
     */
    static Answer themes(Call c, Account me) {
        String iselreg = c.param("iselreg");
        int type = c.intParam("type", 3);
        List<Theme> list = new ArrayList<>();
        for (Theme t : c.store.themes.values()) {
            Account author = c.store.account(t.authorId);
            boolean certified = author.certification == 1;
            if (iselreg.equals("1") && !certified || iselreg.equals("0") && certified) continue;
            if (type == 2 && !c.store.isFollowing(me, author)) continue;
            list.add(t);
        }
        Comparator<Theme> newest = Comparator.comparingInt((Theme t) -> t.id).reversed();
        if (type == 1) {
            list.sort(Comparator.comparingInt((Theme t) -> Store.count(c.store.likes, t.id)).reversed().thenComparing(newest));
        } else {
            list.sort(newest);
        }
        int from = 0;
        int last = c.intParam("last", -1);
        if (last >= 0) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                Theme t = list.get(i);
                if (t.id == last) {
                    from = i + 1;
                    break;
                }
            }
        }
        List<Object> page = new ArrayList<>();
        for (Theme t : list.subList(from, Math.min(list.size(), from + PAGE))) {
            page.add(theme(c.store, t, me));
        }
        return ok(page);
    }

    /** user (absent: the caller): that user's themes, newest first. */
    static Answer myThemes(Call c, Account me) {
        Account user = c.store.account(c.intParam("user", me.id));
        if (user == null) {
            return fail("用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Theme t : Store.reversed(new ArrayList<>(c.store.themes.values()))) {
            if (t.authorId == user.id) list.add(theme(c.store, t, me));
        }
        return ok(list);
    }

    /** title, content, target, reason, product (id, 0 none), type (1 strategy, absent, or 2 viewpoint) -> the theme. */
    static Answer release(Call c, Account me) {
        int type = c.intParam("type", 1);
        if (c.param("title").isEmpty() || c.param("content").isEmpty() || type != 1 && type != 2) {
            return fail("请填写完整");
        }
        int product = c.intParam("product", 0);
        if (c.store.product(product) == null) {
            product = 0;
        }
        Theme t = c.store.addTheme(me, type, c.param("title"), c.param("target"), c.param("reason"),
                c.param("content"), product);
        return ok(theme(c.store, t, me));
    }

    /** theme, content, byuserid (the user replied to, absent: none) -> the comment. */
    static Answer comment(Call c, Account me) {
        Theme t = c.store.theme(c.intParam("theme", -1));
        if (t == null || c.param("content").isEmpty()) {
            return fail("评论失败");
        }
        int by = c.intParam("byuserid", 0);
        if (c.store.account(by) == null) {
            by = 0;
        }
        return ok(PeopleApi.interaction(c.store, c.store.addComment(me, t, by, c.param("content"))));
    }

    /** theme: only its author may delete it. */
    static Answer delete(Call c, Account me) {
        Theme t = c.store.theme(c.intParam("theme", -1));
        if (t == null || t.authorId != me.id) {
            return fail("删除失败");
        }
        c.store.deleteTheme(t);
        return ok("");
    }

    /** theme: adds (or removes) the caller's like or collection -> the theme. */
    static Answer mark(Call c, Account me, List<int[]> pairs, boolean add, String refused) {
        Theme t = c.store.theme(c.intParam("theme", -1));
        if (t == null) {
            return fail("策略不存在");
        }
        boolean done = add ? Store.mark(pairs, me.id, t.id) : Store.unmark(pairs, me.id, t.id);
        return done ? ok(theme(c.store, t, me)) : fail(refused);
    }

    /** A theme as viewer sees it. */
    static Map<String, Object> theme(Store store, Theme t, Account viewer) {
        Account author = store.account(t.authorId);
        Product product = store.product(t.productId);
        return Json.obj(
                "id", t.id,
                "userId", author.id,
                "type", t.type,
                "nickname", author.nickname,
                "head", author.head,
                "identity", author.identity,
                "authenticationStatus", author.certification,
                "time", Store.time(t.time),
                "title", t.title,
                "target", t.target,
                "reason", t.reason,
                "content", t.content,
                "productId", t.productId,
                "productName", product == null ? "" : product.name,
                "likeCount", Store.count(store.likes, t.id),
                "commentCount", store.commentCount(t),
                "collectionCount", Store.count(store.collections, t.id),
                "isPraise", Store.has(store.likes, viewer.id, t.id),
                "isCollection", Store.has(store.collections, viewer.id, t.id));
    }
}
