package com.example.panpass;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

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

@Config(qualifiers = "h900dp")
public class EmployeeTest extends AppTestCase {

    private static PullToRefreshListView clerks(MainActivity home, int rows) {
        click(home, R.id.clerk_manager_radio_btn);
        PullToRefreshListView lv = (PullToRefreshListView) home.findViewById(R.id.lv_ExGoods);
        waitFor(() -> lv.getRefreshableView().getAdapter().getCount() == rows + 2 && !lv.isRefreshing());
        return lv;
    }

    private static String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }

    /** Drags the list down (from its top) or up (from its end) past the loading header or footer, as a finger would. */
    private static void pull(PullToRefreshListView lv, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f, d = down ? 1 : -1;
        float[] ys = {y, y + 40 * d, y + 44 * d, y + 600 * d};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[Math.min(i, ys.length - 1)], 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // job 14: this month's clerks and dates, a sale shows after pull down, pull up pages on, a row opens the clerk
    @Test
    public void clerksShowMonthVolumesRefreshPageAndOpen() {
        MainActivity home = home();
        PullToRefreshListView lv = clerks(home, 3);
        ListView rows = lv.getRefreshableView();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        assertEquals(first.toString(), ((TextView) home.findViewById(R.id.start_time)).getText().toString());
        assertEquals(first.plusMonths(1).minusDays(1).toString(),
                ((TextView) home.findViewById(R.id.end_time)).getText().toString());
        assertEquals(Arrays.asList("张三", "李四", "王五"),
                Arrays.asList(cell(rows, 0, R.id.RealName), cell(rows, 1, R.id.RealName), cell(rows, 2, R.id.RealName)));
        assertEquals("0个", cell(rows, 0, R.id.MonthSalesVolume));

        click(home, R.id.mendianxiaoshou);
        click(open(SaleActivity.class), R.id.storsale_img_btn);
        GVariables.getInstance().setCodelist3(new ArrayList<>(Arrays.asList("690100000000000001", "6901000000001")));
        click(open(SalesListActivity.class), R.id.tv_nc_add_submit);
        started(UpLoadSucActivity.class);

        pull(lv, true);
        waitFor(() -> !lv.isRefreshing() && rows.getAdapter().getCount() == 5 && "7个".equals(cell(rows, 0, R.id.MonthSalesVolume)));
        assertEquals("13800000001", cell(rows, 0, R.id.MobilePhone));
        assertEquals("0个", cell(rows, 1, R.id.MonthSalesVolume));
        pull(lv, false);
        assertEquals("上拉加载更多", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !lv.isRefreshing());
        assertEquals(5, rows.getAdapter().getCount());
        pull(lv, true);
        assertEquals("下拉刷新成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !lv.isRefreshing());
        assertEquals("张三", cell(rows, 0, R.id.RealName));
        assertEquals(5, rows.getAdapter().getCount());

        clickRow(rows, 1);
        EmployeeActivity clerk = open(EmployeeActivity.class);
        assertEquals("姓名：张三", ((TextView) clerk.findViewById(R.id.tv_employee_name)).getText().toString());
        assertEquals("本月销量：7个", ((TextView) clerk.findViewById(R.id.tv_employee_sales)).getText().toString());
    }

    // a refused list (lost session) toasts the server's Msg and keeps the rows shown
    @Test
    public void refusedListToastsMsgAndKeepsRows() {
        MainActivity home = home();
        PullToRefreshListView lv = clerks(home, 3);
        GVariables.getInstance().setSessionId("gone");
        pull(lv, true);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李四", cell(lv.getRefreshableView(), 1, R.id.RealName));
    }
}
