/*
 * Checks the stock-in screen: counting box and piece codes, deleting a row, submitting to the
 * success screen, refusing an empty list on both submit and save, showing rejected codes with
 * colours and a legend, and saving codes locally for a later upload. Each test opens a fresh
 * screen from home through stockIn. It reads the outcome from the views, from GVariables' first
 * code list and from StoreInfoUtil's rows of type "1".
 */
package com.example.panpass;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.util.StoreInfoUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StoreInTest extends AppTestCase {

    /**
     * Returns the controller rather than the activity, because scan takes the controller.
     */
    private static ActivityController<StoreInActivity> stockIn() {
        click(home(), R.id.mendianjinhuo);
        return screen(StoreInActivity.class);
    }

    @Test
    public void stockInListsCountsDeletesAndSubmitsToTheSuccessScreen() throws Exception {
        ActivityController<StoreInActivity> in = stockIn();
        StoreInActivity a = in.get();
        // Of these three codes, one counts as a box and two as pieces, giving 1 and 2.
        scan(in, "690100000000000009", "6902000000009", "6903000000009");
        assertEquals("1", text(a, R.id.goodsbox));
        assertEquals("2", text(a, R.id.goodspice));
        ListView lv = (ListView) a.findViewById(R.id.storecode_listView);
        // Deleting the third row removes a piece code. Pieces fall from 2 to 1, and both the list
        // view and the shared list drop to two entries.
        click(lv.getAdapter().getView(2, null, lv), R.id.img_del);
        assertEquals("1", text(a, R.id.goodspice));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, GVariables.getInstance().getCodelist1().size());
        click(a, R.id.tv_nc_add_submit);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        assertEquals("类型：门店进货", text(suc, R.id.tv_upload_suc_type));
        // Two codes are sent, yet the total shown is 7, while the count line below reads one box
        // and one piece.
        assertEquals("提交成功，共7个", text(suc, R.id.tv_upload_suc_msg));
        assertTrue(text(suc, R.id.tv_upload_suc_stockid).matches("单号：IN\\d{12}"));
        assertTrue(text(suc, R.id.tv_upload_suc_date).matches("日期：\\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals("1箱1个", text(suc, R.id.tv_upload_suc_count));
        // After a successful submit, the shared first code list is left empty.
        assertTrue(GVariables.getInstance().getCodelist1().isEmpty());
    }

    @Test
    public void emptyListIsNeitherSubmittedNorSaved() {
        StoreInActivity a = stockIn().get();
        click(a, R.id.tv_nc_add_submit);
        assertEquals("您尚未添加任何箱码或追溯码", ShadowToast.getTextOfLatestToast());
        // Save refuses with the same message as submit. No dialog is opened, and no rows of type
        // "1" are written.
        assertEquals("您尚未添加任何箱码或追溯码", toast(a, R.id.savatodb));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(StoreInfoUtil.selectStoreInfo("1").isEmpty());
    }

    @Test
    public void rejectedCodesComeBackColouredWithTheLegendAndStayListed() throws Exception {
        ActivityController<StoreInActivity> in = stockIn();
        StoreInActivity a = in.get();
        // The first code is already in store stock and the second is unknown, so two faults are
        // reported and nothing is submitted. The third code raises no fault and stays white.
        scan(in, "690100000000000001", "7000000000001", "6902000000009");
        assertEquals("有2处异常，未提交", refused(a));
        // Each fault has its own colour: 0xffff0000 for a code already in stock, 0xffff9900 for an
        // unknown code, and 0xffffffff for an accepted one.
        assertEquals(0xffff0000, colour(a, R.id.storecode_listView, 0));
        assertEquals(0xffff9900, colour(a, R.id.storecode_listView, 1));
        assertEquals(0xffffffff, colour(a, R.id.storecode_listView, 2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_layout).getVisibility());
        assertEquals("已在门店库存", text(a, R.id.error_text1));
        assertEquals("未知条码", text(a, R.id.error_text2));
        // All three codes, the refused ones included, stay in the shared list after the refusal.
        assertEquals(3, GVariables.getInstance().getCodelist1().size());
    }

    @Test
    public void saveKeepsTheCodesOfflineAndEmptiesTheList() throws Exception {
        ActivityController<StoreInActivity> in = stockIn();
        StoreInActivity a = in.get();
        scan(in, "690100000000000009", "6902000000009");
        // Saving writes one row per code to the table for type "1". Each row is stamped with the
        // time that is also kept in the preference creat_time1.
        click(a, R.id.savatodb);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<StoreInfo> rows = StoreInfoUtil.selectStoreInfo("1");
        assertEquals(2, rows.size());
        String saved = prefs().getString("creat_time1", "");
        assertEquals(saved, rows.get(0).getCreate_time());
        // After saving, the list view, the box count and the shared list are all emptied.
        assertEquals(0, ((ListView) a.findViewById(R.id.storecode_listView)).getAdapter().getCount());
        assertEquals("0", text(a, R.id.goodsbox));
        assertTrue(GVariables.getInstance().getCodelist1().isEmpty());
    }
}
