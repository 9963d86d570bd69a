package com.example.panpass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.StoreActivity;
import com.example.panpass.fragmain.SaleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appwebapi.AppWebApi;

/** Shared test helper: a fresh server stand-in per test, bounded waits on the main looper, log in and pick a store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected AppWebApi server;

    @Before
    public void startServer() throws Exception {
        server = AppWebApi.start(0);
        System.setProperty("panpass.server", "http://127.0.0.1:" + server.port());
        // the app keeps its session and scan state in one process-wide object: start each test from a clean one
        GVariables g = GVariables.getInstance();
        g.mStoreId = "";
        for (Method m : GVariables.class.getMethods()) {
            if (!m.getName().startsWith("set") || m.getParameterCount() != 1) continue;
            Class<?> t = m.getParameterTypes()[0];
            if (t == List.class) m.invoke(g, new ArrayList<String>());
            else if (t == String.class) m.invoke(g, "");
        }
    }

    @After
    public void stopServer() throws Exception {
        // SaleActivity's 60-second code countdown thread outlives its screen: end it while this test's looper runs
        Field time = SaleActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        if (time.getInt(null) > 0) {
            time.setInt(null, 0);
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Waits for the app to start an activity of the class, skipping others, and returns its intent. */
    public static Intent started(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the activity the app asked for, as the system would. */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    public static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Logs in with a seeded account from the Login screen and returns the store list. */
    public static StoreActivity logIn(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_et_user, user);
        type(login, R.id.login_et_pwd, password);
        click(login, R.id.login_btn_log);
        return open(StoreActivity.class);
    }

    /** Logs in as clerk1 and picks the first store (S001, 和平路店): the home screen. */
    public static MainActivity home() {
        StoreActivity stores = logIn("clerk1", "password1");
        clickRow((ListView) stores.findViewById(R.id.lv_store), 0);
        return open(MainActivity.class);
    }
}
