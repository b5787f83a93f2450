/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * PeopleApi: following and fans, the caller's interactions (comments on their themes and
 * replies to them) and the caller's collected themes.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store.Account;
import stubserver.Store.Comment;
import stubserver.Store.Theme;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class PeopleApi {
    private PeopleApi() {
    }

    static void register(StubServer s) {
        s.userRoute("user/getfans", (c, me) -> people(c, me, true));
        s.userRoute("user/getcarefor", (c, me) -> people(c, me, false));
        s.userRoute("user/carefor", PeopleApi::follow);
        s.userRoute("user/cancelcarefor", PeopleApi::unfollow);
        s.userRoute("user/getinteraction", PeopleApi::interactions);
        s.userRoute("user/getcollection", PeopleApi::collections);
    }

    /** user (absent: the caller): their fans, or whom they follow; latest first. */
    static Answer people(Call c, Account me, boolean fans) {
        Account user = c.store.account(c.intParam("user", me.id));
        if (user == null) {
            return fail("用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Account a : fans ? c.store.fans(user) : c.store.following(user)) {
            list.add(person(a));
        }
        return ok(list);
    }

    /** user: the caller follows them. */
    static Answer follow(Call c, Account me) {
        Account user = c.store.account(c.intParam("user", -1));
        if (user == null || user == me) {
            return fail("关注失败");
        }
        return c.store.follow(me, user) ? ok("") : fail("已关注");
    }

    /** user: the caller no longer follows them. */
    static Answer unfollow(Call c, Account me) {
        Account user = c.store.account(c.intParam("user", -1));
        if (user == null || !c.store.unfollow(me, user)) {
            return fail("还没有关注");
        }
        return ok("");
    }

    /** Others' comments on the caller's themes and replies to the caller, newest first. */
    static Answer interactions(Call c, Account me) {
        List<Object> list = new ArrayList<>();
        for (Comment m : Store.reversed(c.store.comments)) {
            if (m.userId == me.id) continue;
            if (m.byUserId == me.id || c.store.theme(m.themeId).authorId == me.id) {
                list.add(interaction(c.store, m));
            }
        }
        return ok(list);
    }

    /** The caller's collected themes, latest collected first. */
    static Answer collections(Call c, Account me) {
        List<Object> list = new ArrayList<>();
        for (int[] p : Store.reversed(c.store.collections)) {
            if (p[0] == me.id) list.add(ThemeApi.theme(c.store, c.store.theme(p[1]), me));
        }
        return ok(list);
    }

    static Map<String, Object> person(Account a) {
        return Json.obj("id", a.id, "nickname", a.nickname, "head", a.head, "identity", a.identity);
    }

    static Map<String, Object> interaction(Store store, Comment m) {
        Theme t = store.theme(m.themeId);
        Account author = store.account(t.authorId);
        Account writer = store.account(m.userId);
        return Json.obj(
                "id", m.id,
                "themeId", t.id,
                "themeUserName", author.nickname,
                "themeContent", t.content,
                "commentUserId", writer.id,
                "commentUserHead", writer.head,
                "commentNickname", writer.nickname,
                "commentDate", Store.time(m.time),
                "commentContent", m.content);
    }
}
