/*
 * Checks the offline-upload screen. Lists saved for later on the five working screens appear under
 * five tabs and upload to their result screens. Uploads are refused when nothing is chosen or when
 * an earlier kind of list still waits, rejected codes come back coloured, and failed uploads are
 * reported and can be retried. save fills a working screen's shared list, saves it and returns
 * home; upload, tab and checkAll open the screen and choose a tab; dialog reads the dialog a
 * button raises. home is fetched again after every return to the main screen, and saved keeps the
 * last save time so that no two saves share it.
 */
package com.example.panpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.ReturnActivity;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.SalesListActivity;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.fragmain.UpLoadSalSucActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.stock.ShowStockActivity;
import com.example.panpass.stock.StockSureActivity;
import com.example.panpass.upload.UploadMainActivity;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.StrUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UploadTest extends AppTestCase {

    /**
     * Tab buttons in pager order, so TABS[i] opens pager position i: 0 stock-in, 1 store return, 2
     * sales, 3 consumer return, 4 stock check.
     */
    private static final int[] TABS = {R.id.tab_upload_in, R.id.tab_upload_re, R.id.tab_upload_sal,
            R.id.tab_upload_salren, R.id.tab_upload_sto};
    private static final String NONE = "您尚未添加任何箱码或追溯码";
    /**
     * The current main screen. It goes stale once another screen is opened, so it is fetched again
     * after every return.
     */
    private MainActivity home;
    /**
     * The time of the last save as StrUtil.getDate returned it; it is empty before the first save.
     */
    private String saved = "";

    /**
     * ws is the working-screen number, which is also the shared-list number and StoreInfoUtil's
     * type: 1 stock-in, 2 store return, 3 sales, 4 stock check, 5 consumer return.
     */
    private void save(String ws, String... codes) throws InterruptedException {
        while (StrUtil.getDate().equals(saved)) Thread.sleep(50);
        // Copied into an ArrayList, because the list from Arrays.asList is fixed-size and throws
        // if a screen deletes a code from it.
        List<String> l = new ArrayList<>(Arrays.asList(codes));
        GVariables g = GVariables.getInstance();
        // Sales are saved from the sales list, reached through the sale screen. The other four
        // kinds share StoreInActivity, reached from the screen that fits ws.
        if (ws.equals("3")) {
            click(home, R.id.mendianxiaoshou);
            SaleActivity sale = open(SaleActivity.class);
            click(sale, R.id.storsale_img_btn);
            g.setCodelist3(l);
            assertEquals("保存成功", toast(open(SalesListActivity.class), R.id.savatodb));
            click(sale, R.id.iv_back);
        } else {
            ReturnActivity ret = null;
            ShowStockActivity stock = null;
            if (ws.equals("1")) click(home, R.id.mendianjinhuo);
            if (ws.equals("4")) {
                click(home, R.id.kucunguanli);
                // The check form opens from the stock screen's right-hand button. stock keeps that
                // screen so it can be closed afterwards.
                click(stock = open(ShowStockActivity.class), R.id.tv_right_text);
            }
            if (ws.equals("2") || ws.equals("5")) {
                click(home, R.id.mendiantuihuo);
                // Store and consumer returns share ReturnActivity and differ only in the button
                // pressed.
                click(ret = open(ReturnActivity.class), ws.equals("2") ? R.id.btn_store_return : R.id.btn_customer_return);
            }
            if (ws.equals("1")) g.setCodelist1(l);
            if (ws.equals("2")) g.setCodelist2(l);
            if (ws.equals("4")) g.setCodelist4(l);
            if (ws.equals("5")) g.setCodelist5(l);
            StoreInActivity in = open(StoreInActivity.class);
            // checked at once: a stock screen opened with the server down toasts its failure later
            assertEquals("保存成功", toast(in, R.id.savatodb));
            click(in, R.id.iv_back);
            // The screens in between are closed as well, so that home is again on top.
            if (ret != null) click(open(ReturnActivity.class), R.id.iv_back);
            if (stock != null) click(open(ShowStockActivity.class), R.id.iv_back);
        }
        saved = StrUtil.getDate();
        home = open(MainActivity.class);
        clerksLoaded(home);// with the server down, its clerk list toasts its failure
    }

    private UploadMainActivity upload() {
        click(home, R.id.lixianshangchuan);
        return open(UploadMainActivity.class);
    }

    private static View tab(UploadMainActivity up, int i) {
        click(up, TABS[i]);
        idle();
        // idle lets the page change settle first. Pager fragments are found under the
        // FragmentPagerAdapter tag android:switcher:<pager id>:<position>, so position i must
        // match TABS[i].
        Fragment f = up.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_upload + ":" + i);
        return f.getView();
    }

    private static void checkAll(View f) {
        CheckBox all = f.findViewById(R.id.checked_all);
        // Clicks only when the box is unchecked, since clicking a checked box would clear every
        // choice.
        if (!all.isChecked()) all.performClick();
        idle();
    }

    /** Taps the button and returns the message (or the items) of the dialog it brings up. */
    private static String dialog(View f, int id) {
        // The dialog that was latest before the click is passed on, so that dialog(old) can tell
        // the new one apart from it.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        click(f, id);
        AlertDialog d = dialog(old);
        CharSequence m = shadowOf(d).getMessage();
        // An alert with a message returns that message. A list dialog has none, so its items are
        // returned through Arrays.toString, for example "[a, b]".
        return m != null && m.length() > 0 ? m.toString() : Arrays.toString(shadowOf(d).getItems());
    }

    private static int bg(View row) {
        // The alpha byte is masked off, so 0xFFFF0000 compares as 0xFF0000.
        return colour(row) & 0xFFFFFF;
    }

    private void backHome(android.app.Activity a, int button) {
        click(a, button);
        home = open(MainActivity.class);
        clerksLoaded(home);
    }

    /** Opens the tab, chooses only its first saved order and uploads it. */
    private void uploadFirst(int tab) {
        View f = tab(upload(), tab);
        // Only the first group's box is ticked, so the upload covers that one order.
        click(((ViewGroup) f.findViewById(R.id.melv)).getChildAt(0), R.id.cb_del);
        idle();
        click(f, R.id.in_upload_all);
    }

    /** Taps upload with the server stopped: the failure is told, the wait dialog closed, the button live again. */
    private static void failsAndCanRetry(View f) {
        answered();// a stock screen opened while the server is down toasts its own failure
        // Cleared so that waitForToast sees only the toast raised by this upload.
        ShadowToast.reset();
        click(f, R.id.in_upload_all);
        waitForToast("上传失败");
        // The wait dialog must be closed and the button clickable again, or no retry could be
        // made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(f.findViewById(R.id.in_upload_all).isClickable());
    }

    // five lists saved by 保存, shown with counts and time, each uploaded to its result screen, then gone
    @Test
    public void eachSavedListShowsItsCountsAndUploads() throws Exception {
        home = home();
        // One save per working screen. The stock-in list holds one box code and one piece code.
        save("1", "690100000000000009", "6902000000009");
        save("2", "690100000000000009");
        save("4", "6902000000009");
        save("3", "6901000000001");
        save("5", "6901000000001");
        UploadMainActivity up = upload();
        View f = tab(up, 0);
        assertEquals("1", text(f, R.id.up_in_box));
        assertEquals("1", text(f, R.id.up_in_pice));
        assertTrue(text(f, R.id.up_in_savatime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Stock-in uploads without anything being ticked; only the sales and consumer-return tabs
        // ask for a choice.
        click(f, R.id.in_upload_all);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        assertEquals("类型：门店进货", text(suc, R.id.tv_upload_suc_type));
        assertEquals("1箱1个", text(suc, R.id.tv_upload_suc_count));
        backHome(suc, R.id.btn_upload_suc_main);

        // The stock check's upload leads to a confirm screen, and confirming it ends on the stock
        // screen rather than a success screen.
        f = tab(up = upload(), 4);
        assertEquals("1", text(f, R.id.up_in_pice));
        click(f, R.id.in_upload_all);
        StockSureActivity sure = open(StockSureActivity.class);
        assertTrue(text(sure, R.id.tv_stock_sure_msg).endsWith("待确认"));
        click(sure, R.id.btn_stock_sure);
        backHome(open(ShowStockActivity.class), R.id.iv_back);

        f = tab(up = upload(), 1);
        assertEquals("1", text(f, R.id.up_in_box));
        assertEquals(1, ((ListView) f.findViewById(R.id.lv_upload_in_activity)).getAdapter().getCount());
        click(f, R.id.in_upload_all);
        suc = open(UpLoadSucActivity.class);
        assertEquals("类型：门店退货", text(suc, R.id.tv_upload_suc_type));
        backHome(suc, R.id.btn_upload_suc_main);

        f = tab(up = upload(), 2);
        // Sales are grouped by order in an expandable list, and the first child of melv is the
        // first order's group row.
        ViewGroup group = (ViewGroup) ((ViewGroup) f.findViewById(R.id.melv)).getChildAt(0);
        assertEquals("0", text(group, R.id.up_in_box));
        assertEquals("1", text(group, R.id.up_in_pice));
        assertTrue(text(group, R.id.up_in_savatime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        checkAll(f);
        click(f, R.id.in_upload_all);
        UpLoadSalSucActivity sal = open(UpLoadSalSucActivity.class);
        // Sales have their own result screen, whose count line carries a prefix.
        assertEquals("共0箱1个", text(sal, R.id.tv_upload_sal_count));
        backHome(sal, R.id.btn_upload_sal_main);

        uploadFirst(3);
        suc = open(UpLoadSucActivity.class);
        assertEquals("类型：消费者退货", text(suc, R.id.tv_upload_suc_type));
        backHome(suc, R.id.btn_upload_suc_main);

        // After all five uploads every tab is empty, and no rows are left in any of the five
        // tables.
        up = upload();
        for (int i : new int[]{0, 1, 4}) {
            f = tab(up, i);
            assertEquals("0", text(f, R.id.up_in_pice));
            assertEquals(0, ((ListView) f.findViewById(R.id.lv_upload_in_activity)).getAdapter().getCount());
        }
        for (int i : new int[]{2, 3})
            assertEquals(0, ((ExpandableListView) tab(up, i).findViewById(R.id.melv)).getExpandableListAdapter().getGroupCount());
        for (String ws : new String[]{"1", "2", "3", "4", "5"}) assertEquals(0, StoreInfoUtil.selectStoreInfo(ws).size());
    }

    // empty or unchosen lists toast; waiting stock-in / check / sales lists refuse the later uploads; 删除全部 confirmed
    @Test
    public void uploadsRefusedWhileNothingIsChosenOrOtherListsWait() throws Exception {
        home = home();
        UploadMainActivity up = upload();
        // With nothing saved, the sales and consumer-return tabs first ask for a choice, and the
        // other three say the list is empty.
        for (int i = 0; i < 5; i++) assertEquals(i == 2 || i == 3 ? "请选中条目" : NONE, toast(tab(up, i), R.id.in_upload_all));
        click(tab(up, 0), R.id.in_delete_all);
        // Delete-all on an empty list opens no dialog at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        click(up, R.id.iv_back);
        home = open(MainActivity.class);

        // One list of each kind is saved, plus a second sales order and a second consumer-return
        // order, so that the later steps can choose between orders.
        save("1", "690100000000000009");
        save("4", "6901000000002");
        save("2", "6902000000001");
        save("3", "6901000000001");
        save("5", "6901000000001");
        save("3", "6901000000002");
        save("5", "6901000000002");
        up = upload();
        View f = tab(up, 2);
        // Even with saved orders, a sales upload needs an order ticked.
        assertEquals("请选中条目", toast(f, R.id.in_upload_all));
        checkAll(f);
        // A waiting list blocks every later kind. Stock-in blocks everything else, the stock check
        // blocks sales and both kinds of return, and sales block consumer returns; each refusal
        // names the blocking list.
        assertEquals("您可能还有没上传的进货单，因此导致无法上传销售记录。", dialog(f, R.id.in_upload_all));
        checkAll(f = tab(up, 3));
        assertEquals("您可能还有没上传的进货单，因此导致无法上传消费者退货记录。", dialog(f, R.id.in_upload_all));
        assertEquals("您可能还有没上传的进货单，因此导致无法上传盘点单。", dialog(tab(up, 4), R.id.in_upload_all));
        assertEquals("您可能还有没上传的进货单，因此导致无法上传退货记录。", dialog(tab(up, 1), R.id.in_upload_all));
        click(tab(up, 0), R.id.in_delete_all);
        // In these confirm dialogs the negative button carries out the delete and the positive one
        // keeps the list. This can be seen in the stock-in tab showing 0 pieces afterwards and in
        // one row of type "4" surviving a positive press.
        press(dialog(null), DialogInterface.BUTTON_NEGATIVE);

        // The upload screen is taken again through open after the delete, and its tabs are read
        // afresh.
        checkAll(f = tab(up = open(UploadMainActivity.class), 2));
        assertEquals("0", text(tab(up, 0), R.id.up_in_pice));
        assertEquals("您可能还有没上传的盘点单，因此导致无法上传销售记录。", dialog(f, R.id.in_upload_all));
        checkAll(f = tab(up, 3));
        assertEquals("您可能还有没上传的盘点单，因此导致无法上传消费者退货记录。", dialog(f, R.id.in_upload_all));
        assertEquals("您可能还有没上传的盘点单，因此导致无法上传退货记录。", dialog(tab(up, 1), R.id.in_upload_all));
        click(tab(up, 4), R.id.in_delete_all);
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, StoreInfoUtil.selectStoreInfo("4").size());
        click(tab(up, 4), R.id.in_delete_all);
        press(dialog(null), DialogInterface.BUTTON_NEGATIVE);

        checkAll(f = tab(up = open(UploadMainActivity.class), 3));
        assertEquals("您可能还有没上传的销售单，因此导致无法上传消费者退货记录。", dialog(f, R.id.in_upload_all));
        // only the first order chosen (consumer returns: all were, the second is let go): the order left shows its code
        for (int i = 3; i >= 2; i--) {
            ExpandableListView melv = (f = tab(up, i)).findViewById(R.id.melv);
            click(melv.getChildAt(i == 3 ? 1 : 0), R.id.cb_del);
            click(f, R.id.in_delete_all);
            press(dialog(null), DialogInterface.BUTTON_NEGATIVE);
            // The chosen first order is deleted. The order saved with 6901000000002 is left as
            // group 0, with one row in its table.
            assertEquals(1, melv.getExpandableListAdapter().getGroupCount());
            assertEquals("6901000000002", melv.getExpandableListAdapter().getChild(0, 0));
            assertEquals(1, StoreInfoUtil.selectStoreInfo(i == 3 ? "5" : "3").size());
        }
    }

    // codes the stand-in rejects come back coloured under each tab's legend; deleted one by one by their icon
    @Test
    public void rejectedCodesComeBackColouredAndAreDeletedByTheirIcon() throws Exception {
        home = home();
        save("1", "690100000000000001", "6999000000001");
        save("4", "6999000000005");
        save("2", "6999000000002");
        save("3", "6903000000009");
        save("5", "6901000000001");
        UploadMainActivity up = upload();
        View f = tab(up, 0);
        // The refusal comes as a dialog, and only after it is confirmed are the legend and the row
        // colours checked.
        assertEquals("单据有误，未提交", dialog(f, R.id.in_upload_all));
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, f.findViewById(R.id.error_layout).getVisibility());
        assertEquals("已在门店库存", text(f, R.id.error_text1));
        assertEquals("未知条码", text(f, R.id.error_text2));
        ViewGroup lv = f.findViewById(R.id.lv_upload_in_activity);
        // The row colours match the stock-in screen: 0xFF0000 for a code already in stock and
        // 0xFF9900 for an unknown one.
        assertEquals(0xFF0000, bg(lv.getChildAt(0)));
        assertEquals(0xFF9900, bg(lv.getChildAt(1)));
        // Deleting row 0 brings up_in_box to 0 and moves the unknown code up to row 0. Deleting
        // that row too leaves no saved rows of type "1".
        click(lv.getChildAt(0), R.id.img_del);
        idle();
        assertEquals("0", text(f, R.id.up_in_box));
        assertEquals("6999000000001", text(lv.getChildAt(0), R.id.tv_value));
        click(lv.getChildAt(0), R.id.img_del);
        assertEquals(0, StoreInfoUtil.selectStoreInfo("1").size());

        f = tab(up, 4);
        assertEquals("没有可盘点的条码", dialog(f, R.id.in_upload_all));
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, f.findViewById(R.id.error_layout_pandian).getVisibility());
        lv = f.findViewById(R.id.lv_upload_in_activity);
        assertEquals(0xFF9900, bg(lv.getChildAt(0)));
        click(lv.getChildAt(0), R.id.img_del);
        assertEquals(0, StoreInfoUtil.selectStoreInfo("4").size());

        f = tab(up, 1);
        assertEquals("单据有误，未提交", dialog(f, R.id.in_upload_all));
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, f.findViewById(R.id.error_layout_back).getVisibility());
        assertEquals("不在本店库存", text(f, R.id.error_back_text1));
        assertEquals(0xFF9900, bg(((ViewGroup) f.findViewById(R.id.lv_upload_in_activity)).getChildAt(0)));

        checkAll(f = tab(up, 2));
        // The sales refusal ends with the number of faulty codes, here one.
        assertTrue(dialog(f, R.id.in_upload_all).endsWith("有1个异常条码]"));
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, f.findViewById(R.id.error_layout_sale).getVisibility());
        ExpandableListView melv = f.findViewById(R.id.melv);
        // Code rows exist only while their group is expanded. After idle, child 1 is the code row
        // under group 0.
        melv.expandGroup(0);
        idle();
        assertEquals(0xFF0000, bg(melv.getChildAt(1)));
        click(melv.getChildAt(1), R.id.img_del);
        idle();
        // Deleting the order's only code removes the order itself.
        assertEquals(0, melv.getExpandableListAdapter().getGroupCount());

        checkAll(f = tab(up, 3));
        assertEquals("单据有误，未提交", dialog(f, R.id.in_upload_all));
        press(dialog(null), DialogInterface.BUTTON_POSITIVE);
        assertEquals("非本店售出", text(f, R.id.error_back_text1));
        melv = f.findViewById(R.id.melv);
        melv.expandGroup(0);
        idle();
        assertEquals(0xFF0000, bg(melv.getChildAt(1)));
        // No code was deleted here, so the consumer-return order stays.
        assertEquals(1, melv.getExpandableListAdapter().getGroupCount());
    }

    // the result screen counts only the chosen sales / consumer-return orders; a failed upload says so on each tab
    @Test
    public void chosenOrdersAreCountedAndFailedUploadsCanBeRetried() throws Exception {
        home = home();
        save("3", "6901000000001");
        save("3", "690100000000000001");
        // Two sales orders are saved. Uploading only the first counts one piece, not two.
        uploadFirst(2);
        UpLoadSalSucActivity sal = open(UpLoadSalSucActivity.class);
        assertEquals("共0箱1个", text(sal, R.id.tv_upload_sal_count));
        backHome(sal, R.id.btn_upload_sal_main);
        View f;
        // The order left over is uploaded with everything ticked, which empties the sales tab.
        checkAll(f = tab(upload(), 2));
        click(f, R.id.in_upload_all);
        backHome(open(UpLoadSalSucActivity.class), R.id.btn_upload_sal_main);
        save("5", "6901000000001");
        save("5", "690100000000000001");
        uploadFirst(3);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        // Consumer returns likewise count only the chosen order: 0 boxes and 1 piece.
        assertEquals("0箱1个", text(suc, R.id.tv_upload_suc_count));
        backHome(suc, R.id.btn_upload_suc_main);
        // the screen left while its upload waits, and the service takes the order: its answer clears it and shows the gone screen nothing
        save("3", "6901000000002");
        // The upload's answer is released by counting this latch down, which leaveThen does only
        // after the screen has been left.
        CountDownLatch open = held();
        click(home, R.id.lixianshangchuan);
        ActivityController<UploadMainActivity> c = screen(UploadMainActivity.class);
        checkAll(f = tab(c.get(), 2));
        click(f, R.id.in_upload_all);
        leaveThen(c, open::countDown);
        // Success shows in the table: the order's rows of type "3" are removed even though the
        // screen is gone.
        waitFor(() -> StoreInfoUtil.selectStoreInfo("3").isEmpty());
        offline(false);

        // From here on the server is stopped, so every upload fails. Each tab is tried to show
        // that its button becomes usable again.
        server.stop();
        UploadMainActivity up = upload();
        checkAll(f = tab(up, 3));
        failsAndCanRetry(f);
        backHome(up, R.id.iv_back);
        save("3", "6901000000002");
        save("2", "6902000000001");
        checkAll(f = tab(up = upload(), 2));
        failsAndCanRetry(f);
        failsAndCanRetry(tab(up, 1));
        backHome(up, R.id.iv_back);
        save("4", "6901000000002");
        failsAndCanRetry(f = tab(up = upload(), 4));
        garbled(); // an answer that is not JSON (a network's login page) is told in a dialog
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        click(f, R.id.in_upload_all);
        // Confirming the dialog must leave the button clickable for another try.
        press(dialog(old), AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.findViewById(R.id.in_upload_all).isClickable());
        offline(true);
        backHome(up, R.id.iv_back);
        save("1", "6903000000001");
        failsAndCanRetry(tab(upload(), 0));

        // the screen left while its upload waits: the failure comes to a screen that is gone, without a crash
        ServerSocket stalled = stalled();
        click(home, R.id.lixianshangchuan);
        c = screen(UploadMainActivity.class);
        click(tab(c.get(), 0), R.id.in_upload_all);
        // The test ends when leaveThen returns; passing without a crash is the assertion.
        leaveThen(c, stalled);
    }
}
