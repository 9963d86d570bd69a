/*
 * Base class for the Robolectric tests. Before each test it starts a fresh AppWebApi server on a
 * free port, points the panpass.server property at it, and empties GVariables' lists and strings.
 * After each test it ends leftover work and stops the servers. In between, tests act through
 * static helpers. These run the main looper with bounded waits, pick up the activities the app
 * starts, tap views, and read texts, toasts and dialogs. They also drive date pickers, pulls and
 * the camera scanner, and swap the server for a garbled, held, stalled or closed one by resetting
 * the same property.
 */
package com.example.panpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.StoreActivity;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.util.WcfNetUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import appwebapi.AppWebApi;

/**
 * Shared test helper: a fresh server stand-in per test, bounded waits on the main looper, log in and pick a store,
 * and the screen, dialog, toast, list, scan and stand-in helpers the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new server per test, started in startServer and stopped in stopServer.
     */
    protected AppWebApi server;
    /**
     * Static so that the static captcha helper can set it; endCountdown ends its countdown after
     * the test.
     */
    private static SaleActivity codeScreen; // the sale screen whose code countdown the test started

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through server.port().
        server = AppWebApi.start(0);
        System.setProperty("panpass.server", "http://127.0.0.1:" + server.port());
        // the app keeps its session and scan state in one process-wide object: start each test from a clean one
        GVariables g = GVariables.getInstance();
        // mStoreId is a field, so the setter loop below does not reach it.
        g.mStoreId = "";
        // Every public one-argument setter is called: List parameters get a fresh empty list and
        // String parameters an empty string, and setters of other types are left alone.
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
        endCountdown();
        codeScreen = null;
        // a request that the stopped server leaves unanswered would wait for its time-out and answer into a later test
        answered();
        // fake is stopped before the main server, and only if a test created one.
        if (fake != null) fake.stop(0);
        server.stop();
    }

    /** Ends the running code countdown of the sale screen the test started, as its 60 seconds would. */
    public static void endCountdown() throws Exception {
        // Reads SaleActivity's private time field by reflection; the countdown is ended only while
        // that field is above zero.
        Field time = SaleActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        if (codeScreen != null && time.getInt(codeScreen) > 0) {
            time.setInt(codeScreen, 0);
            // Settling for 1.5 s gives the countdown thread time to see zero and post its last
            // update.
            settle();
        }
    }

    /** Runs the main looper for 1.5 s, so that the answers and threads still under way come in. */
    public static void settle() throws InterruptedException {
        // A wall-clock bound: about 75 rounds of idle plus a 20 ms sleep.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the requests sent through HttpUtils have ended, then lets their answers come in. */
    public static void answered() {
        // Background request threads carry the name xutils-http; the wait holds until none is
        // alive, for at most ten seconds.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("xutils-http")));
        idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check, so work that other threads posted to the main looper has
            // run.
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Failing the test here, rather than returning, makes a missed condition show at the step
        // that waited.
        fail("condition not reached in time");
    }

    /** Waits for the app to start an activity of the class, skipping others, and returns its intent. */
    public static Intent started(Class<? extends Activity> cls) {
        // An array holds the result because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the application's queue of started intents; intents for other classes are
            // consumed and dropped, so a later call cannot find them.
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

    /** Starts the activity the app asked for, as the system would, keeping its controller. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> cls) {
        // Built with the app's own intent, so its extras reach the activity; setup carries it
        // through create, start and resume.
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** Starts the activity the app asked for, as the system would. */
    public static <T extends Activity> T open(Class<T> cls) {
        return screen(cls).get();
    }

    /** Runs the main looper's due tasks once. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view with the id (which must exist). */
    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        // A missing id fails here with a clear assertion, instead of a NullPointerException.
        assertNotNull(v);
        v.performClick();
    }

    public static void clickRow(ListView lv, int position) {
        // Makes a fresh row view from the adapter and passes the position as the item id as well.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** The text of the TextView with the id. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id in the list's row at the position (as its adapter makes it). */
    public static String rowText(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /** The mark colour of a code row: its R.id.item's background. */
    public static int colour(View row) {
        // The background must be a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) row.findViewById(R.id.item).getBackground()).getColor();
    }

    /** The mark colour of the row at the position in the screen's code list (the ListView with the id). */
    public static int colour(Activity a, int list, int position) {
        ListView lv = (ListView) a.findViewById(list);
        return colour(lv.getAdapter().getView(position, null, lv));
    }

    /** The word the control writes on itself (the text its drawing puts on a canvas), or null if none. */
    public static String word(View v) {
        // A 48×48 canvas; Robolectric's shadow canvas records drawText calls, and the first
        // recorded text is returned, as WordImageView draws it.
        Canvas c = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c).getTextHistoryCount() == 0 ? null : shadowOf(c).getDrawnTextEvent(0).text;
    }

    /** Clears the toasts, taps the view with the id and returns the toast it showed (null if none). */
    public static String toast(Activity a, int id) {
        return toast(a.getWindow().getDecorView(), id);
    }

    public static String toast(View root, int id) {
        // Cleared first, so the result comes only from this tap, and is null when the tap showed
        // no toast.
        ShadowToast.reset();
        click(root, id);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a showing alert dialog other than old (and not a progress dialog) and returns it. */
    public static AlertDialog dialog(AlertDialog old) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly; old lets a caller
            // skip a dialog it has already handled.
            return d != null && d != old && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button and lets the app act on it. */
    public static void press(AlertDialog d, int button) {
        // idle lets the button's handler run before the test goes on.
        d.getButton(button).performClick();
        idle();
    }

    /** Waits for the answer's dialog (not the upload progress), taps 确定 and returns its message. */
    public static String answer() {
        AlertDialog d = dialog(null);
        String msg = shadowOf(d).getMessage().toString();
        press(d, DialogInterface.BUTTON_POSITIVE);
        return msg;
    }

    /** Submits the screen's list and accepts the refusal dialog, returning its message. */
    public static String refused(Activity a) {
        click(a, R.id.tv_nc_add_submit);
        return answer();
    }

    /** Taps the date field, sets its picker to the date (yyyy-mm-dd) and confirms; returns the field's text. */
    public static String pick(Activity a, int id, String date) {
        click(a, id);
        // The tap must have opened a DatePickerDialog as the latest dialog.
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(date);
        // The picker's month is zero-based, so a March date is set as month 2.
        p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return text(a, id);
    }

    /** Picks the day that many months and then days from today. */
    public static String pick(Activity a, int id, int months, int days) {
        // plusMonths clamps to the last day of the target month before the days are added; for
        // example, one month after the 31st of January gives the last day of February.
        return pick(a, id, LocalDate.now().plusMonths(months).plusDays(days).toString());
    }

    /** The day that many months and then days from today, as the app shows it (2024-3-5). */
    public static String date(int months, int days) {
        LocalDate d = LocalDate.now().plusMonths(months).plusDays(days);
        // No zero padding: month 3 and day 5 end in -3-5.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** Drags a finger 600px down (the list at its top) or up (at its end), past the loading header or footer. */
    public static void pull(PullToRefreshListView lv, boolean down) {
        long t = SystemClock.uptimeMillis();
        // 32 events: i = 0 is the down, 1 to 30 move 20 px each, and 31 is the up at the same 600
        // px offset, since min caps i at 30.
        for (int i = 0; i <= 31; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, lv.getWidth() / 2f,
                    lv.getHeight() / 2f + (down ? 20 : -20) * Math.min(i, 30), 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps 扫码 on the screen, shows each code to the scanner's camera as a Code 128 barcode, then back to the screen. */
    public static void scan(ActivityController<? extends Activity> screen, String... codes) throws Exception {
        click(screen.get(), R.id.scancode);
        // Paused first, as the system pauses a screen that starts another.
        screen.pause();
        ActivityController<CaptureActivity> cap = screen(CaptureActivity.class);
        // CaptureActivity's private camera field, which its onResume opened during setup.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        // Each frame goes through the shadow camera to onPreviewFrame, as a real preview would
        // deliver it.
        for (String c : codes) shadowOf((Camera) f.get(cap.get())).invokePreviewCallback(frame(c));
        cap.get().onBackPressed();
        // Pausing runs CaptureActivity's onPause, which releases the camera before the screen
        // resumes.
        cap.pause().stop().destroy();
        screen.resume();
    }

    /** A 640x480 NV21 preview frame showing the code as a Code 128 barcode. */
    private static byte[] frame(String code) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 160);
        // The NV21 size is 640×480 luminance bytes plus half as many chroma bytes, 460800 in all.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // 255 makes every luminance pixel white; the decoder's luminance source never reads the
        // chroma bytes.
        Arrays.fill(f, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) f[(y + 160) * 640 + x + 20] = 0;
        return f;
    }

    /** Opens the scanner from a sale screen, puts the codes in the sale list the way it does, and comes back. */
    public static void scanSale(ActivityController<? extends Activity> c, String... codes) {
        click(c.get(), R.id.scancode);
        // For a sale the scanner would store into list 3, so the test checks that extra and writes
        // the list directly.
        assertEquals("3", started(CaptureActivity.class).getStringExtra("panpass.intent.params4"));
        GVariables.getInstance().setCodelist3(new ArrayList<>(Arrays.asList(codes)));
        // Pause and resume reproduce the screen's return from the scanner.
        c.pause().resume();
    }

    /** Waits for the six-digit code the app received (a clerk reads it off the SMS) and returns it. */
    public static String captcha(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("captcha");
        f.setAccessible(true);
        // Remembered so that stopServer can end the countdown this screen starts.
        if (a instanceof SaleActivity) codeScreen = (SaleActivity) a;
        waitFor(() -> {
            try {
                // Done once the private captcha field holds exactly six digits.
                return f.get(a) != null && ((String) f.get(a)).matches("\\d{6}");
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        return (String) f.get(a);
    }

    /** Posts the endpoint straight to the stand-in with the session's id added to the parameters; returns the answer. */
    public static JSONObject post(String name, JSONObject parameters) throws Exception {
        // Changes the caller's object by adding SessionId to it.
        parameters.put("SessionId", GVariables.getInstance().getSessionId());
        String url = GVariables.server() + "/AppWebApi.svc/webapi/ST/" + name + ".do";
        // parameters goes as a JSON string inside the body, the same shape the app sends; a
        // non-200 answer gives null, which JSONObject cannot parse.
        return new JSONObject(WcfNetUtil.mpost(url, new JSONObject().put("parameters", parameters.toString()).toString()));
    }

    /** The app's saved settings and session. */
    public static SharedPreferences prefs() {
        // The shared preferences file named preferences, in private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Logs in with a seeded account from the Login screen and returns the store list. */
    public static StoreActivity logIn(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_et_user, user);
        type(login, R.id.login_et_pwd, password);
        // The login tap starts StoreActivity, which open waits for and builds.
        click(login, R.id.login_btn_log);
        return open(StoreActivity.class);
    }

    /** Logs in as clerk1 and picks the first store (S001, 和平路店): the home screen. */
    public static MainActivity home() {
        StoreActivity stores = logIn("clerk1", "password1");
        // Row 0 is the first store.
        clickRow((ListView) stores.findViewById(R.id.lv_store), 0);
        return open(MainActivity.class);
    }

    /**
     * The local HTTP server in use, if any; fake and stopServer stop it.
     */
    private HttpServer fake;

    /** Points the app at a local server that answers each request with the handler. */
    private void fake(HttpHandler answer) throws IOException {
        if (fake != null) fake.stop(0);
        // Loopback only; port 0 picks a free port, and a backlog of 0 means the system default.
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context catches every path.
        fake.createContext("/", answer);
        fake.start();
        System.setProperty("panpass.server", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    /** Points the app at a server that answers every request with a page that is not JSON (a network's login page). */
    public void garbled() throws IOException {
        fake(x -> {
            byte[] page = "<html>请先登录网络</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with an HTML body, so WcfNetUtil returns the text and JSON parsing fails
            // in the app.
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
    }

    /** Points the app at a server that holds each request until the latch opens, then hands it to the stand-in and its answer back. */
    public CountDownLatch held() throws IOException {
        CountDownLatch open = new CountDownLatch(1);
        // With no executor set, all exchanges run on the server's single dispatcher thread, so
        // once the latch opens the held requests are served one after another.
        fake(x -> {
            try {
                open.await();
                // Forwards the same path and body to the test server and copies its answer back
                // with status 200.
                byte[] answer = WcfNetUtil.mpost("http://127.0.0.1:" + server.port() + x.getRequestURI(),
                        new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, answer.length);
                x.getResponseBody().write(answer);
            } catch (Exception e) {
                throw new IOException(e);
            }
            x.close();
        });
        return open;
    }

    /** Points the app at a port that takes each request and answers none (a stalled network) until it is closed. */
    public static ServerSocket stalled() throws IOException {
        // Bound but never accepted: the system queues up to 50 connections whose requests nobody
        // reads, so each call waits until the socket is closed.
        ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("panpass.server", "http://127.0.0.1:" + s.getLocalPort());
        return s;
    }

    /** Waits for the answer to the clerk list that the home screen asks for at its start, so that it comes in no later step. */
    public static void clerksLoaded(MainActivity home) {
        PullToRefreshListView clerks = (PullToRefreshListView) home.findViewById(R.id.lv_ExGoods);
        // Done when the clerk list's refresh has ended.
        waitFor(() -> !clerks.isRefreshing());
    }

    /** Leaves the screen while its requests wait, then lets them end (a stalled port closed, a held server opened): the answers find it gone. */
    public static void leaveThen(ActivityController<? extends Activity> screen, AutoCloseable end) throws Exception {
        screen.pause().stop().destroy();
        // Toasts are reset after leaving, so only toasts raised by the late answers count.
        ShadowToast.reset();
        end.close();
        settle();
        // The latest toast text serves as the failure message; no toast may appear at all.
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }

    /** Points the app at a closed port, so each request fails to connect, or (false) back at the stand-in. */
    public void offline(boolean off) {
        // Port 1 on loopback has no listener, so each connection is refused.
        System.setProperty("panpass.server", "http://127.0.0.1:" + (off ? 1 : server.port()));
    }
}
