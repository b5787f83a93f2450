/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * AccountApi: logging in (phone and password with the app's signature, or a WeChat
 * authorisation code), the SMS codes of msg/* and resetting the password; registering (by phone
 * or WeChat), personal data and certification (identity, or an invite code from the data file
 * stubserver/invitecodes.txt, each usable once).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Account;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Call;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StubServer s) {
        s.route("user/login", AccountApi::login);
        s.route("wx/login", AccountApi::wxLogin);
        s.route("user/setpwd", AccountApi::setPassword);
        s.route("user/register", AccountApi::registerPhone);
        s.route("wx/register", AccountApi::registerWechat);
        s.userRoute("user/updateinfo", AccountApi::updateInfo);
        s.userRoute("user/authentication", AccountApi::authentication);
        s.userRoute("user/invitecode", AccountApi::inviteCode);
        s.route("msg/register", c -> smsCode(c, "register"));
        s.route("msg/pwd", c -> smsCode(c, "pwd"));
        s.route("msg/bankphone", c -> smsCode(c, "bankphone"));
        s.route("msg/paypwd", c -> smsCode(c, "paypwd"));
    }

    /** username, password (MD5(MD5(plain))), timestamp, sign -> the user. */
    static Answer login(Call c) {
        if (!c.param("sign").equals(StubServer.sign(c.params))) {
            return fail(StubServer.BAD_SIGN, "签名错误");
        }
        Account a = c.store.accountByPhone(c.param("username"));
        if (a == null || a.passwordHash == null || !a.passwordHash.equals(c.param("password"))) {
            return fail("用户名或密码错误");
        }
        c.store.issueToken(a);
        return ok(user(c.store, a));
    }

    /**
     * code: a WeChat authorisation code, taken as the WeChat identity. Bound to an account: "0"
     * and the user as login answers; else "1" with the openid, nickname and head to register with.
     */
    static Answer wxLogin(Call c) {
        String code = c.param("code");
        if (code.isEmpty()) {
            return fail("缺少code");
        }
        Account a = c.store.wechatAccount(code);
        if (a != null) {
            c.store.issueToken(a);
            return ok(user(c.store, a));
        }
        String openid = Store.openid(code);
        return fail(StubServer.FAILED, Json.obj(
                "openid", openid,
                "nickname", "微信用户" + openid.substring(2, 8),
                "headimgurl", "wx/head/" + openid + ".png"));
    }

    /** phone, pwd: needs a msg/pwd code sent to that phone, which it uses up. */
    static Answer setPassword(Call c) {
        Account a = c.store.accountByPhone(c.param("phone"));
        if (a == null || c.param("pwd").isEmpty() || !c.store.useSmsCode("pwd", a.phone)) {
            return fail("设置失败");
        }
        a.passwordHash = c.param("pwd");
        return ok("");
    }

    /**
     * phone, password (as login sends it), nickname: needs a msg/register code sent to that phone,
     * which it uses up. A phone that has an account is refused here with PHONE_TAKEN (msg/register
     * still sends a code).
     */
    static Answer registerPhone(Call c) {
        String phone = c.param("phone");
        if (c.store.accountByPhone(phone) != null) {
            return fail(StubServer.PHONE_TAKEN, "该手机号已注册");
        }
        if (phone.isEmpty() || c.param("password").isEmpty() || c.param("nickname").isEmpty()
                || !c.store.useSmsCode("register", phone)) {
            return fail("注册失败");
        }
        Account a = c.store.createAccount(phone, null, c.param("nickname"));
        a.passwordHash = c.param("password");
        return ok("");
    }

    /** openid (from wx/login), nickname, head: a new account bound to that WeChat identity, logged in. */
    static Answer registerWechat(Call c) {
        String openid = c.param("openid");
        if (openid.isEmpty() || c.param("nickname").isEmpty() || c.store.wechat.containsKey(openid)) {
            return fail("注册失败");
        }
        Account a = c.store.createAccount(null, null, c.param("nickname"));
        if (!c.param("head").isEmpty()) {
            a.head = c.param("head");
        }
        c.store.wechat.put(openid, a.id);
        c.store.issueToken(a);
        return ok(user(c.store, a));
    }

    /** nickname, unit, identity. */
    static Answer updateInfo(Call c, Account me) {
        if (c.param("nickname").isEmpty()) {
            return fail("昵称不能为空");
        }
        me.nickname = c.param("nickname");
        me.unit = c.param("unit");
        me.identity = c.param("identity");
        return ok("");
    }

    /** unit, identity, material: all needed; certifies the account. */
    static Answer authentication(Call c, Account me) {
        if (c.param("unit").isEmpty() || c.param("identity").isEmpty() || c.param("material").isEmpty()) {
            return fail("请填写完整的认证信息");
        }
        me.unit = c.param("unit");
        me.identity = c.param("identity");
        c.store.certify(me);
        return ok("");
    }

    /** code: one of the data file's invite codes not used yet; certifies the account. */
    static Answer inviteCode(Call c, Account me) {
        String code = c.param("code");
        if (!INVITE_CODES.contains(code) || !c.store.usedInviteCodes.add(code)) {
            return fail("邀请码无效");
        }
        c.store.certify(me);
        return ok("");
    }

    /** stubserver/invitecodes.txt: one code a line; # starts a comment. */
    static final Set<String> INVITE_CODES = new HashSet<>();
    static {
        try (InputStream in = AccountApi.class.getResourceAsStream("/stubserver/invitecodes.txt")) {
            if (in == null) throw new IllegalStateException("missing /stubserver/invitecodes.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) INVITE_CODES.add(line.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** phone -> a new code in result_content (the app compares it itself). */
    static Answer smsCode(Call c, String kind) {
        String phone = c.param("phone");
        if (phone.isEmpty()) {
            return fail("请输入手机号码");
        }
        boolean registered = c.store.accountByPhone(phone) != null;
        if ((kind.equals("pwd") || kind.equals("paypwd")) && !registered) {
            return fail("该手机号未注册");
        }
        return ok(c.store.newSmsCode(kind, phone));
    }

    /** The user as login answers it. */
    static Map<String, Object> user(Store store, Account a) {
        return Json.obj(
                "id", a.id,
                "nickname", a.nickname,
                "head", a.head,
                "phone", a.phone == null ? "" : a.phone,
                "unit", a.unit,
                "identity", a.identity,
                "isAuthentication", a.certification == 1,
                "existPayPwd", a.payPassword != null,
                "balance", a.balance,
                "followCount", store.following(a).size(),
                "fansCount", store.fans(a).size(),
                "strategyCount", store.themeCount(a),
                "logintoken", a.token,
                "bankCardEntities", WalletApi.cards(a));
    }
}
