package com.example.panpass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.SalesListActivity;
import com.example.panpass.fragmain.StoreInActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ScanTest extends AppTestCase {

    /** Starts the screen the app asked for, keeping its controller. */
    static <T extends Activity> ActivityController<T> screen(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** A 640x480 NV21 preview frame showing the code as a Code 128 barcode. */
    private static byte[] frame(String code) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 160);
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) f[(y + 160) * 640 + x + 20] = 0;
        return f;
    }

    /** Taps 扫码, shows each code to the scanner's camera, then back to the screen. */
    static void scan(ActivityController<? extends Activity> screen, String... codes) throws Exception {
        click(screen.get(), R.id.scancode);
        screen.pause();
        ActivityController<CaptureActivity> cap = screen(CaptureActivity.class);
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        for (String c : codes) shadowOf((Camera) f.get(cap.get())).invokePreviewCallback(frame(c));
        cap.get().onBackPressed();
        cap.pause().stop().destroy();
        screen.resume();
    }

    static String rowText(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void scannerAddsEachCodeVerbatimAndOnceToTheListOfTheScreenThatOpenedIt() throws Exception {
        click(home(), R.id.mendianjinhuo);
        ActivityController<StoreInActivity> in = screen(StoreInActivity.class);
        scan(in, "690100000000000009", "690100000000000009");
        assertEquals("该码已扫描：690100000000000009", ShadowToast.getTextOfLatestToast());
        scan(in, "6902000000009");
        assertEquals("6902000000009", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("690100000000000009", "6902000000009"), GVariables.getInstance().getCodelist1());
        ListView lv = (ListView) in.get().findViewById(R.id.storecode_listView);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("箱码:", rowText(lv, 0, R.id.tv_title));
        assertEquals("690100000000000009", rowText(lv, 0, R.id.tv_value));
        assertEquals("1", StoreInTest.text(in.get(), R.id.goodsbox));
        assertEquals("1", StoreInTest.text(in.get(), R.id.goodspice));

        click(in.get(), R.id.iv_back);
        click(open(MainActivity.class), R.id.mendianxiaoshou);
        click(open(SaleActivity.class), R.id.storsale_img_btn);
        ActivityController<SalesListActivity> sale = screen(SalesListActivity.class);
        scan(sale, "6903-ab/00 1");
        assertEquals(Arrays.asList("6903-ab/00 1"), GVariables.getInstance().getCodelist3());
        assertEquals("6903-ab/00 1", rowText((ListView) sale.get().findViewById(R.id.salescode_listView), 0, R.id.tv_value));
        assertEquals("1", StoreInTest.text(sale.get(), R.id.goodspice));
    }
}
