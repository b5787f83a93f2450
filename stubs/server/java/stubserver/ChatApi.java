/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * ChatApi: messages between two users - send one, list a conversation.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Account;
import stubserver.Store.ChatMessage;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class ChatApi {
    private ChatApi() {
    }

    static void register(StubServer s) {
        s.userRoute("chat/send", ChatApi::send);
        s.userRoute("chat/chats", ChatApi::chats);
    }

    /** phone (the other user's account), content: the caller sends it to them. */
    static Answer send(Call c, Account me) {
        Account other = c.store.accountByPhone(c.param("phone"));
        if (other == null || other == me || c.param("content").isEmpty()) {
            return fail("发送失败");
        }
        c.store.addMessage(me, other, c.param("content"));
        return ok("");
    }

    /** phone: the other user and the caller's conversation with them, oldest first. */
    static Answer chats(Call c, Account me) {
        Account other = c.store.accountByPhone(c.param("phone"));
        if (other == null) {
            return fail("用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (ChatMessage m : c.store.messages(me, other)) {
            list.add(Json.obj("userId", m.userId, "content", m.content, "time", Store.time(m.time)));
        }
        return ok(Json.obj(
                "chatUserId", other.id,
                "chatUserName", other.phone,
                "chatUserHeadImg", other.head,
                "chatUserNickName", other.nickname,
                "chats", list));
    }
}
