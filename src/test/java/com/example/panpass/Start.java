/*
 * Drives the app from its launch screen to home and saves a screenshot, runnable both as a JUnit
 * test and as a plain program. main runs this class through JUnitCore, prints each failure's trace
 * and exits with 0 or 1. launch signs in, picks the first store and hands home's window to save,
 * which draws it into a PNG.
 */
package com.example.panpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.Login;
import com.example.panpass.feiheapp.LogoActivity;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.StoreActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part and no more. It runs the server stand-in, launches LogoActivity under Robolectric
 * as the launcher would, follows the app through Login (a seeded account) and the store list to the home screen, and
 * saves a picture of it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    public static void main(String[] args) {
        // Set before JUnitCore starts the run, so Robolectric sees the property when it builds the
        // test environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "home screen saved as target/home.png" : "start failed");
        // The exit code mirrors the result, so a calling script can tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // setup() drives LogoActivity through create, start and resume. The app then moves on by
        // itself, and open picks up the Login screen that follows.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Login login = open(Login.class);
        type(login, R.id.login_et_user, "clerk1");
        type(login, R.id.login_et_pwd, "password1");
        click(login, R.id.login_btn_log);
        StoreActivity stores = open(StoreActivity.class);
        // The first store row is chosen here; the agency asserted below is the one home must then
        // hold.
        clickRow((ListView) stores.findViewById(R.id.lv_store), 0);
        MainActivity home = open(MainActivity.class);
        assertEquals("和平路店", GVariables.getInstance().getAgencyId());
        File picture = new File("target/home.png");
        save(home.getWindow().getDecorView(), picture);
        assertTrue(picture.length() > 0);
    }

    static void save(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size. createBitmap throws on a zero width or
        // height, so the view must already have been measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path has a directory part, so getParentFile is not null; mkdirs creates target if it
        // is missing and does nothing if it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. Try-with-resources closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
