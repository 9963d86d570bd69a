/*
 * Checks the stock screen: its rows and alarm marks, a stock check from scanning to confirmation,
 * paging by pull-up, recovery from a failed pull, a refresh on resume, search, and the refusal of
 * a check with nothing countable. rows rebuilds each row from the adapter and turns it into a
 * "name count" string. stock() opens the screen from home and waits for its three rows. The tests
 * compare those strings before and after each action.
 */
package com.example.panpass;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.stock.ShowStockActivity;
import com.example.panpass.stock.StockSureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockTest extends AppTestCase {

    /** Each stock row as "name count", with "!" when it is marked as an alarm. */
    private static List<String> rows(ShowStockActivity a) {
        // getRefreshableView gives the inner ListView, whose adapter holds the rows together with
        // the pull header and footer.
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.showStock_pullToRefreshListView1)).getRefreshableView();
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter instead of being read from the screen,
            // so rows scrolled out of sight are counted too.
            View v = lv.getAdapter().getView(i, null, lv);
            if (v.findViewById(R.id.GoodsName) == null) continue; // the pull header and footer
            // For example, a row named 金装奶粉2段 with count 1 and its alarm view visible becomes
            // "金装奶粉2段 1!".
            r.add(((TextView) v.findViewById(R.id.GoodsName)).getText() + " " + ((TextView) v.findViewById(R.id.TotalNow)).getText()
                    + (v.findViewById(R.id.tv_stock_alarm).getVisibility() == View.VISIBLE ? "!" : ""));
        }
        return r;
    }

    private static ShowStockActivity stock() {
        click(home(), R.id.kucunguanli);
        ShowStockActivity stock = open(ShowStockActivity.class);
        // The rows arrive after the screen opens, so the list is polled until all three are in.
        waitFor(() -> rows(stock).size() == 3);
        return stock;
    }

    @Test
    public void stockShowsAlarmsAndAConfirmedCheckShowsTheCountedQuantities() throws Exception {
        ShowStockActivity stock = stock();
        // Counts of 1 and 0 carry the alarm mark; the count of 8 does not.
        assertEquals(Arrays.asList("金装奶粉1段 8", "金装奶粉2段 1!", "营养米粉 0!"), rows(stock));
        assertEquals("查询", word(stock.findViewById(R.id.showstock_btn_select)));
        assertEquals("返回", word(stock.findViewById(R.id.iv_back)));
        click(stock, R.id.tv_right_text);
        ActivityController<StoreInActivity> check = screen(StoreInActivity.class);
        assertEquals("门店盘点", text(check.get(), R.id.tv_title));
        // Each code is scanned once. The confirm list then shows the first item with book 8 and
        // counted 6, so the difference is 6 - 8 = -2, and the second item with book 1 and counted
        // 1, a difference of 0.
        scan(check, "690100000000000001", "6902000000001");
        click(check.get(), R.id.tv_nc_add_submit);
        StockSureActivity sure = open(StockSureActivity.class);
        ListView lv = (ListView) sure.findViewById(R.id.lv_stock_sure);
        assertEquals("金装奶粉1段\n账面：8  盘点：6  差异：-2", lv.getAdapter().getItem(0));
        assertEquals("金装奶粉2段\n账面：1  盘点：1  差异：0", lv.getAdapter().getItem(1));
        assertTrue(text(sure, R.id.tv_stock_sure_msg).matches("盘点单CK\\d{12}待确认"));
        click(sure, R.id.btn_stock_sure);
        ShowStockActivity after = open(ShowStockActivity.class);
        waitFor(() -> rows(after).size() == 3);
        // After the check is confirmed, the first item shows its counted 6 in place of 8, and the
        // other rows are unchanged.
        assertEquals(Arrays.asList("金装奶粉1段 6", "金装奶粉2段 1!", "营养米粉 0!"), rows(after));
    }

    @Test
    public void pullUpAddsTheNextPageAndASearchThenShowsOnlyTheMatches() throws Exception {
        click(home(), R.id.kucunguanli);
        ActivityController<ShowStockActivity> c = screen(ShowStockActivity.class);
        ShowStockActivity stock = c.get();
        PullToRefreshListView ptr = (PullToRefreshListView) stock.findViewById(R.id.showStock_pullToRefreshListView1);
        waitFor(() -> rows(stock).size() == 3);
        answered();// the screen asks for the first page twice (its start and its resume)
        // pull(ptr, false) is the pull-up. No further rows come, so the list is still three rows
        // once refreshing ends.
        pull(ptr, false);
        assertEquals("上拉加载更多", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ptr.isRefreshing());
        assertEquals(3, rows(stock).size());
        // a failed pull ends and says so; coming back to the screen after a pull-up shows the stock anew
        offline(true);
        pull(ptr, false);
        waitForToast("网络连接异常，请稍后重试");
        waitFor(() -> !ptr.isRefreshing());
        offline(false);
        // The ReturnGoods post happens while the screen is paused. The resumed screen must then
        // show the first item at 7 in place of 8, with still three rows.
        c.pause();
        post("ReturnGoods", new JSONObject("{\"StoreId\":\"S001\",\"Data\":[{\"GoodsCode\":\"6901000000001\"}]}"));
        c.resume();
        waitFor(() -> rows(stock).get(0).equals("金装奶粉1段 7"));
        assertEquals(3, rows(stock).size());
        pull(ptr, false); // a search right after a pull-up replaces the list
        waitFor(() -> !ptr.isRefreshing());
        // The search for 米粉 must leave only the one matching row. Waiting for the count to change
        // first keeps the list from being read before the answer arrives.
        type(stock, R.id.et_showstock, "米粉");
        click(stock, R.id.showstock_btn_select);
        waitFor(() -> rows(stock).size() != 3);
        assertEquals(Arrays.asList("营养米粉 0!"), rows(stock));
    }

    @Test
    public void aCheckWithNothingCountableIsRefusedWithItsLegend() throws Exception {
        // A check holding a single code the server does not know is refused. Its row takes
        // 0xffff9900, the colour StoreInTest also expects for an unknown code, and the check's own
        // error layout shows the unknown-code legend.
        click(stock(), R.id.tv_right_text);
        ActivityController<StoreInActivity> check = screen(StoreInActivity.class);
        scan(check, "7000000000001");
        assertEquals("没有可盘点的条码", refused(check.get()));
        assertEquals(0xffff9900, colour(check.get(), R.id.storecode_listView, 0));
        assertEquals(View.VISIBLE, check.get().findViewById(R.id.error_layout_pandian).getVisibility());
        assertEquals("未知条码", text(check.get(), R.id.error_pandian_text2));
    }
}
