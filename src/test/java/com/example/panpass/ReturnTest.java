/*
 * Drives the return flow: home's 门店退货 opens ReturnActivity, whose two buttons open StoreInActivity
 * as a store return or a consumer return. The tests submit scanned codes and read the success
 * screen. They check that codes the service will not take back are refused, marked red and
 * explained in a legend. They also save both kinds offline and compare the local StoreInfo rows,
 * the ReturnOrder and the stored creat_time5 preference.
 */
package com.example.panpass;

import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.example.panpass.db.model.ReturnOrder;
import com.example.panpass.db.model.StoreInfo;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.ReturnActivity;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.util.StoreInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ReturnTest extends AppTestCase {

    /** From the return screen, opens 门店退货 (store) or 消费者退货 (consumer). */
    private static ActivityController<StoreInActivity> returns(ReturnActivity r, boolean store) {
        // The controller is returned rather than the activity because scan drives the screen
        // through it.
        click(r, store ? R.id.btn_store_return : R.id.btn_customer_return);
        return screen(StoreInActivity.class);
    }

    private static ReturnActivity returnScreen() {
        click(home(), R.id.mendiantuihuo);
        return open(ReturnActivity.class);
    }

    @Test
    public void storeAndConsumerReturnsAreSubmittedAndBackLeadsHome() throws Exception {
        ActivityController<StoreInActivity> in = returns(returnScreen(), true);
        assertEquals("门店退货", text(in.get(), R.id.tv_title));
        scan(in, "6901000000001");
        click(in.get(), R.id.tv_nc_add_submit);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        assertEquals("类型：门店退货", text(suc, R.id.tv_upload_suc_type));
        assertEquals("提交成功，共1个", text(suc, R.id.tv_upload_suc_msg));
        assertTrue(text(suc, R.id.tv_upload_suc_stockid).startsWith("单号：RG"));
        // Back from the success screen returns to the return screen, whose iv_back then leads to
        // ReturnActivity, opened again below.
        suc.onBackPressed();
        click(in.get(), R.id.iv_back);

        // sold at the server, so a consumer can bring it back
        post("StockOut2", new JSONObject("{\"StoreId\":\"S001\",\"Data\":[{\"GoodsCode\":\"6901000000002\"}]}"));
        in = returns(open(ReturnActivity.class), false);
        assertEquals("消费者退货", text(in.get(), R.id.tv_title));
        scan(in, "6901000000002");
        click(in.get(), R.id.tv_nc_add_submit);
        suc = open(UpLoadSucActivity.class);
        assertEquals("类型：消费者退货", text(suc, R.id.tv_upload_suc_type));
        assertTrue(text(suc, R.id.tv_upload_suc_stockid).startsWith("单号：SR"));
        // Back from the consumer return and then from ReturnActivity must end by starting
        // MainActivity.
        in.get().onBackPressed();
        open(ReturnActivity.class).onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void codesTheStoreCannotTakeBackAreRefusedAndColoured() throws Exception {
        ActivityController<StoreInActivity> in = returns(returnScreen(), true);
        // Only the first code is outside the store's stock. It alone counts as an anomaly, so
        // nothing is submitted and only row 0 turns opaque red.
        scan(in, "6903000000009", "6901000000001");
        assertEquals("有1处异常，未提交", refused(in.get()));
        assertEquals(0xffff0000, colour(in.get(), R.id.storecode_listView, 0));
        assertEquals(0xffffffff, colour(in.get(), R.id.storecode_listView, 1));
        ListView lv = (ListView) in.get().findViewById(R.id.storecode_listView);
        ImageView del = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_del);
        assertEquals("删除", word(del));
        // dark: it shows on every legend colour (each has a channel of 0x80 or more) and its white word reads
        assertEquals(0, ((GradientDrawable) del.getDrawable()).getColor().getDefaultColor() & 0xc0c0c0);
        assertEquals(View.VISIBLE, in.get().findViewById(R.id.error_layout_mdback).getVisibility());
        assertEquals("不在本店库存", text(in.get(), R.id.error_mdback_text1));

        click(in.get(), R.id.iv_back);
        in = returns(open(ReturnActivity.class), false);
        // The code was never sold at this store, so a consumer return refuses it with 非本店售出
        // instead of the stock message.
        scan(in, "6901000000002");
        assertEquals("有1处异常，未提交", refused(in.get()));
        assertEquals(0xffff0000, colour(in.get(), R.id.storecode_listView, 0));
        assertEquals("非本店售出", text(in.get(), R.id.error_mdback_text1));

        // the consumer return's marks stay on its own list: the store return keeps its own
        click(in.get(), R.id.iv_back);
        in = returns(open(ReturnActivity.class), true);
        scan(in, "6901000000002");
        assertEquals(0xffff0000, colour(in.get(), R.id.storecode_listView, 0));
        assertEquals(0xffffffff, colour(in.get(), R.id.storecode_listView, 2));
    }

    @Test
    public void bothReturnsAreSavedOfflineAndAConsumerReturnKeepsItsOrder() throws Exception {
        ActivityController<StoreInActivity> in = returns(returnScreen(), true);
        scan(in, "6901000000001");
        // Saving a store return stores its code as a type "2" StoreInfo row.
        click(in.get(), R.id.savatodb);
        assertEquals(1, StoreInfoUtil.selectStoreInfo("2").size());
        click(in.get(), R.id.iv_back);
        in = returns(open(ReturnActivity.class), false);
        // The consumer return's two codes become two type "5" rows and one ReturnOrder. Order,
        // first row and preference share one create time, which ties them together.
        scan(in, "6901000000002", "690100000000000001");
        click(in.get(), R.id.savatodb);
        List<StoreInfo> rows = StoreInfoUtil.selectStoreInfo("5");
        assertEquals(2, rows.size());
        List<ReturnOrder> orders = new Select().from(ReturnOrder.class).execute();
        assertEquals(1, orders.size());
        assertEquals(rows.get(0).getCreate_time(), orders.get(0).getCreatetime());
        assertEquals(rows.get(0).getCreate_time(), prefs().getString("creat_time5", ""));
        // Saving also resets the box counter to 0.
        assertEquals("0", text(in.get(), R.id.goodsbox));
    }
}
