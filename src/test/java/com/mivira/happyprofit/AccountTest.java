/*
 * Drives the account screens end to end under Robolectric against the local server that AppTest
 * starts, then checks both what the screens show and what the server's Store holds. Each test
 * builds a screen, types into fields, clicks, and uses next() to follow the intent that screen
 * started, waiting on the main looper for answers from the network. Verification codes are read
 * from the screen's callback_code field by reflection, so a test can type the code the app really
 * received. Login state travels between screens in SharedPreferencesUtil, which pref() reads back
 * after login() or a save.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.user.UserFragment_ApplyCertificationActivity;
import com.mivira.happyprofit.user.UserFragment_BasicInformationActivity;
import com.mivira.happyprofit.user.UserFragment_CustomerServiceActivity;
import com.mivira.happyprofit.user.UserFragment_FindPasswordActivity;
import com.mivira.happyprofit.user.UserFragment_LoginActivity;
import com.mivira.happyprofit.user.UserFragment_PersonalDataActivity;
import com.mivira.happyprofit.user.UserFragment_RegisteredActivity;
import com.mivira.happyprofit.user.UserFragment_SettingActivity;
import com.mivira.happyprofit.wxapi.WXEntryActivity;
import com.mivira.happyprofit.wxapi.WxRegisteredActivity;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

public class AccountTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the returned screen has its views ready for type()
     * and click().
     */
    private static UserFragment_LoginActivity loginScreen() {
        return Robolectric.buildActivity(UserFragment_LoginActivity.class).setup().get();
    }

    /**
     * Reads a value the app saved, such as the nickname written after a successful login or a
     * profile save.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getString(app(), key);
    }

    /** The registration screen after sending a code to phone; returns the code the app received. */
    private static String sendCode(UserFragment_RegisteredActivity reg, String phone) {
        // The phone must be typed before the click, because the send button reads the field at
        // that moment.
        type(reg, R.id.userfragment_registered_phonenumber, phone);
        click(reg, R.id.userfragment_registered_sendCode_on);
        // The code arrives on an OkHttp thread and is stored in callback_code, so waitFor idles
        // the main looper until the field is set and fails the test after ten seconds.
        waitFor(() -> ReflectionHelpers.getField(reg, "callback_code") != null);
        return ReflectionHelpers.getField(reg, "callback_code");
    }

    /** Opens the user tab of the main screen. */
    private static void userTab(MainActivity main) {
        // layout_3 switches the bottom tab; the wait holds until the user page's data row can be
        // found, so callers can click it straight away.
        click(main, R.id.layout_3);
        waitFor(() -> main.findViewById(R.id.userfragment_data) != null);
    }

    private static void waitFinishing(Activity a) {
        // Screens that finish after a server answer do so from a looper callback, so isFinishing
        // is polled through waitFor rather than checked once.
        waitFor(a::isFinishing);
    }

    /** WeChat's authorisation reply, as WeChat starts WXEntryActivity with it. */
    private static WXEntryActivity wxReply(int errCode, String code) {
        // These are the extras WXEntryActivity reads as a SendAuth reply: an errCode of 0 with the
        // token extra carrying the authorisation code, while wechatLogin passes -2 to get the
        // failure path.
        Intent i = new Intent(app(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, SendAuth.TYPE)
                .putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_TOKEN, code);
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    @Test
    public void registerThenLogIn() {
        // Full path: login, then registration, then basic information, then back to login with the
        // phone filled in, then a real login with the new password.
        UserFragment_LoginActivity login = loginScreen();
        click(login, R.id.userfragment_login_registered);
        UserFragment_RegisteredActivity reg = next(login, UserFragment_RegisteredActivity.class);
        String code = sendCode(reg, "13700000001");
        // The code and password section is shown only once a code has been sent.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.userfragment_registered_content).getVisibility());
        assertEquals("手机13700000001，请按提示操作", text(reg, R.id.userfragment_registered_operation));
        // The code the app received must equal the one the server stored for the "register"
        // purpose and this phone.
        assertEquals(code, store().smsCode("register", "13700000001"));
        type(reg, R.id.userfragment_registered_code, code);
        type(reg, R.id.userfragment_registered_password, "secret1");
        click(reg, R.id.userfragment_registered_next_on);

        UserFragment_BasicInformationActivity info = next(reg, UserFragment_BasicInformationActivity.class);
        type(info, R.id.userfragment_basicinformation_name, "新股民");
        click(info, R.id.userfragment_basicinformation_registered);
        // The account exists in the Store with its nickname only after the basic information step
        // is submitted.
        UserFragment_LoginActivity back = next(info, UserFragment_LoginActivity.class);
        assertEquals("13700000001", text(back, R.id.userfragment_login_phonenumber));
        assertEquals("新股民", store().accountByPhone("13700000001").nickname);

        // The nickname preference comes from the server's login answer, so it proves the account
        // was saved under that name.
        login("13700000001", "secret1");
        assertEquals("新股民", pref("nickname"));
    }

    @Test
    public void registrationRefusals() {
        // An existing account lets the last part of the test check that its phone cannot be
        // registered a second time.
        store().createAccount("13700000002", "pw", "老用户");
        UserFragment_RegisteredActivity reg = Robolectric.buildActivity(UserFragment_RegisteredActivity.class).setup().get();
        // A five-digit number fails the app's own phone check, so the toast appears without any
        // request.
        type(reg, R.id.userfragment_registered_phonenumber, "12345");
        click(reg, R.id.userfragment_registered_sendCode_on);
        assertToast("请输入正确的手机号码");

        String code = sendCode(reg, "13700000002");
        // The "x" prefix makes the typed code differ from the received one, which gives the
        // wrong-code toast.
        type(reg, R.id.userfragment_registered_code, "x" + code);
        type(reg, R.id.userfragment_registered_password, "pw2");
        click(reg, R.id.userfragment_registered_next_on);
        assertToast("您输入的验证码有误");

        // the resend link counts down and is disabled meanwhile
        click(reg, R.id.userfragment_registered_again);
        View again = reg.findViewById(R.id.userfragment_registered_again);
        assertFalse(again.isEnabled());
        // The countdown starts at 60 right after the click; waiting for 59 shows it is ticking
        // while the link stays disabled.
        assertEquals("重发验证码(60)秒", text(reg, R.id.userfragment_registered_again));
        waitFor(() -> text(reg, R.id.userfragment_registered_again).equals("重发验证码(59)秒"));
        assertFalse(again.isEnabled());

        // a phone that has an account: the stand-in refuses to register it
        waitFor(() -> store().smsCode("register", "13700000002") != null
                && store().smsCode("register", "13700000002").equals(ReflectionHelpers.getField(reg, "callback_code")));
        // Resending issues a new code, and the wait above holds until the Store and callback_code
        // agree, so the code typed here is the current one.
        type(reg, R.id.userfragment_registered_code, store().smsCode("register", "13700000002"));
        click(reg, R.id.userfragment_registered_next_on);
        // The code check passes and the app moves on; the refusal for a registered phone only
        // comes when basic information is submitted.
        UserFragment_BasicInformationActivity info = next(reg, UserFragment_BasicInformationActivity.class);
        type(info, R.id.userfragment_basicinformation_name, "重复");
        click(info, R.id.userfragment_basicinformation_registered);
        assertToast("该手机号已注册");
        // The existing account keeps its nickname, so the refused registration changed nothing.
        assertEquals("老用户", store().accountByPhone("13700000002").nickname);
        // Leaving and waiting for the countdown's final text keeps its thread from posting into
        // later tests.
        leaveCountdown(reg, R.id.userfragment_registered_back, R.id.userfragment_registered_again);
    }

    @Test
    public void resetPassword() {
        store().createAccount("13700000003", "oldpw", "忘记者");
        UserFragment_LoginActivity login = loginScreen();
        click(login, R.id.userfragment_login_forgotpassword);
        UserFragment_FindPasswordActivity find = next(login, UserFragment_FindPasswordActivity.class);
        type(find, R.id.userfragment_findpassword_phonenumber, "13700000003");
        click(find, R.id.userfragment_findpassword_sendCode_on);
        waitFor(() -> ReflectionHelpers.getField(find, "callback_code") != null);
        // A one-character code never matches, so the refusal happens before any request.
        type(find, R.id.userfragment_findpassword_code, "x");
        type(find, R.id.userfragment_findpassword_password, "newpw");
        click(find, R.id.userfragment_findpassword_next_on);
        assertToast("您输入的验证码有误");
        // No progress dialog has been opened, which shows the wrong code was caught locally.
        assertNull(ShadowDialog.getLatestDialog());
        type(find, R.id.userfragment_findpassword_code, ReflectionHelpers.getField(find, "callback_code"));
        click(find, R.id.userfragment_findpassword_next_on);
        // On success the find-password screen finishes with a result instead of starting the login
        // screen.
        waitFinishing(find);
        // Robolectric does not pass results back by itself, so the result is handed to the login
        // screen here, and its handler shows the success toast.
        shadowOf(login).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertToast("成功设置密码");

        // A new login screen with the old password must be refused, proving the server replaced
        // it.
        UserFragment_LoginActivity old = loginScreen();
        type(old, R.id.userfragment_login_phonenumber, "13700000003");
        type(old, R.id.userfragment_login_password, "oldpw");
        click(old, R.id.userfragment_login_login);
        assertToast("登录失败");
        login("13700000003", "newpw");
        assertEquals("忘记者", pref("nickname"));
    }

    @Test
    public void failedPasswordResetStopsTheDialog() throws Exception {
        store().createAccount("13700000010", "oldpw", "重置者");
        UserFragment_FindPasswordActivity find = Robolectric.buildActivity(UserFragment_FindPasswordActivity.class).setup().get();
        type(find, R.id.userfragment_findpassword_phonenumber, "13700000010");
        click(find, R.id.userfragment_findpassword_sendCode_on);
        waitFor(() -> ReflectionHelpers.getField(find, "callback_code") != null);
        type(find, R.id.userfragment_findpassword_code, ReflectionHelpers.getField(find, "callback_code"));
        type(find, R.id.userfragment_findpassword_password, "newpw");
        // the server refuses a phone that was sent no code
        type(find, R.id.userfragment_findpassword_phonenumber, "13700000011");
        click(find, R.id.userfragment_findpassword_next_on);
        assertToast("设置失败");
        // A refused reset must dismiss the progress dialog rather than leave it showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Both refusals show the same text, so the toast is cleared to keep the second assertToast
        // from passing on the first toast.
        ShadowToast.reset();
        // offline() sends requests to a closed port; settle() restores the server setting after
        // the test.
        offline();
        type(find, R.id.userfragment_findpassword_phonenumber, "13700000010");
        // The same valid phone and code, now failing at the connection, must end the same way.
        click(find, R.id.userfragment_findpassword_next_on);
        assertToast("设置失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatLogin() {
        UserFragment_LoginActivity login = loginScreen();
        click(login, R.id.userfragment_login_wechat);
        // Under Robolectric the WeChat button ends at the not-installed toast, so the rest of the
        // test enters WXEntryActivity directly through wxReply().
        assertToast("您还没安装微信客户端");

        Store.Account known = store().createAccount("13700000004", "pw", "微信老用户");
        known.identity = "分析师";
        // Binding the code lets the server answer "code-known" with this account, so the reply
        // goes straight to MainActivity and every login preference comes from it.
        store().bindWechat(known, "code-known");
        next(wxReply(0, "code-known"), MainActivity.class);
        assertEquals("微信老用户", pref("nickname"));
        assertEquals("分析师", pref("userinfo"));
        assertEquals("13700000004", pref("phone"));
        assertEquals(known.token, pref("logintoken"));
        assertEquals(known.id, SharedPreferencesUtil.getInt(app(), "id"));

        // An unbound code leads to WxRegisteredActivity instead; the suggested name is the fixed
        // prefix followed by characters 2 to 7 of the openid the Store derives from that code
        // (substring(2, 8) gives six characters).
        WxRegisteredActivity wxReg = next(wxReply(0, "code-new"), WxRegisteredActivity.class);
        assertEquals("微信用户" + Store.openid("code-new").substring(2, 8), text(wxReg, R.id.userfragment_basicinformation_name));
        type(wxReg, R.id.userfragment_basicinformation_name, "新微信用户");
        click(wxReg, R.id.userfragment_basicinformation_registered);
        next(wxReg, MainActivity.class);
        assertEquals("新微信用户", pref("nickname"));
        // The Store now holds an account for this code, and its token is the one saved as the
        // login token.
        Store.Account created = store().wechatAccount("code-new");
        assertNotNull(created);
        assertEquals(created.token, pref("logintoken"));

        // A non-zero errCode must end at the failure toast.
        wxReply(-2, "");
        assertToast("失败");
    }

    @Test
    public void editPersonalData() {
        // The unit is set on the Store's account directly, so the form has a value to prefill.
        store().createAccount("13700000005", "pw", "旧昵称").unit = "旧单位";
        MainActivity main = login("13700000005", "pw");
        userTab(main);
        click(main, R.id.userfragment_data);
        UserFragment_PersonalDataActivity data = next(main, UserFragment_PersonalDataActivity.class);
        assertEquals("旧昵称", text(data, R.id.userfragment_personaldata_name));
        assertEquals("旧单位", text(data, R.id.userfragment_personaldata_unit));
        type(data, R.id.userfragment_personaldata_name, "新昵称");
        type(data, R.id.userfragment_personaldata_unit, "某证券");
        type(data, R.id.userfragment_personaldata_identity, "研究员");
        click(data, R.id.userfragment_personaldata_save);
        waitFinishing(data);
        // The result goes back by hand with no data intent; the checks below show the main screen
        // updated the name from it.
        shadowOf(main).receiveResult(data.getIntent(), shadowOf(data).getResultCode(), null);
        assertEquals("新昵称", text(main, R.id.userfragment_name));
        assertEquals("新昵称", pref("nickname"));
        assertEquals("研究员", pref("userinfo"));
        // The server must hold all three edited fields, not only the two that the preferences
        // show.
        Store.Account a = store().accountByPhone("13700000005");
        assertEquals("新昵称", a.nickname);
        assertEquals("某证券", a.unit);
        assertEquals("研究员", a.identity);

        // A freshly built screen shows the saved unit, so the value outlives the screen that saved
        // it.
        UserFragment_PersonalDataActivity again = Robolectric.buildActivity(UserFragment_PersonalDataActivity.class).setup().get();
        assertEquals("某证券", text(again, R.id.userfragment_personaldata_unit));
        // The rl3 row is the way into certification.
        click(again, R.id.userfragment_personaldata_rl3);
        next(again, UserFragment_ApplyCertificationActivity.class);
    }

    /**
     * Opens certification through the personal-data row; callers log in first.
     */
    private static UserFragment_ApplyCertificationActivity certification() {
        UserFragment_PersonalDataActivity data = Robolectric.buildActivity(UserFragment_PersonalDataActivity.class).setup().get();
        click(data, R.id.userfragment_personaldata_rl3);
        return next(data, UserFragment_ApplyCertificationActivity.class);
    }

    @Test
    public void certifyByIdentity() {
        Store.Account a = store().createAccount("13700000006", "pw", "待认证");
        // A theme owned by this account lets the test see the certified mark on its row in the
        // strategy list afterwards.
        store().addTheme(a, 1, "低估值策略", "10%", "理由", "内容", 0);
        login("13700000006", "pw");
        UserFragment_ApplyCertificationActivity apply = certification();
        type(apply, R.id.identityauthentication_material, "从业资格证");
        // Material alone is incomplete, so the form is refused and certification stays 0.
        click(apply, R.id.identityauthentication_confirm_on);
        assertToast("请填写完整的认证信息");
        assertEquals(0, a.certification);

        type(apply, R.id.identityauthentication_unit, "某基金");
        type(apply, R.id.identityauthentication_identity, "基金经理");
        click(apply, R.id.identityauthentication_confirm_on);
        assertToast("认证成功");
        waitFinishing(apply);
        // A complete form moves the account's certification from 0 to 1.
        assertEquals(1, a.certification);

        // Logging in again loads the certified status into the isAuthentication preference.
        MainActivity main = login("13700000006", "pw");
        assertTrue(SharedPreferencesUtil.getBoolean(app(), "isAuthentication"));
        ListView genius = (ListView) main.findViewById(R.id.strategyfragment_genius_lv);
        waitFor(() -> genius.getAdapter() != null && rows(genius) > 0);
        // Asking the adapter for the row just after the headers builds the first data row without
        // waiting for the ListView to lay out its children.
        View row = genius.getAdapter().getView(genius.getHeaderViewsCount(), null, genius);
        assertEquals("投资标的: 低估值策略", text(row, R.id.strategyfragment_listview_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.strategyfragment_listview_genius).getVisibility());
        userTab(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.userfragment_identityIMG).getVisibility());
        assertEquals("基金经理", text(main, R.id.userfragment_identityTEXT));
    }

    @Test
    public void certifyByInviteCode() {
        store().createAccount("13700000007", "pw", "甲");
        login("13700000007", "pw");
        UserFragment_ApplyCertificationActivity apply = certification();
        click(apply, R.id.userfragment_applycertification_rl);
        // The popup's views are outside the activity's tree, so it is read by reflection and its
        // option is clicked through its content view.
        PopupWindow popup = ReflectionHelpers.getField(apply, "popupWindow");
        popup.getContentView().findViewById(R.id.spinner_apply_rl2).performClick();
        // Choosing the second option shows the invite-code form; the wait holds until its button
        // exists.
        waitFor(() -> apply.findViewById(R.id.invitecodevalidation_btn1) != null);
        click(apply, R.id.invitecodevalidation_btn1);
        // An empty code is refused locally, "NOPE" is refused as invalid, and the last code is one
        // the Store accepts.
        assertToast("请输入邀请码");
        type(apply, R.id.invitecodevalidation_et1, "NOPE");
        click(apply, R.id.invitecodevalidation_btn1);
        assertToast("邀请码无效");
        type(apply, R.id.invitecodevalidation_et1, "HP2024A1");
        click(apply, R.id.invitecodevalidation_btn1);
        assertToast("认证成功");
        assertEquals(1, store().accountByPhone("13700000007").certification);
    }

    @Test
    public void settings() {
        store().createAccount("13700000009", "pw", "设置者");
        MainActivity main = login("13700000009", "pw");
        userTab(main);
        click(main, R.id.userfragment_setting);
        UserFragment_SettingActivity setting = next(main, UserFragment_SettingActivity.class);

        click(setting, R.id.userfragment_setting_rl1);
        // The clear-cache dialog is the most recent one; rl1 confirms it, which closes it and
        // hides the size label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_clearcache_rl1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, setting.findViewById(R.id.userfragment_setting_size).getVisibility());

        click(setting, R.id.userfragment_setting_rl2);
        UserFragment_CustomerServiceActivity service = next(setting, UserFragment_CustomerServiceActivity.class);
        assertEquals("@示例客服", text(service, R.id.userfragment_customerservice_zhuanle));
        click(service, R.id.userfragment_customerservice_btn);
        // The call intent is only recorded, so the test can check its action and number without
        // dialling.
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-12345678", call.getData().toString());

        // rl5 logs out: the login screen opens with empty fields, settings finishes, and the login
        // screen starts nothing else on its own.
        click(setting, R.id.userfragment_setting_rl5);
        UserFragment_LoginActivity login = next(setting, UserFragment_LoginActivity.class);
        assertEquals("", text(login, R.id.userfragment_login_phonenumber));
        assertEquals("", text(login, R.id.userfragment_login_password));
        assertTrue(setting.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
