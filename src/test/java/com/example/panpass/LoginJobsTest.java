/*
 * Exercises the start screen, the log-in form, account activation and password reset against the
 * local test server. The start test changes the server's version to reach both branches of the
 * version check. The log-in tests read the saved preferences to see what a good log-in keeps and
 * whether the next start skips the form. Activation and reset share ActivateActivity for the
 * mobile and code, and SetPwdActivity for the new password; both are driven through the private
 * getCode and setPwd helpers.
 */
package com.example.panpass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.example.panpass.feiheapp.ActivateActivity;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.LogoActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.SetPwdActivity;
import com.example.panpass.feiheapp.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and version check, log in, activate an account, forgotten password. */
public class LoginJobsTest extends AppTestCase {

    /** Up to date -> Login; a newer server version -> update dialog: 更新 opens DownloadPath, 取消 closes; none once the screen is gone. */
    @Test
    public void startChecksVersion() throws Exception {
        // With the server's version unchanged, the start screen goes straight to Login and closes
        // itself.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        started(Login.class);
        assertTrue(logo.isFinishing());

        // Raising the server version makes the next start screen show the update dialog instead of
        // moving on.
        server.setVersion(2);
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AlertDialog d = dialog(null);
        assertEquals("新版本提醒", shadowOf(d).getTitle().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(logo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The address is built from the local server's port, so the positive button opens the
        // download path on the test server.
        assertEquals("http://127.0.0.1:" + server.port() + "/download/app.apk", view.getDataString());
        assertTrue(logo.isFinishing());

        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The third start screen gets its own dialog. The negative button dismisses it, finishes
        // the screen and starts nothing.
        d = dialog(d);
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertTrue(logo.isFinishing());
        assertNull(shadowOf(logo).getNextStartedActivity());

        // the start screen left before the answer comes: no update dialog over it
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).create();
        // Waits at most 500 × 10 ms = 5 s for the main looper to get pending work. It then leaves
        // and destroys the screen before idling, so that work runs after the screen is gone.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        c.get().onBackPressed();
        c.destroy();
        idle();
        // The latest alert dialog is still the one from the cancel step, so no dialog was raised
        // for the destroyed screen.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Empty fields, an unactivated account and a wrong password are refused; a right one saves and goes on. */
    @Test
    public void logInSavesSessionAndStores() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View button = login.findViewById(R.id.login_btn_log);
        type(login, R.id.login_et_user, "clerk1");
        click(login, R.id.login_btn_log);
        // Only the user name is filled in, so the empty-field check fires. The log-in button must
        // stay clickable after every refusal.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isClickable());
        type(login, R.id.login_et_pwd, "wrongpass");
        click(login, R.id.login_btn_log);
        waitForToast("密码错误");
        assertTrue(button.isClickable());
        // The wrong password is still in its field, yet for this account the expected reply is the
        // unactivated one.
        type(login, R.id.login_et_user, "clerk3");
        click(login, R.id.login_btn_log);
        waitForToast("账号未激活，请先激活账号");
        assertTrue(button.isClickable());

        type(login, R.id.login_et_user, "clerk1");
        type(login, R.id.login_et_pwd, "password1");
        click(login, R.id.login_btn_log);
        started(StoreActivity.class);
        assertTrue(login.isFinishing());
        SharedPreferences sp = prefs();
        // A good log-in stores the login name, the user name with two trailing spaces, the mobile,
        // a session id and two comma-terminated lists of store names and store ids. It stores no
        // Password key.
        assertEquals("clerk1", sp.getString("LoginName", ""));
        assertFalse(sp.contains("Password"));
        assertEquals("张三  ", sp.getString("UserName", ""));
        assertEquals("13800000001", sp.getString("Mobile", ""));
        assertFalse(sp.getString("SessionId", "").isEmpty());
        assertEquals("和平路店,解放路店,", sp.getString("liststor", ""));
        assertEquals("S001,S002,", sp.getString("liststorList", ""));

        prefs().edit().putString("Password", "password1").commit(); // as an earlier version kept it
        // A fresh start with a saved session passes through Login without the form. Login finishes
        // at once, StoreActivity starts, and the leftover Password key is removed.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Login again = open(Login.class);
        assertTrue(again.isFinishing());
        started(StoreActivity.class);
        assertFalse(prefs().contains("Password"));
    }

    /** With 自动登录 unchecked the session is not saved and the next start shows the form. */
    @Test
    public void logInWithoutAutoLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.autlogin);
        type(login, R.id.login_et_user, "clerk2");
        type(login, R.id.login_et_pwd, "password2");
        click(login, R.id.login_btn_log);
        started(StoreActivity.class);
        // No session id is saved, and a new Login stays open showing the form.
        assertEquals("", prefs().getString("SessionId", ""));
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(again.isFinishing());
    }

    /** Ten taps on the logo within five seconds show the hidden logo, nine or slow ones do not; a tap hides it. */
    @Test
    public void tenQuickTapsShowHiddenLogo() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View logo = login.findViewById(R.id.feihe_logo), mine = login.findViewById(R.id.my_logo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Nine taps 600 ms apart land from 0 to 4.8 s. The idle after the ninth puts the tenth tap
        // at 5.4 s, beyond the five-second span, so the logo stays hidden.
        for (int i = 0; i < 9; i++) {
            logo.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals(View.GONE, mine.getVisibility());
        logo.performClick();
        assertEquals(View.GONE, mine.getVisibility());
        // Ten taps with no time between them fall within the span and show the hidden view.
        // Tapping that view hides it again.
        for (int i = 0; i < 10; i++) logo.performClick();
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();
        assertEquals(View.GONE, mine.getVisibility());
    }

    /** 激活账号: bad mobile and wrong code refused, short or unequal passwords refused; then the account logs in. */
    @Test
    public void activateAccount() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.active);
        ActivateActivity act = open(ActivateActivity.class);
        // A ten-digit mobile is refused before any code is requested.
        type(act, R.id.et_activate_mobile, "1380000000");
        click(act, R.id.tv_activate_getcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String code = getCode(act, "13800000003");
        // Appending a digit makes the code wrong while keeping the real one for the next try.
        type(act, R.id.et_activate_code, code + "1");
        click(act, R.id.btn_activate_next);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        type(act, R.id.et_activate_code, code);
        click(act, R.id.btn_activate_next);

        SetPwdActivity set = open(SetPwdActivity.class);
        // Seven characters fail the eight-character minimum, and two different texts fail the
        // match. Only a matching pair of eight or more characters returns to Login.
        setPwd(set, "abc1234", "abc1234");
        assertEquals("密码长度至少为8位", ShadowToast.getTextOfLatestToast());
        setPwd(set, "newpass88", "newpass89");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        setPwd(set, "newpass88", "newpass88");
        started(Login.class);
        assertEquals("设置密码成功，请登录", ShadowToast.getTextOfLatestToast());
        // The newly activated account logs in with the password just set.
        assertNotNull(logIn("clerk3", "newpass88"));
    }

    /** 忘记密码: an unactivated mobile is refused with the server's Msg; the new password then logs in; no server: 服务器异常. */
    @Test
    public void forgottenPassword() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.forgetpass);
        ActivateActivity act = open(ActivateActivity.class);
        type(act, R.id.et_activate_mobile, "13800000003");
        click(act, R.id.tv_activate_getcode);
        // Here the refusal for an unactivated mobile comes as a dialog whose message is the
        // server's Msg, not as a toast.
        assertEquals("账号未激活，请先激活账号", shadowOf(dialog(null)).getMessage().toString());
        type(act, R.id.et_activate_code, getCode(act, "13800000002"));
        click(act, R.id.btn_activate_next);
        SetPwdActivity set = open(SetPwdActivity.class);
        setPwd(set, "forgot123", "forgot123");
        open(Login.class);
        assertNotNull(logIn("clerk2", "forgot123"));

        // Rebuilds the password screen from the same intent, then stops the server so the submit
        // fails. The toast names the server error, and no dialog is left showing.
        set = Robolectric.buildActivity(SetPwdActivity.class, set.getIntent()).setup().get();
        server.stop();
        setPwd(set, "forgot456", "forgot456");
        waitForToast("服务器异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills both password fields and submits. Callers then check the toast or the screen that
     * started.
     */
    private static void setPwd(SetPwdActivity set, String one, String two) {
        type(set, R.id.et_set_pwd, one);
        type(set, R.id.et_set_pwd_two, two);
        click(set, R.id.btn_set_pwd);
    }

    /** Asks for a code for the mobile and returns the one the app received. */
    private static String getCode(ActivateActivity act, String mobile) throws Exception {
        type(act, R.id.et_activate_mobile, mobile);
        click(act, R.id.tv_activate_getcode);
        return captcha(act);
    }
}
