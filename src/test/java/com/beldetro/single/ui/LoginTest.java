/*
 * Drives the login screen against the stub server's store. It covers password login with the right
 * and wrong password, with an unknown phone and with an account that is not a courier. It also
 * covers SMS-code login and its count-down. Each test types into the screen's fields and presses
 * the login button. It then checks the next started activity, the dialog or toast shown, and the
 * username and password hash left in shared preferences. The SMS test reads the issued code back
 * from the store and cuts the count-down short through the activity's private time field.
 */
package com.beldetro.single.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.ResetPasswordActivity;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.gc.materialdesign.widgets.Dialog;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so the id must name a text view inside the dialog or the
     * cast throws.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Fills phone, then password, in the password form and presses user_login, the same button the
     * SMS test later presses after entering a code.
     */
    private static void passwordLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.login_user_content, phone);
        type(login, R.id.login_password_content, password);
        login.findViewById(R.id.user_login).performClick();
    }

    @Test
    public void rightPasswordOpensHomeAndIsRemembered() {
        LoginActivity login = loginScreen();
        passwordLogin(login, COURIER, COURIER_PWD);
        follow(nextStarted(login), MainActivity.class);
        assertTrue(login.isFinishing());
        // The password is saved as the store's MD5 hash of the plain text, so the saved value
        // never equals the typed password.
        assertEquals(COURIER, SharedPreferencesUtils.getParam(app, "username", ""));
        assertEquals(Store.md5(COURIER_PWD), SharedPreferencesUtils.getParam(app, "user_password", ""));
    }

    @Test
    public void wrongPasswordUnknownAccountAndNonCourierAreRefused() {
        LoginActivity login = loginScreen();
        passwordLogin(login, COURIER, "wrong");
        Dialog dialog = shownDialog();
        assertEquals("密码有误，找回密码或重新输入", text(dialog, R.id.dialog_message));
        // Cancel on the wrong-password dialog leads to the reset-password screen and must also
        // close the dialog.
        dialog.findViewById(R.id.button_cancel).performClick();
        follow(nextStarted(login), ResetPasswordActivity.class);
        assertFalse(dialog.isShowing());

        passwordLogin(login, "13999999999", COURIER_PWD);
        dialog = shownDialog();
        assertEquals("账号不存在，请重新输入或注册新账号", text(dialog, R.id.dialog_message));
        // The unknown-account dialog hides its cancel button and leaves only accept to dismiss it.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.findViewById(R.id.button_accept).performClick();
        assertFalse(dialog.isShowing());

        passwordLogin(login, NORMAL_USER, NORMAL_USER_PWD);
        waitToast("尊敬的用户，您暂未获取抢单员资格。");
        // A non-courier gets only a toast: no activity is started and the login screen stays open
        // for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeCountsDownAndLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_code).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.code_layout).getVisibility());
        type(login, R.id.code_user_content, VIP_COURIER);
        TextView getCode = login.findViewById(R.id.login_get_code);
        assertTrue(getCode.isClickable());
        List<String> shown = new ArrayList<>(); // the button's texts, however late this thread looks
        getCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        getCode.performClick();
        waitToast("获取验证码成功.");
        String code = store.lastSmsCode(VIP_COURIER, 1);
        waitUntil("count-down", () -> !shown.isEmpty());
        // The first recorded text is the start of the 60-second count-down; while it runs, the
        // button is not clickable and the phone field is disabled.
        assertEquals("剩余60秒", shown.get(0));
        assertFalse(getCode.isClickable());
        assertFalse(login.findViewById(R.id.code_user_content).isEnabled());

        // let the 60 s run out: the last second, then the button is back
        Field time = LoginActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(login, 1);
        waitUntil("count-down end", () -> "获取验证码".contentEquals(getCode.getText()));
        assertTrue(getCode.isClickable());
        assertTrue(login.findViewById(R.id.code_user_content).isEnabled());

        // Picks a code certain to differ from the issued one: if the store issued 000000 the test
        // types 111111, otherwise 000000.
        type(login, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        login.findViewById(R.id.user_login).performClick();
        waitToast("验证码错误");

        type(login, R.id.et_code, code);
        login.findViewById(R.id.user_login).performClick();
        follow(nextStarted(login), MainActivity.class);
        assertEquals(VIP_COURIER, SharedPreferencesUtils.getParam(app, "username", ""));
    }
}
