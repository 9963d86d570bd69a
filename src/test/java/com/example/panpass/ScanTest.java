/*
 * Checks that a scan lands only in the list of the screen that opened the scanner, kept exactly as
 * scanned, with a repeated code refused. The stock-in screen fills GVariables' first code list and
 * its own list view. The sales list, reached from home through the sale screen, fills the third
 * list.
 */
package com.example.panpass;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.SalesListActivity;
import com.example.panpass.fragmain.StoreInActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ScanTest extends AppTestCase {

    @Test
    public void scannerAddsEachCodeVerbatimAndOnceToTheListOfTheScreenThatOpenedIt() throws Exception {
        click(home(), R.id.mendianjinhuo);
        ActivityController<StoreInActivity> in = screen(StoreInActivity.class);
        // The same code is scanned twice. Only the first is added, and the second leaves a toast
        // naming the code.
        scan(in, "690100000000000009", "690100000000000009");
        assertEquals("该码已扫描：690100000000000009", ShadowToast.getTextOfLatestToast());
        scan(in, "6902000000009");
        assertEquals("6902000000009", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("690100000000000009", "6902000000009"), GVariables.getInstance().getCodelist1());
        ListView lv = (ListView) in.get().findViewById(R.id.storecode_listView);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("箱码:", rowText(lv, 0, R.id.tv_title));
        assertEquals("690100000000000009", rowText(lv, 0, R.id.tv_value));
        // One box and one piece: the 18-digit code is shown under the box-code title and counted
        // in goodsbox, and the 13-digit one is counted in goodspice.
        assertEquals("1", text(in.get(), R.id.goodsbox));
        assertEquals("1", text(in.get(), R.id.goodspice));

        click(in.get(), R.id.iv_back);
        click(open(MainActivity.class), R.id.mendianxiaoshou);
        click(open(SaleActivity.class), R.id.storsale_img_btn);
        ActivityController<SalesListActivity> sale = screen(SalesListActivity.class);
        // A code with a dash, slash and space must come back unchanged in both the shared list and
        // the row.
        scan(sale, "6903-ab/00 1");
        assertEquals(Arrays.asList("6903-ab/00 1"), GVariables.getInstance().getCodelist3());
        assertEquals("6903-ab/00 1", rowText((ListView) sale.get().findViewById(R.id.salescode_listView), 0, R.id.tv_value));
        assertEquals("1", text(sale.get(), R.id.goodspice));
    }
}
