/*
 * Drives the business-query screens under Robolectric. Documents are first made through the
 * stock-in flow or posted directly with post. Then SelectMainActivity's four tabs (stock-in,
 * returns, sales, new members) are read row by row, opened into their detail screens, paged and
 * searched by date range or mobile. The helpers tab and list reach a tab fragment's
 * PullToRefreshListView, rows and text flatten adapter views into space-joined strings for
 * matching, and load pulls a list and waits for its load to end. search fills a search screen,
 * opens its record screen and stores that screen and its list in recordScreen and records; later
 * steps read those fields, so a search must run before them.
 */
package com.example.panpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.panpass.adapter.MainViewAdapter;
import com.example.panpass.base.GVariables;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.StoreInActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;
import com.example.panpass.select.NewMemberRecordActivity;
import com.example.panpass.select.NewMemberSearchActivity;
import com.example.panpass.select.NewMemberSearchDetailActivity;
import com.example.panpass.select.SearchActivity;
import com.example.panpass.select.SearchDetailActivity;
import com.example.panpass.select.SearchRecordActivity;
import com.example.panpass.select.SelectMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Home 业务查询 -> SelectMainActivity's four lists, 查询 by dates (and mobile), the details. */
public class QueryTest extends AppTestCase {

    /**
     * Both are taken once, when the class loads, as yyyy-MM-dd strings from LocalDate.toString.
     * Every row, detail and search assertion compares against that moment's date.
     */
    static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();
    /**
     * JSON members spliced into post's document right after StoreId, hence the leading comma. The
     * member assertions expect Gender "2" to show as 性别：女, MemberSource "3" as 渠道：网络广告 and IsJoin
     * 1 as 参加活动：是.
     */
    static final String MEMBER = ",\"ConsumerName\":\"钱七\",\"MobilePhone\":\"13900000009\",\"IsJoin\":1,\"Gender\":\"2\",\"MemberSource\":\"3\"";

    /** A stock-in made on StoreInActivity and the other documents show in their tabs, details and searches. */
    @Test
    public void businessQueriesFromHome() throws Exception {
        MainActivity home = home();
        // The two codes sit in codelist1 before the stock-in screen opens, so its submit makes one
        // IN document. The tab row later reports 7 units for them and the detail 共2个码.
        GVariables.getInstance().setCodelist1(new ArrayList<String>(Arrays.asList("690100000000000009", "6902000000009")));
        click(home, R.id.mendianjinhuo);
        click(open(StoreInActivity.class), R.id.tv_nc_add_submit);
        click(open(UpLoadSucActivity.class), R.id.btn_upload_suc_main);
        // The success screen's button leads home, and that fresh MainActivity is the one used from
        // here on.
        home = open(MainActivity.class);
        // One document of each other kind: a store return (RG), a sale, a consumer return (SR) and
        // a sale carrying the MEMBER fields, which gives the member tab its 钱七 row.
        post("ReturnGoods", "", "6901000000001");
        post("StockOut2", "", "6901000000002");
        post("StockAddForSaleReturn", "", "6901000000002");
        post("StockOut3", MEMBER, "690100000000000001");
        click(home, R.id.yewuchaxun);
        SelectMainActivity sel = open(SelectMainActivity.class);

        // The regex fixes the IN prefix, today's date, store, clerk and quantity, while .* leaves
        // the time free.
        PullToRefreshListView in = list(sel, 0);
        waitFor(() -> rows(in).size() == 1);
        String row = rows(in).get(0);
        assertTrue(row, row.matches("单号： IN\\d+ 进货时间： " + TODAY + " .* 门店： 和平路店 进货人： 张三 数量： 7个"));
        // Position 1 rather than 0 because the ListView's adapter is a HeaderViewListAdapter; with
        // one header, data row 0 sits at position 1.
        clickRow(in.getRefreshableView(), 1);
        SearchDetailActivity detail = open(SearchDetailActivity.class);
        // The detail fills in asynchronously, so the count label is polled until it reads 共2个码.
        waitFor(() -> text(detail.findViewById(R.id.tv_detail_count)).equals("共2个码"));
        // text stops at ListView children, so the first code row is rendered separately through
        // the detail list's adapter and appended.
        String shown = text(detail.getWindow().getDecorView()) + text(((ListView) detail.findViewById(R.id.lv_detail_codes)).getAdapter().getView(0, null, null));
        // The detail's header must repeat the tab row's text exactly after its title.
        assertTrue(shown, shown.startsWith("进货单详情 " + row) && shown.contains("箱码：690100000000000009\n金装奶粉1段"));
        click(detail, R.id.iv_back);
        assertTrue(detail.isFinishing());

        // The returns tab first shows store returns (one RG row). customerreturn switches the same
        // list to consumer returns (one SR row).
        click(sel, R.id.tab_select_ret);
        PullToRefreshListView ret = list(sel, 1);
        waitFor(() -> rows(ret).size() == 1 && rows(ret).get(0).contains("RG"));
        click(tab(sel, 1), R.id.customerreturn);
        waitFor(() -> rows(ret).size() == 1 && rows(ret).get(0).contains("SR"));
        click(sel, R.id.tab_select_sales);
        waitFor(() -> rows(list(sel, 2)).size() == 2);
        assertTrue(rows(list(sel, 2)).get(0).contains("销售人： 张三 数量： 6个"));
        click(sel, R.id.tab_select_newmember);
        PullToRefreshListView members = list(sel, 3);
        waitFor(() -> rows(members).size() == 2);
        assertTrue(rows(members).get(0).startsWith("姓名： 钱七 有效 手机： 13900000009 首购时间： " + TODAY));
        // Opening the member row; gender and channel arrive with the detail load, hence the wait.
        clickRow(members.getRefreshableView(), 1);
        NewMemberSearchDetailActivity member = open(NewMemberSearchDetailActivity.class);
        waitFor(() -> text(member.findViewById(R.id.tv_member_detail)).contains("性别：女"));
        assertTrue(text(member.findViewById(R.id.tv_member_detail)).contains("渠道：网络广告"));

        // tv_right_text on the stock-in tab opens SearchActivity; today's range must find just the
        // one IN document.
        click(sel, R.id.tab_select_in);
        click(tab(sel, 0), R.id.tv_right_text);
        List<String> today = search(open(SearchActivity.class), TODAY, TODAY);
        assertTrue(today.toString(), today.size() == 1 && today.get(0).matches("单号： IN\\d+ .*" + TODAY + ".*和平路店.*张三.*7"));
        // records was set by the search just made, so this opens its first data row, whose
        // STOCK_ID extra must be the IN number.
        clickRow(records.getRefreshableView(), 1);
        assertTrue(started(SearchDetailActivity.class).getStringExtra("STOCK_ID").startsWith("IN"));
        // A second search, this time for yesterday, must come back empty. Back on both screens
        // then closes the record screen and the search screen.
        click(tab(sel, 0), R.id.tv_right_text);
        SearchActivity search = open(SearchActivity.class);
        assertTrue(search(search, YESTERDAY, YESTERDAY).isEmpty());
        click(recordScreen, R.id.iv_back);
        click(search, R.id.iv_back);
        assertTrue(recordScreen.isFinishing() && search.isFinishing());
        click(sel, R.id.tab_select_ret);
        click(tab(sel, 1), R.id.tv_right_text);
        // Only a start date is set. The title check shows the record screen searched consumer
        // returns, because this tab was last switched with customerreturn.
        List<String> found = search(open(SearchActivity.class), TODAY, null);
        assertTrue(found.size() == 1 && text(recordScreen.findViewById(R.id.tv_title)).equals("消费者退货单查询"));

        click(sel, R.id.tab_select_newmember);
        click(tab(sel, 3), R.id.tv_right_text);
        NewMemberSearchActivity ns = open(NewMemberSearchActivity.class);
        // A date range finds only the member whose first purchase lies in it (赵六), not the 钱七 made
        // today.
        List<String> jan = search(ns, "2024-01-01", "2024-01-31");
        assertTrue(jan.toString(), jan.size() == 1 && jan.get(0).contains("赵六"));
        click(tab(sel, 3), R.id.tv_right_text);
        ns = open(NewMemberSearchActivity.class);
        type(ns, R.id.et_search_mobile, "13900000009");
        // Null dates leave pick uncalled, so the screen's own dates apply and the mobile filter
        // alone picks 钱七.
        List<String> byMobile = search(ns, null, null);
        assertTrue(byMobile.toString(), byMobile.size() == 1 && byMobile.get(0).contains("钱七"));
        // records now holds the member record list, and its first row opens the member detail.
        clickRow(records.getRefreshableView(), 1);
        NewMemberSearchDetailActivity found2 = open(NewMemberSearchDetailActivity.class);
        waitFor(() -> text(found2.findViewById(R.id.tv_member_detail)).contains("参加活动：是"));
        // iv_back inside tab 3 finishes SelectMainActivity itself.
        click(tab(sel, 3), R.id.iv_back);
        assertTrue(sel.isFinishing());
    }

    /** Pull up appends the next page once; coming back from a detail, or switching returns, starts from page 1 again. */
    @Test
    public void pagingEachTabWithoutRepeats() throws Exception {
        MainActivity home = home();
        // 24 stock-ins with codes ending 10 to 33. Then store returns for the first 12, sales with
        // distinct mobiles for the other 12, and one consumer return of a sold code.
        for (int i = 10; i < 34; i++) post("StockAdd", "", "69030000001" + i);
        for (int i = 10; i < 22; i++) post("ReturnGoods", "", "69030000001" + i);
        for (int i = 22; i < 34; i++) post("StockOut3", ",\"MobilePhone\":\"139000001" + i + "\"", "69030000001" + i);
        post("StockAddForSaleReturn", "", "6903000000122");
        click(home, R.id.yewuchaxun);
        ActivityController<SelectMainActivity> c = screen(SelectMainActivity.class);
        SelectMainActivity sel = c.get();
        int[] tabs = {R.id.tab_select_in, R.id.tab_select_ret, R.id.tab_select_sales, R.id.tab_select_newmember};
        // Rows expected after one pull-up from the first page of 10: stock-in shows 20 of its 24,
        // and the other tabs reach their full 12, 12 and 13. Members are 13, one more than the
        // sales posted here.
        int[] more = {20, 12, 12, 13};
        for (int t = 0; t < 4; t++) {
            click(sel, tabs[t]);
            answered();// the reloads that the last return started on this tab
            PullToRefreshListView lv = list(sel, t);
            waitFor(() -> rows(lv).size() == 10);
            // Before any paging, a failed pull-up must keep the first page intact.
            failedPullUp(lv, "网络连接异常，请稍后重试");
            // The second pass proves that returning from a detail reloads page 1 (10 rows), and
            // that the next pull-up again appends new rows rather than repeating or skipping.
            for (int pass = 0; pass < 2; pass++) {
                load(lv, false);
                // A set size equal to the list size means no row text appears twice.
                assertEquals(more[t], new HashSet<String>(rows(lv)).size());
                assertEquals(more[t], rows(lv).size());
                clickRow(lv.getRefreshableView(), 1);
                // Stopping the controller while the detail is in front, then restarting and
                // resuming it after back, mimics returning to the screen. The list must answer by
                // reloading to 10 rows.
                c.pause().stop();
                // Tabs 0 to 2 open SearchDetailActivity; the member tab opens
                // NewMemberSearchDetailActivity.
                click(t < 3 ? open(SearchDetailActivity.class) : open(NewMemberSearchDetailActivity.class), R.id.iv_back);
                c.restart().start().resume();
                waitFor(() -> rows(lv).size() == 10);
            }
            // Only the returns tab gets the extra switch-and-refresh check.
            if (t != 1) continue;
            // After a pull-up, switching to consumer returns must replace the list with the single
            // SR row. A pull-down then keeps it at one row and toasts success.
            load(lv, false);
            click(tab(sel, 1), R.id.customerreturn);
            waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("SR"));
            load(lv, true);
            assertEquals("下拉刷新成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, rows(lv).size());
        }
        click(sel, R.id.tab_select_in);
        click(tab(sel, 0), R.id.tv_right_text);
        // The stock-in record screen shows one page of 10 of the 24. Two pull-ups after the failed
        // one reach all 24 without repeats, and the total label follows.
        assertEquals(10, search(open(SearchActivity.class), TODAY, TODAY).size());
        failedPullUp(records, "读取业绩数据过程中出错，请检查后重试");
        load(records, false);
        load(records, false);
        assertEquals("总计：24条", text(recordScreen.findViewById(R.id.tv_search_count)));
        assertEquals(24, new HashSet<String>(rows(records)).size());
        click(sel, R.id.tab_select_newmember);
        click(tab(sel, 3), R.id.tv_right_text);
        // The member record screen likewise starts at 10 of 13, and one pull-up completes it.
        assertEquals(10, search(open(NewMemberSearchActivity.class), null, null).size());
        failedPullUp(records, "读取业绩数据过程中出错，请检查后重试");
        load(records, false);
        assertEquals(13, new HashSet<String>(rows(records)).size());
    }

    /** 业务查询 left while its lists still load: their failures come to a screen that is gone, without a crash. */
    @Test
    public void failuresAfterLeavingAreDropped() throws Exception {
        MainActivity home = home();
        clerksLoaded(home);
        ServerSocket stalled = stalled();
        click(home, R.id.yewuchaxun);
        // The query screen opens while the socket from stalled() holds its loads. The controller
        // and socket go to leaveThen; the test passes if nothing throws once those loads fail.
        leaveThen(screen(SelectMainActivity.class), stalled);
    }

    /** A pull-up that cannot reach the service ends with the screen's message; the rows and the page count stay. */
    private void failedPullUp(PullToRefreshListView lv, String message) {
        offline(true);
        // The pull-up runs with offline set. offline(false) comes only after the assertions, so
        // the next load goes out normally.
        load(lv, false);
        waitForToast(message);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Callers must have exactly one page of 10 loaded, and it must survive the failure.
        assertEquals(10, rows(lv).size());
        offline(false);
    }

    /** A document or member the service no longer knows (it restarted): the details show its Msg, the list row stays. */
    @Test
    public void detailsRefusedShowServerMsg() throws Exception {
        MainActivity home = home();
        post("StockOut3", MEMBER, "6901000000001");
        click(home, R.id.yewuchaxun);
        SelectMainActivity sel = open(SelectMainActivity.class);
        click(sel, R.id.tab_select_sales);
        // Opening the screen starts every tab's load, so the wait covers both the sales list and
        // the member list.
        waitFor(() -> rows(list(sel, 2)).size() == 1 && rows(list(sel, 3)).size() == 2);
        answered();
        // A new instance on the same port keeps the app's address valid but no longer knows the
        // documents. The detail requests get a refusing Msg, which the screens toast.
        int port = server.port();
        server.stop();
        server = appwebapi.AppWebApi.start(port);
        clickRow(list(sel, 2).getRefreshableView(), 1);
        SearchDetailActivity detail = open(SearchDetailActivity.class);
        waitForToast("登录已失效，请重新登录");
        // No code list arrived, so the count keeps 单据明细. The header still shows the quantity the
        // row carried.
        assertEquals("单据明细", text(detail.findViewById(R.id.tv_detail_count)));
        assertTrue(text(detail.findViewById(R.id.ll_detail_document)).contains("数量： 1个"));
        // Clearing the first toast means the next wait must see a toast from the member detail.
        ShadowToast.reset();
        click(sel, R.id.tab_select_newmember);
        clickRow(list(sel, 3).getRefreshableView(), 1);
        NewMemberSearchDetailActivity member = open(NewMemberSearchDetailActivity.class);
        waitForToast("登录已失效，请重新登录");
        // Name and mobile come from the row. The channel would only come from the refused request,
        // so it is absent.
        assertTrue(text(member.findViewById(R.id.tv_member_detail)).startsWith("姓名：钱七\n手机号码：13900000009"));
        assertFalse(text(member.findViewById(R.id.tv_member_detail)).contains("渠道"));
    }

    /**
     * The list and screen of the latest search call; each later search overwrites them.
     */
    private PullToRefreshListView records;
    private Activity recordScreen;

    /**
     * Dates are set only when non-null. The record screen type follows the search screen type. The
     * 总计 label marks the end of loading and counts the rows shown: in the paging test it reads
     * 总计：10条 here and 总计：24条 after two more pages.
     */
    private List<String> search(Activity s, String start, String end) {
        if (start != null) pick(s, R.id.tv_search_start, start);
        if (end != null) pick(s, R.id.tv_search_end, end);
        click(s, R.id.btn_search);
        recordScreen = s instanceof SearchActivity ? open(SearchRecordActivity.class) : open(NewMemberRecordActivity.class);
        records = (PullToRefreshListView) recordScreen.findViewById(R.id.lv_nc_record_activity);
        TextView total = (TextView) recordScreen.findViewById(R.id.tv_search_count);
        waitFor(() -> total.getText().toString().startsWith("总计"));
        assertEquals("总计：" + rows(records).size() + "条", total.getText().toString());
        return rows(records);
    }

    /**
     * The ViewPager's MainViewAdapter.getItem(i) gives tab i's fragment, in the order in, returns,
     * sales, members. Its view is taken, so the fragment must already be created.
     */
    private static View tab(SelectMainActivity a, int i) {
        return ((Fragment) ((MainViewAdapter) ((ViewPager) a.findViewById(R.id.vp_select)).getAdapter()).getItem(i)).getView();
    }

    /**
     * Every tab's list has the id lv_ExGoods, so the lookup must be scoped to that fragment's
     * view.
     */
    private static PullToRefreshListView list(SelectMainActivity a, int i) {
        return (PullToRefreshListView) tab(a, i).findViewById(R.id.lv_ExGoods);
    }

    /**
     * Unwrapping the HeaderViewListAdapter leaves out header and footer views. Each row is
     * rendered fresh with getView(i, null, parent), so rows scrolled off screen are read too.
     */
    private static List<String> rows(PullToRefreshListView p) {
        Adapter a = ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) r.add(text(a.getView(i, null, p.getRefreshableView())));
        return r;
    }

    /**
     * A TextView gives its text, newlines kept. A ViewGroup other than a ListView joins its
     * children's text with spaces, collapses runs of spaces and trims; any other view gives "".
     * For example, children 单号： and IN12 become 单号： IN12.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++)
            b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        return b.toString().trim().replaceAll(" +", " ");
    }

    /** Scrolls the list to its top or end, pulls, and waits for the load the pull must start to end. */
    private static void load(PullToRefreshListView p, boolean down) {
        ListView l = p.getRefreshableView();
        // A pull-up selects the position two before the ListView's count, bringing the end into
        // view; a pull-down selects 0. idle lets the scroll settle before the pull.
        l.setSelection(down ? 0 : l.getCount() - 2);
        idle();
        pull(p, down);
        // Checking that the pull started a refresh keeps the wait below from passing at once when
        // no load began.
        assertTrue(p.isRefreshing());
        waitFor(() -> !p.isRefreshing());
    }

    /** Posts a document of the codes for S001 (with the extra members) straight to the stand-in, which must take it. */
    private static void post(String name, String extra, String... codes) throws Exception {
        // For example, post("ReturnGoods", "", "6901000000001") sends
        // {"StoreId":"S001","Data":[{"GoodsCode":"6901000000001"}]}. extra must be empty or begin
        // with a comma.
        StringBuilder b = new StringBuilder("{\"StoreId\":\"S001\"" + extra + ",\"Data\":[");
        for (int i = 0; i < codes.length; i++) b.append(i > 0 ? "," : "").append("{\"GoodsCode\":\"").append(codes[i]).append("\"}");
        String r = post(name, new JSONObject(b.append("]}").toString())).toString();
        // Only an answer beginning with State 1 counts as taken; anything else fails the test with
        // the answer as its message.
        assertTrue(r, r.startsWith("{\"State\":1"));
    }
}
