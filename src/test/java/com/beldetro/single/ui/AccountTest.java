/*
 * Walks through the account screens against the store. It covers registration with an SMS code,
 * forgotten and changed login passwords, the pay password, feedback, the about screen, and the
 * refusals for bad input. smsCode taps the code button and waits for the store to record a code
 * and for the button to start its countdown. It then returns the code for typing, so a phone
 * number must already be in the screen's field. Login passwords are compared as Store.md5 hashes,
 * and the pay password as typed.
 */
package com.beldetro.single.ui;

import android.app.Activity;
import android.webkit.WebView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.util.VolleyUtil;
import com.beldetro.single.ui.activity.AboutActivity;
import com.beldetro.single.ui.activity.CustormServiceActivity;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.NewPasswordActivity;
import com.beldetro.single.ui.activity.PersonInfoActivity;
import com.beldetro.single.ui.activity.RegisterActivity;
import com.beldetro.single.ui.activity.ResetPasswordActivity;
import com.beldetro.single.ui.activity.ResetPayPdActivity;
import com.beldetro.single.ui.activity.SettingActivity;
import com.beldetro.single.ui.activity.WebRuleActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    /**
     * An unregistered number: registration must create it, and the refused-input test checks that
     * it stays absent.
     */
    private static final String NEW_PHONE = "13800000088";

    /** Asks for the SMS code on a screen and returns the code the server made. */
    private String smsCode(Activity a, String phone, int type) {
        click(a, R.id.get_code);
        waitUntil("sms code", () -> store.lastSmsCode(phone, type) != null);
        // Also waiting for the countdown label ensures the screen handled the reply before the
        // code is typed.
        waitUntil("count down", () -> text(a, R.id.get_code).startsWith("剩余"));
        return store.lastSmsCode(phone, type);
    }

    @Test
    public void registerWithSmsCodeAfterReadingTheAgreement() {
        LoginActivity login = loginScreen();
        click(login, R.id.register_user);
        RegisterActivity reg = follow(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);
        click(reg, R.id.user_agreement);
        WebRuleActivity rule = follow(shadowOf(reg).getNextStartedActivity(), WebRuleActivity.class);
        assertEquals("用户协议", text(rule, R.id.web_rule_title));
        // The agreement opens in a web view loading a bundled asset page.
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) rule.findViewById(R.id.web_rule_webview)).getLastLoadedUrl());

        // The code button stays unclickable until a phone number is typed.
        assertFalse(reg.findViewById(R.id.get_code).isClickable());
        type(reg, R.id.login_user_content, NEW_PHONE);
        assertTrue(reg.findViewById(R.id.get_code).isClickable());
        type(reg, R.id.register_content, smsCode(reg, NEW_PHONE, 2));
        type(reg, R.id.login_password_content, "abc12345");
        click(reg, R.id.user_register);
        waitToast("恭喜您，注册成功。");
        assertTrue(reg.isFinishing());
        // The store keeps only the hash, so "abc12345" is compared through Store.md5.
        assertEquals(Store.md5("abc12345"), store.userByPhone(NEW_PHONE).pwd);
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() {
        LoginActivity login = loginScreen();
        click(login, R.id.forget_tv);
        ResetPasswordActivity reset = follow(shadowOf(login).getNextStartedActivity(), ResetPasswordActivity.class);
        type(reset, R.id.login_user_content, COURIER);
        type(reset, R.id.register_content, smsCode(reset, COURIER, 3));
        type(reset, R.id.login_password_content, "new12345");
        type(reset, R.id.confirm_et, "new12345");
        click(reset, R.id.confirm_btn);
        waitToast("密码修改成功");
        assertTrue(reset.isFinishing());
        assertEquals(Store.md5("new12345"), store.userByPhone(COURIER).pwd);
    }

    @Test
    public void changePasswordFromPersonalInfoLeadsBackToLogin() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        // Settings is launched directly, relying on the login state that startLoggedIn stored.
        SettingActivity settings = launch(SettingActivity.class, null);
        click(settings, R.id.information_layout);
        PersonInfoActivity info = follow(shadowOf(settings).getNextStartedActivity(), PersonInfoActivity.class);
        // The nickname arrives from the server and is awaited; user_name shows the phone number.
        waitText(info, R.id.nick_name, "快递员小张");
        assertEquals(COURIER, text(info, R.id.user_name));

        click(info, R.id.resetpassword_lay);
        NewPasswordActivity change = follow(shadowOf(info).getNextStartedActivity(), NewPasswordActivity.class);
        type(change, R.id.old_password, COURIER_PWD);
        type(change, R.id.new_password, "next12345");
        type(change, R.id.confirm_et, "next12345");
        click(change, R.id.confirm_btn);
        // A successful change starts the login screen and clears the stored id and password, which
        // read back as "" rather than the "x" default. It also finishes MainActivity together with
        // the change screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertEquals(Store.md5("next12345"), store.userByPhone(COURIER).pwd);
        assertEquals("", SharedPreferencesUtils.getParam(change, "id", "x"));
        assertEquals("", SharedPreferencesUtils.getParam(change, "user_password", "x"));
        assertTrue(main.isFinishing() && change.isFinishing());
    }

    @Test
    public void payPasswordFeedbackAndAbout() {
        startLoggedIn(COURIER, COURIER_PWD);
        ResetPayPdActivity pay = launch(ResetPayPdActivity.class, null);
        assertEquals(COURIER, text(pay, R.id.login_user_content));
        type(pay, R.id.register_content, smsCode(pay, COURIER, 3));
        type(pay, R.id.login_password_content, "246810");
        type(pay, R.id.confirm_et, "246810");
        click(pay, R.id.confirm_btn);
        waitToast("密码修改成功");
        assertEquals("246810", store.userByPhone(COURIER).payPwd);

        CustormServiceActivity feedback = launch(CustormServiceActivity.class, null);
        type(feedback, R.id.ed, "抢单提醒太晚");
        click(feedback, R.id.sumbit);
        waitToast("反馈意见提交成功");
        // Each feedback is recorded as "phone: text", so a single entry prints inside brackets.
        assertEquals("[" + COURIER + ": 抢单提醒太晚]", store.feedbacks.toString());

        AboutActivity about = launch(AboutActivity.class, null);
        assertEquals("版本号：1.0", text(about, R.id.about_version));
    }

    @Test
    public void wrongInputsAndCodesAreRefused() {
        RegisterActivity reg = launch(RegisterActivity.class, null);
        // Asking for a code for an existing number is refused with a toast.
        type(reg, R.id.login_user_content, COURIER);
        click(reg, R.id.get_code);
        waitToast("账号已存在！");
        type(reg, R.id.login_user_content, NEW_PHONE);
        click(reg, R.id.user_register);
        waitToast("您输入的验证码不能为空");
        // Each tap fixes one more field, so the toasts come in validation order: empty code,
        // letters-only password, then a code the server never issued.
        type(reg, R.id.register_content, "123456");
        type(reg, R.id.login_password_content, "abcdefgh");
        click(reg, R.id.user_register);
        waitToast("密码必须为6-20位，字母与数字的组合");
        type(reg, R.id.login_password_content, "abc12345");
        click(reg, R.id.user_register);
        waitToast("验证码错误");
        // None of the refusals created a user for the new number.
        assertNull(store.userByPhone(NEW_PHONE));

        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, null);
        // An unknown number with a mismatched confirmation: the mismatch is reported first, and
        // once it is fixed the server reports no such account.
        type(reset, R.id.login_user_content, "13800000099");
        type(reset, R.id.register_content, "123456");
        type(reset, R.id.login_password_content, "new12345");
        type(reset, R.id.confirm_et, "new54321");
        click(reset, R.id.confirm_btn);
        waitToast("两次输入的密码不一致请重新输入");
        type(reset, R.id.confirm_et, "new12345");
        click(reset, R.id.confirm_btn);
        waitToast("账户不存在");

        startLoggedIn(COURIER, COURIER_PWD);
        NewPasswordActivity change = launch(NewPasswordActivity.class, null);
        type(change, R.id.old_password, "not-it1");
        type(change, R.id.new_password, "next12345");
        type(change, R.id.confirm_et, "next12345");
        // A one-element array lets the lambda record that the modifyPassword request finished; the
        // screen must then stay open and the stored hash stay unchanged.
        boolean[] answered = new boolean[1];
        VolleyUtil.getInstance(change).getmQueue().addRequestFinishedListener(
                r -> answered[0] |= r.getUrl().endsWith("modifyPassword"));
        click(change, R.id.confirm_btn);
        waitUntil("modifyPassword answer", () -> answered[0]);
        assertFalse(change.isFinishing());
        assertEquals(Store.md5(COURIER_PWD), store.userByPhone(COURIER).pwd);

        ResetPayPdActivity pay = launch(ResetPayPdActivity.class, null);
        type(pay, R.id.register_content, "000000");
        // Five digits break the six-digit rule; then six matching digits with an unissued code are
        // refused, and payPwd stays null.
        type(pay, R.id.login_password_content, "12345");
        click(pay, R.id.confirm_btn);
        waitToast("密码必须为6位数字");
        type(pay, R.id.login_password_content, "123456");
        type(pay, R.id.confirm_et, "123456");
        click(pay, R.id.confirm_btn);
        waitToast("验证码错误");
        assertNull(store.userByPhone(COURIER).payPwd);
    }
}
