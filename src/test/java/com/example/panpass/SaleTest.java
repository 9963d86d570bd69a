/*
 * Covers the sale flow from home's 门店销售. openSale opens a fresh SalesListActivity from the same
 * SaleActivity, where codes are scanned and either submitted or saved offline. The first test
 * checks a successful submission, a sale refused for a code that left the stock, and an upload
 * that fails once the server is stopped. The second walks the form's rules for dates, name and
 * phone, the Order and StoreInfo rows saved offline, and a reply that is not JSON.
 */
package com.example.panpass;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.activeandroid.query.Select;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.Order;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.SalesListActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.util.StoreInfoUtil;
import com.example.panpass.util.StrUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home 门店销售 -> SaleActivity -> 门店销售 -> SalesListActivity, submit (StockOut2) or save offline. */
public class SaleTest extends AppTestCase {

    private ActivityController<SalesListActivity> openSale(SaleActivity sale) {
        click(sale, R.id.storsale_img_btn);
        return screen(SalesListActivity.class);
    }

    @Test
    public void saleIsSubmittedAndItsCodesLeaveTheStock() {
        click(home(), R.id.mendianxiaoshou);
        SaleActivity sale = open(SaleActivity.class);
        ActivityController<SalesListActivity> c = openSale(sale);
        SalesListActivity a = c.get();
        assertEquals("张三", text(a, R.id.saler).trim());
        assertEquals("和平路店", text(a, R.id.store_name));
        // A box code and a single code: the counters show 1 box and 1 piece, and the success
        // screen reports 1箱1个 and 7 units in all.
        scanSale(c, "690100000000000001", "6901000000001");
        assertEquals("1", text(a, R.id.goodsbox));
        assertEquals("1", text(a, R.id.goodspice));
        type(a, R.id.et_consumer_name, "孙八");
        type(a, R.id.et_consumer_phone, "13700000001");
        click(a, R.id.tv_nc_add_submit);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        // A successful submit finishes the sale screen and opens the success screen.
        assertTrue(a.isFinishing());
        assertTrue(text(suc, R.id.tv_upload_suc_stockid).matches("单号：SO\\d+"));
        assertEquals("1箱1个", text(suc, R.id.tv_upload_suc_count));
        assertTrue(text(suc, R.id.tv_upload_suc_msg).contains("共7个"));

        String first = StrUtil.getDate(); // a sale's ClientTimestamp is to the second: the next sale comes a second later
        // Polls until the clock string changes, so the second sale's timestamp differs from the
        // first.
        waitFor(() -> !StrUtil.getDate().equals(first));
        c = openSale(sale);
        a = c.get();
        // The box code was sold by the first sale, so only row 1 is refused and coloured. The
        // screen stays open with submit still clickable.
        scanSale(c, "6901000000002", "690100000000000001");
        assertEquals("单据有误，未提交 有1个异常条码", refused(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_layout_sale).getVisibility());
        assertEquals("不在本店库存", text(a, R.id.error_sale_text1));
        assertEquals(Color.WHITE, colour(a, R.id.salescode_listView, 0));
        assertEquals(Color.parseColor("#FF0000"), colour(a, R.id.salescode_listView, 1));
        assertTrue(a.findViewById(R.id.tv_nc_add_submit).isClickable());
        assertFalse(a.isFinishing());

        server.stop(); // the upload fails: its dialog goes, submit works again, the clerk is told
        click(a, R.id.tv_nc_add_submit);
        // The dialog is captured right after the click so its dismissal can be checked once the
        // failure toast appears.
        Dialog up = ShadowDialog.getLatestDialog();
        waitForToast("上传失败");
        assertFalse(up.isShowing());
        assertTrue(a.findViewById(R.id.tv_nc_add_submit).isClickable());
    }

    @Test
    public void formRulesAndOfflineSave() throws Exception {
        click(home(), R.id.mendianxiaoshou);
        ActivityController<SalesListActivity> c = openSale(open(SaleActivity.class));
        SalesListActivity a = c.get();
        // With no codes, both submit and save refuse with the same toast.
        assertEquals("您尚未添加任何追溯码或箱码", toast(a, R.id.tv_nc_add_submit));
        assertEquals("您尚未添加任何追溯码或箱码", toast(a, R.id.savatodb));
        // A refused due date leaves the label at 点我选择日期 and toasts the broken rule; an accepted
        // one shows the string date builds.
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_edd, 0, -1));
        assertEquals("预产期必须比现在晚", ShadowToast.getTextOfLatestToast());
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_edd, 10, 2));
        assertEquals("预产期距离当前不能超过十个月", ShadowToast.getTextOfLatestToast());
        assertEquals(date(3, 0), pick(a, R.id.tv_baby_edd, 3, 0));
        ((Spinner) a.findViewById(R.id.sp_relationship)).setSelection(12);
        scanSale(c, "6901000000001", "6902000000001");
        // Scanning must leave the spinner's choice as it was.
        assertEquals(12, ((Spinner) a.findViewById(R.id.sp_relationship)).getSelectedItemPosition());
        // Sixteen characters are refused with submit still clickable; fifteen pass.
        type(a, R.id.et_consumer_name, "一二三四五六七八九十一二三四五六");
        assertEquals("您输入的姓名文字过长，请检验是否输入正确", toast(a, R.id.tv_nc_add_submit));
        assertTrue(a.findViewById(R.id.tv_nc_add_submit).isClickable());
        type(a, R.id.et_consumer_name, "一二三四五六七八九十一二三四五");
        // A ten-digit phone is refused, while an empty phone lets the sale save.
        type(a, R.id.et_consumer_phone, "1370000000");
        assertEquals("您输入的手机号位数有误，请重新输入", toast(a, R.id.savatodb));
        type(a, R.id.et_consumer_phone, "");
        assertEquals("保存成功", toast(a, R.id.savatodb));
        // Saving clears the list and codelist3. It stores one Order and a type "3" StoreInfo row
        // per code, linked by create time.
        assertEquals(0, ((ListView) a.findViewById(R.id.salescode_listView)).getAdapter().getCount());
        List<Order> orders = new Select().from(Order.class).execute();
        assertEquals(1, orders.size());
        Order o = orders.get(0);
        assertEquals("9", o.getRelationship());
        assertEquals(date(3, 0), o.getEdd());
        List<StoreInfo> rows = StoreInfoUtil.selectStoreInfo("3");
        assertEquals(2, rows.size());
        assertEquals(o.getCreatetime(), rows.get(1).getCreate_time());
        assertEquals(0, GVariables.getInstance().getCodelist3().size());

        scanSale(c, "6901000000002");
        // In birth mode with the woman option, the birthday must lie in the past; the Order stores
        // that date and gender "2".
        click(a, R.id.rb_baby_birth);
        click(a, R.id.rb_baby_woman);
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_birth, 0, 1));
        assertEquals("生日必须比现在早", ShadowToast.getTextOfLatestToast());
        assertEquals(date(0, -3), pick(a, R.id.tv_baby_birth, 0, -3));
        ((Spinner) a.findViewById(R.id.sp_relationship)).setSelection(9);
        assertEquals("保存成功", toast(a, R.id.savatodb));
        o = (Order) new Select().from(Order.class).execute().get(1);
        assertEquals("10", o.getRelationship());
        assertEquals(date(0, -3), o.getBbir());
        assertEquals("2", o.getBbgender());

        // an answer that is not JSON (a network's login page) is told as a failed upload
        scanSale(c, "6901000000003");
        garbled();
        // refused returns the failure text, and submit stays usable.
        assertEquals("上传失败", refused(a));
        assertTrue(a.findViewById(R.id.tv_nc_add_submit).isClickable());
    }
}
