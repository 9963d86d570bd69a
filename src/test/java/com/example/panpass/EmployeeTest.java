/*
 * Drives the clerk tab on the home screen: it loads the month's clerks, records a sale through the
 * sale screens, then refreshes, pages and opens a clerk, and a second test covers failed and
 * refused list loads. Both tests start from clerks(), which waits for the first load to finish.
 * They read rows through cell(), which shifts each row index past the pull header.
 */
package com.example.panpass;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.example.panpass.base.GVariables;
import com.example.panpass.employee.EmployeeActivity;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.SalesListActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every test in this class runs with a 900dp-tall screen qualifier.
 */
@Config(qualifiers = "h900dp")
public class EmployeeTest extends AppTestCase {

    private static PullToRefreshListView clerks(MainActivity home, int rows) {
        click(home, R.id.clerk_manager_radio_btn);
        PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_ExGoods);
        // The adapter count is the clerk rows plus two, so three clerks means waiting for 5. The
        // wait also needs the refresh to have ended, so callers never see a half-loaded list.
        waitFor(() -> lv.getRefreshableView().getAdapter().getCount() == rows + 2 && !lv.isRefreshing());
        return lv;
    }

    /** The text in the clerk row (after the pull header). */
    private static String cell(ListView lv, int row, int id) {
        // For example, row 2 is read at adapter position 3.
        return rowText(lv, row + 1, id);
    }

    // this month's clerks and dates, a sale shows after pull down, pull up pages on, a row opens the clerk
    @Test
    public void clerksShowMonthVolumesRefreshPageAndOpen() {
        MainActivity home = home();
        PullToRefreshListView lv = clerks(home, 3);
        ListView rows = lv.getRefreshableView();
        // The shown range is the whole current month: it starts on the 1st and ends one month
        // later minus a day, so a 30-day month ends on the 30th.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        assertEquals(first.toString(), text(home, R.id.start_time));
        assertEquals(first.plusMonths(1).minusDays(1).toString(), text(home, R.id.end_time));
        assertEquals(Arrays.asList("张三", "李四", "王五"),
                Arrays.asList(cell(rows, 0, R.id.RealName), cell(rows, 1, R.id.RealName), cell(rows, 2, R.id.RealName)));
        assertEquals("0个", cell(rows, 0, R.id.MonthSalesVolume));

        click(home, R.id.mendianxiaoshou);
        click(open(SaleActivity.class), R.id.storsale_img_btn);
        GVariables.getInstance().setCodelist3(new ArrayList<>(Arrays.asList("690100000000000001", "6901000000001")));
        click(open(SalesListActivity.class), R.id.tv_nc_add_submit);
        started(UpLoadSucActivity.class);

        // After the pull-down, row 0 shows a new volume while the count stays at 5, so the sale
        // changed an existing row rather than adding one.
        pull(lv, true);
        waitFor(() -> !lv.isRefreshing() && rows.getAdapter().getCount() == 5 && "7个".equals(cell(rows, 0, R.id.MonthSalesVolume)));
        assertEquals("13800000001", cell(rows, 0, R.id.MobilePhone));
        assertEquals("0个", cell(rows, 1, R.id.MonthSalesVolume));
        // Pulling up leaves 5 items, so there is no further page. A second pull-down keeps the
        // same first row and count, so a refresh replaces the rows instead of appending to them.
        pull(lv, false);
        assertEquals("上拉加载更多", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !lv.isRefreshing());
        assertEquals(5, rows.getAdapter().getCount());
        pull(lv, true);
        assertEquals("下拉刷新成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !lv.isRefreshing());
        assertEquals("张三", cell(rows, 0, R.id.RealName));
        assertEquals(5, rows.getAdapter().getCount());

        // Adapter position 1 is the first clerk row, so the detail screen shows that clerk and the
        // volume seen after the sale.
        clickRow(rows, 1);
        EmployeeActivity clerk = open(EmployeeActivity.class);
        assertEquals("姓名：张三", text(clerk, R.id.tv_employee_name));
        assertEquals("本月销量：7个", text(clerk, R.id.tv_employee_sales));
    }

    // a failed list (no connection) ends the pull and says so; a refused one (lost session) toasts the server's Msg; both keep the rows
    @Test
    public void refusedListToastsMsgAndKeepsRows() {
        MainActivity home = home();
        PullToRefreshListView lv = clerks(home, 3);
        offline(true);
        pull(lv, true);
        waitForToast("网络连接异常，请稍后重试");
        waitFor(() -> !lv.isRefreshing());
        assertEquals("王五", cell(lv.getRefreshableView(), 2, R.id.RealName));
        // Going back online before replacing the session id makes the next failure a refusal from
        // the server instead of a connection error.
        offline(false);
        GVariables.getInstance().setSessionId("gone");
        pull(lv, true);
        waitForToast("登录已失效，请重新登录");
        assertEquals("李四", cell(lv.getRefreshableView(), 1, R.id.RealName));
    }
}
