/*
 * Tests the store picker, the home screen's tabs, and the account centre's password change, cache
 * clearing, about page and update check, logout and push start, all against the per-test server
 * from AppTestCase. Each test begins with a login through the shared helpers. Those helpers wait
 * for the activity the app starts and then build it. The private helpers here find fragment views,
 * press back, and swipe and settle the pager.
 */
package com.example.panpass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.activeandroid.query.Select;
import com.example.panpass.db.model.Order;
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.LogoActivity;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.StoreActivity;
import com.example.panpass.fragmain.FragementMain;
import com.example.panpass.owner.AboutWeActivity;
import com.example.panpass.owner.ChangePassActivity;
import com.example.panpass.owner.FragmentMine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Choosing a store, the account centre, push registration. */
public class AccountJobsTest extends AppTestCase {

    /** The account's stores; the chosen one titles home; 个人中心 shows the clerk; tabs by click and swipe; back twice. */
    @Test
    public void chooseStoreAndTabs() {
        // The seeded account has two stores, and picking the second row must title home with that
        // store's name.
        StoreActivity stores = logIn("clerk1", "password1");
        ListView lv = (ListView) stores.findViewById(R.id.lv_store);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("和平路店", lv.getAdapter().getItem(0));
        clickRow(lv, 1);
        MainActivity home = open(MainActivity.class);
        assertEquals("解放路店", text(page(home, FragementMain.class), R.id.tv_title));
        ViewPager vp = (ViewPager) home.findViewById(R.id.viewpager);
        // A tab click moves the pager at once; settle then runs the scroll to its end, so the
        // swipe starts from a page at rest.
        click(home, R.id.clerk_manager_radio_btn);
        assertEquals(1, vp.getCurrentItem());
        settle(vp);
        // A right-to-left drag from page 1 lands on page 2 and checks the matching radio button.
        swipeLeft(vp);
        assertEquals(2, vp.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.my_center_radio_btn)).isChecked());
        View mine = page(home, FragmentMine.class);
        // The text carries two trailing spaces, so the expected string must match them exactly.
        assertEquals("姓名：张三  ", text(mine, R.id.saler_name));
        assertEquals("手机号码：13800000001", text(mine, R.id.saler_phone));

        // The first back only shows the exit hint; the second one finishes.
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    /** 修改密码 refuses empty, short and unequal fields and a wrong old password, then changes it; no server: 服务器异常. */
    @Test
    public void changePassword() {
        View mine = mine(home());
        click(mine, R.id.mine_item_xiugaimiama);
        ChangePassActivity cp = open(ChangePassActivity.class);
        // Each refusal below is checked on the device before any request is sent: empty fields, a
        // 7-character password under the required 8, and new fields that differ.
        change(cp, "password1", "", "");
        assertEquals("三个密码框需填写完整", ShadowToast.getTextOfLatestToast());
        change(cp, "password1", "short12", "short12");
        assertEquals("密码为8位以上数字、英文或特殊字符", ShadowToast.getTextOfLatestToast());
        change(cp, "password1", "changed123", "changed124");
        assertEquals("新密码和确认密码需保持一致", ShadowToast.getTextOfLatestToast());
        // The server answers a wrong old password, so the toast is awaited instead of read at
        // once.
        change(cp, "password9", "changed123", "changed123");
        waitForToast("旧密码错误，请重新输入");
        assertFalse(cp.isFinishing());
        change(cp, "password1", "changed123", "changed123");
        waitForToast("修改成功");
        assertTrue(cp.isFinishing());
        // Logging in with the new password shows the server stored it.
        assertNotNull(logIn("clerk1", "changed123"));

        // A fresh screen is built without an intent; with the server stopped the request fails,
        // the progress dialog must be gone, and the screen must stay.
        cp = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        server.stop();
        change(cp, "changed123", "changed456", "changed456");
        waitForToast("服务器异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cp.isFinishing());
    }

    /** 清理缓存 asks first: 取消 keeps the offline lists, 确定 empties them. */
    @Test
    public void clearCache() {
        View mine = mine(home());
        // One row goes into each of the three offline tables, so rows() starts at 3.
        new StoreInfo("1", "6901000000009", "2024-01-01 10:00:00").save();
        new Order().save();
        new ReturnOrder().save();
        click(mine, R.id.mine_item_xitongshezhi);
        // The negative button must leave all three rows.
        press(dialog(null), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, rows());
        click(mine, R.id.mine_item_xitongshezhi);
        press(dialog(null), AlertDialog.BUTTON_POSITIVE);
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    /** 关于我们 shows name and version; 检测更新 answers 已经是最新版本, or with a newer server the update dialog; none once the screen is gone. */
    @Test
    public void aboutAndCheckUpdate() throws Exception {
        MainActivity home = home();
        View mine = mine(home);
        // The tab's version label shows the app's version name.
        assertEquals("1.0", text(mine, R.id.tv_version_name));
        click(mine, R.id.mine_item_wo_men);
        AboutWeActivity about = open(AboutWeActivity.class);
        assertEquals("门店助手", text(about, R.id.tv_about_name));
        assertEquals("版本号：v1.0", text(about, R.id.tv_about_version));

        click(mine, R.id.mine_item_jiancegengxin);
        // Before setVersion, the server's answer produces this message.
        AlertDialog d = dialog(null);
        assertEquals("已经是最新版本", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Raising the server's version to 3 makes the next check offer an update; dialog(d) skips
        // the first dialog, which is already closed.
        server.setVersion(3);
        click(mine, R.id.mine_item_jiancegengxin);
        press(dialog(d), AlertDialog.BUTTON_POSITIVE);
        // Accepting starts a view intent for the download URL on the test server's port.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/download/app.apk", view.getDataString());

        // the screen left before the answer comes: the answer is dropped without a crash
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(mine(c.get()), R.id.mine_item_jiancegengxin);
        // The screen is destroyed before the answer arrives; settle lets the answer come in, and
        // the test passes only if nothing throws.
        c.pause().stop().destroy();
        settle();
    }

    /** 退出 clears the saved session and returns to Login; the next start shows the form. */
    @Test
    public void logout() {
        MainActivity home = home();
        click(mine(home), R.id.logout);
        // Confirming logout starts Login and finishes home.
        press(dialog(null), AlertDialog.BUTTON_POSITIVE);
        open(Login.class);
        assertTrue(home.isFinishing());
        // The saved session id is cleared to empty.
        assertEquals("", prefs().getString("SessionId", ""));
        // A new start through LogoActivity must reach Login and stay there, starting nothing
        // further.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Login login = open(Login.class);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** MainActivity enables the push stand-in at start and carries on. */
    @Test
    public void pushEnabledAtStart() {
        MainActivity home = home();
        // Start-up must leave at least one log line under the PushAgent tag.
        assertFalse(ShadowLog.getLogsForTag("PushAgent").isEmpty());
        assertFalse(home.isFinishing());
        // Home must still hold its three pages.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /**
     * Counts the rows of all three offline tables, for example 1 + 1 + 1 = 3 after clearCache
     * seeds them.
     */
    private static int rows() {
        return new Select().from(StoreInfo.class).execute().size() + new Select().from(Order.class).execute().size()
                + new Select().from(ReturnOrder.class).execute().size();
    }

    /**
     * Fills the old, new and confirm fields in that order, then taps the confirm button.
     */
    private static void change(ChangePassActivity cp, String old, String pwd, String again) {
        type(cp, R.id.oldpass, old);
        type(cp, R.id.newpass, pwd);
        type(cp, R.id.confnewpass, again);
        click(cp, R.id.confrm);
    }

    private static View mine(MainActivity home) {
        // idle lets the tab change run, so the fragment's view exists before it is looked up.
        click(home, R.id.my_center_radio_btn);
        idle();
        return page(home, FragmentMine.class);
    }

    private static View page(MainActivity home, Class<? extends Fragment> cls) {
        // Returns the view of the first fragment of that class; if none is present the test fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void back(MainActivity home) {
        // Sends a down event and then an up event, as a hardware back key does.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(ViewPager vp) {
        // All events share one down time, and each move comes 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        float y = vp.getHeight() / 2f, w = vp.getWidth();
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        settle(vp);
    }

    /** Runs the pager's scroll animation to its end, a frame at a time. */
    private static void settle(ViewPager vp) {
        // 60 frames of 16 ms, about a second; computeScroll advances the pager's scroller, a step
        // that drawing would otherwise perform.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            vp.computeScroll();
        }
    }
}
