// Stand-in for the app's HTTP JSON service "AppWebApi" (POST /AppWebApi.svc/webapi/ST/NAME.do), which cannot be had.
// A small JDK com.sun.net.httpserver program on 127.0.0.1, computing every answer from the request and its own
// in-memory state (seeded below); each endpoint takes and answers the fields the app sends and reads. It also stands
// in for the SMS gateway: each verification code it would text is printed on its console with the mobile.
package appwebapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;

/**
 * Seed (tests may use these constants):
 * <ul>
 * <li>stores {@link #STORES}: "S001" 和平路店, "S002" 解放路店;</li>
 * <li>goods {@link #GOODS}: a code belongs to the good whose prefix it starts with; an 18-character code is a box of
 * the good's units, any other length one unit ("6901..." 金装奶粉1段, box of 6; "6902..." 金装奶粉2段, box of 6;
 * "6903..." 营养米粉, box of 12);</li>
 * <li>accounts {@link #ACCOUNTS}: "clerk1"/"password1" (张三, 13800000001, active, both stores), "clerk2"/"password2"
 * (李四, 13800000002, active, S001), "clerk3" (王五, 13800000003, not yet activated, S001). Login by name or mobile;</li>
 * <li>stock {@link #STOCK}, members {@link #MEMBERS}, member sources {@link #SOURCES}.</li>
 * </ul>
 * Codes not seeded are free to be booked in with StockAdd (e.g. "690100000000000009", "6902000000009").
 */
public class AppWebApi {

    public static final String[][] STORES = {{"S001", "和平路店"}, {"S002", "解放路店"}};
    /** GoodsId, GoodsName, code prefix, units in a box. */
    public static final String[][] GOODS = {
            {"G01", "金装奶粉1段", "6901", "6"}, {"G02", "金装奶粉2段", "6902", "6"}, {"G03", "营养米粉", "6903", "12"}};
    /** SourceId, SourceName. */
    public static final String[][] SOURCES = {{"1", "门店推荐"}, {"2", "朋友介绍"}, {"3", "网络广告"}};
    /** Login name, password ("" until activated), name, mobile, "1" active / "0" not activated, store ids. */
    public static final String[][] ACCOUNTS = {
            {"clerk1", "password1", "张三", "13800000001", "1", "S001,S002"},
            {"clerk2", "password2", "李四", "13800000002", "1", "S001"},
            {"clerk3", "", "王五", "13800000003", "0", "S001"}};
    /** Initial stock: store id, code. */
    public static final String[][] STOCK = {
            {"S001", "690100000000000001"}, {"S001", "6901000000001"}, {"S001", "6901000000002"},
            {"S001", "6902000000001"}, {"S002", "690300000000000001"}, {"S002", "6903000000001"}};
    /** Existing members: store id, mobile, name, first buy time. */
    public static final String[][] MEMBERS = {{"S001", "13900000001", "赵六", "2024-01-05 10:00:00"}};
    public static final int PAGE_SIZE = 10;
    /** Legend colours: [0] the operation's own error, [1] unknown code, [2] repeated code, [3] other. */
    static final String[] COLORS = {"FF0000", "FF9900", "0000FF", "808080"};

    static final class Account {
        String login, pwd, name, mobile;
        boolean active;
        List<String> stores;
    }

    static final class Doc {
        String kind, id, date, store, clerk, creator, ts;
        int units;
        boolean member;
        List<String> codes;
    }

    private HttpServer server;
    private int version = 1;
    private int seq;
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, Set<String>> stock = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> sold = new HashMap<String, Set<String>>();
    private final List<Doc> docs = new ArrayList<Doc>();
    private final List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
    private final Map<String, Object[]> checks = new HashMap<String, Object[]>(); // id -> {store, counted codes}
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        AppWebApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppWebApi stand-in on http://127.0.0.1:" + api.port());
    }

    public static AppWebApi start(int port) throws IOException {
        final AppWebApi api = new AppWebApi();
        api.seed();
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.createContext("/AppWebApi.svc/webapi/ST/", ex -> api.handle(ex));
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The Version CheckVersion serves (default 1). */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    private void seed() {
        for (String[] a : ACCOUNTS) {
            Account x = new Account();
            x.login = a[0]; x.pwd = a[1]; x.name = a[2]; x.mobile = a[3]; x.active = a[4].equals("1");
            x.stores = Arrays.asList(a[5].split(","));
            accounts.add(x);
        }
        for (String[] s : STORES) {
            stock.put(s[0], new LinkedHashSet<String>());
            sold.put(s[0], new LinkedHashSet<String>());
        }
        for (String[] s : STOCK) stock.get(s[0]).add(s[1]);
        for (String[] m : MEMBERS) {
            members.add(m("MemberId", "M" + (++seq), "StoreId", m[0], "MobilePhone", m[1], "ConsumerName", m[2],
                    "FristBuyTime", m[3], "ProductName", GOODS[0][1], "IsEffective", true));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        Map<String, Object> res;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            Map<String, Object> outer = body.isEmpty() ? new LinkedHashMap<String, Object>() : map(parse(body));
            Object inner = outer.get("parameters");
            Map<String, Object> p = inner instanceof String ? map(parse((String) inner))
                    : inner instanceof Map ? map(inner) : outer;
            synchronized (this) {
                res = dispatch(name, p);
            }
        } catch (Exception e) {
            res = fail("请求无法处理：" + e.getMessage(), 0);
        }
        byte[] out = write(res).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> dispatch(String name, Map<String, Object> p) {
        switch (name) {
            case "ShopLogin": return shopLogin(p);
            case "SetPwdAndActive": return setPwd(p, true);
            case "SetNewPwd": return setPwd(p, false);
            case "CheckVersion": return m("State", 1, "Msg", "", "Version", String.valueOf(version),
                    "DownloadPath", "http://127.0.0.1:" + port() + "/download/app.apk");
            case "ChangePwd": return changePwd(p);
            case "SendVerifyCode": return sendVerifyCode(p);
            case "VerifyMobileByNewMember": return verifyMobile(p);
            case "GetMemberSource": return memberSource(p);
            case "CheckNewMember": return checkNewMember(p);
            case "StockAdd": return move(p, "IN", false);
            case "StockAddForSaleReturn": return move(p, "SR", false);
            case "ReturnGoods": return move(p, "RG", false);
            case "StockOut2": return move(p, "SO", false);
            case "StockOut3": return move(p, "SO", true);
            case "CheckStockOrder": return checkStock(p);
            case "ConfirmCheckStock": return confirmCheck(p);
            case "StockList": return stockList(p);
            case "StockAddList": return docList(p, "2".equals(str(p, "AddStockClass")) ? "SR" : "IN");
            case "ReturnGoodsList": return docList(p, "RG");
            case "SaleList": return docList(p, "SO");
            case "StockDetail": return stockDetail(p);
            case "GetNewMemberList": return memberList(p);
            case "GetNewMemberDetail": return memberDetail(p);
            case "EmpList": return empList(p);
            default: return fail("未知接口：" + name, 0);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account account(String nameOrMobile) {
        for (Account a : accounts) if (a.login.equals(nameOrMobile) || a.mobile.equals(nameOrMobile)) return a;
        return null;
    }

    private Map<String, Object> shopLogin(Map<String, Object> p) {
        Account a = account(str(p, "LoginName"));
        if (a == null) return m("State", 2, "Msg", "账号不存在");
        if (!a.active) return m("State", 4, "Msg", "账号未激活，请先激活账号");
        if (!a.pwd.equals(str(p, "Password"))) return m("State", 3, "Msg", "密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a);
        List<Object> stores = new ArrayList<Object>();
        for (String s : a.stores) stores.add(m("StoreId", s, "StoreName", storeName(s)));
        return m("State", 1, "Msg", "登录成功", "SessionId", sid, "UserName", a.name, "Mobile", a.mobile, "Data", stores);
    }

    private Map<String, Object> setPwd(Map<String, Object> p, boolean activate) {
        Account a = account(str(p, "UserName"));
        String pwd = str(p, "NewPwd");
        if (a == null) return m("State", 0, "Msg", "账号不存在");
        if (activate && a.active) return m("State", 0, "Msg", "账号已激活，请直接登录");
        if (!activate && !a.active) return m("State", 0, "Msg", "账号未激活，请先激活账号");
        if (pwd.isEmpty()) return m("State", 0, "Msg", "密码不能为空");
        a.pwd = pwd;
        a.active = true;
        return m("State", 1, "Msg", activate ? "激活成功" : "密码已重置");
    }

    /** 1 changed, 2 old password wrong (ChangePassActivity), 0 no session. */
    private Map<String, Object> changePwd(Map<String, Object> p) {
        Account a = sessions.get(str(p, "SessionId"));
        if (a == null) return m("State", 0, "Msg", "登录已失效，请重新登录");
        if (!a.pwd.equals(str(p, "OldPwd"))) return m("State", 2, "Msg", "旧密码错误");
        if (str(p, "NewPwd").isEmpty()) return m("State", 0, "Msg", "新密码不能为空");
        a.pwd = str(p, "NewPwd");
        return m("State", 1, "Msg", "修改成功");
    }

    /** Type "1" activation (known account not yet active), "0" forgotten password (known active account). */
    private Map<String, Object> sendVerifyCode(Map<String, Object> p) {
        String mobile = str(p, "Mobile");
        Account a = account(mobile);
        if (a == null) return m("State", 0, "Msg", "该手机号未注册");
        if ("1".equals(str(p, "Type")) == a.active)
            return m("State", 0, "Msg", a.active ? "账号已激活，请直接登录" : "账号未激活，请先激活账号");
        return m("State", 1, "Msg", "验证码已发送", "Mobile", mobile, "VerifyCode", code(mobile));
    }

    /** A fresh six-digit code, sent by SMS: the SMS gateway's stand-in prints the message on the console. */
    private String code(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return code;
    }

    // ---------------------------------------------------------------- members

    private Map<String, Object> member(String mobile) {
        if (mobile.isEmpty()) return null;
        for (Map<String, Object> x : members) if (mobile.equals(x.get("MobilePhone"))) return x;
        return null;
    }

    private Map<String, Object> verifyMobile(Map<String, Object> p) {
        String mobile = str(p, "Mobile");
        if (sessions.get(str(p, "SessionId")) == null) return m("State", 0, "Msg", "登录已失效，请重新登录");
        if (member(mobile) != null) return m("State", 2, "Msg", "该手机号已是会员，不能开新客");
        return m("State", 1, "Msg", "验证码已发送", "Mobile", mobile, "VerifyCode", code(mobile));
    }

    private Map<String, Object> memberSource(Map<String, Object> p) {
        if (sessions.get(str(p, "SessionId")) == null) return fail("登录已失效，请重新登录", 0);
        List<Object> list = new ArrayList<Object>();
        for (String[] s : SOURCES) list.add(m("SourceId", s[0], "SourceName", s[1]));
        return m("State", 1, "Msg", "", "Data", list);
    }

    private Map<String, Object> checkNewMember(Map<String, Object> p) {
        if (sessions.get(str(p, "SessionId")) == null) return m("State", 0, "Msg", "登录已失效，请重新登录");
        return m("State", 1, "Msg", "", "IsNewMember", member(str(p, "Mobile")) == null);
    }

    private Map<String, Object> memberList(Map<String, Object> p) {
        String store = str(p, "StoreId"), deny = deny(p, store), mobile = str(p, "Mobile");
        if (deny != null) return fail(deny, 0);
        LocalDate from = day(str(p, "StartDate")), to = day(str(p, "EndDate"));
        List<Object> rows = new ArrayList<Object>();
        for (int i = members.size() - 1; i >= 0; i--) {
            Map<String, Object> x = members.get(i);
            if (!store.equals(x.get("StoreId")) || !within(str(x, "FristBuyTime"), from, to)
                    || !str(x, "MobilePhone").contains(mobile)) continue;
            rows.add(m("FristBuyTime", x.get("FristBuyTime"), "MemberId", x.get("MemberId"),
                    "MemberMobile", str(x, "MobilePhone"), "MemberName", str(x, "ConsumerName"),
                    "ProductName", x.get("ProductName"), "IsEffective", x.get("IsEffective")));
        }
        return m("State", 1, "Msg", "", "Data", page(rows, p));
    }

    private Map<String, Object> memberDetail(Map<String, Object> p) {
        Account a = sessions.get(str(p, "SessionId"));
        if (a == null) return m("State", 0, "Msg", "登录已失效，请重新登录");
        for (Map<String, Object> x : members) {
            if (x.get("MemberId").equals(str(p, "MemberId")) && a.stores.contains(x.get("StoreId"))) {
                Map<String, Object> r = m("State", 1, "Msg", "");
                r.putAll(x);
                return r;
            }
        }
        return m("State", 0, "Msg", "会员不存在");
    }

    // ---------------------------------------------------------------- codes and stock movements

    private static String[] good(String code) {
        for (String[] g : GOODS) if (code.startsWith(g[2])) return g;
        return null;
    }

    private static int units(String code) {
        return code.length() == 18 ? Integer.parseInt(good(code)[3]) : 1;
    }

    private static String storeName(String id) {
        for (String[] s : STORES) if (s[0].equals(id)) return s[1];
        return "";
    }

    private String storeOf(String code) {
        for (Map.Entry<String, Set<String>> e : stock.entrySet()) if (e.getValue().contains(code)) return e.getKey();
        return null;
    }

    /** The refusal text when the session or the store is not valid, else null. */
    private String deny(Map<String, Object> p, String store) {
        Account a = sessions.get(str(p, "SessionId"));
        if (a == null) return "登录已失效，请重新登录";
        if (!a.stores.contains(store)) return "无权操作该门店";
        return null;
    }

    private static List<String> codes(Map<String, Object> order) {
        List<String> codes = new ArrayList<String>();
        for (Map<String, Object> c : maps(order.get("Data"))) if (!str(c, "GoodsCode").isEmpty()) codes.add(str(c, "GoodsCode"));
        return codes;
    }

    private static List<Object> legend(String own) {
        String[] desc = {own, "未知条码", "重复条码", "其他异常"};
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < 4; i++) l.add(m("Value", COLORS[i], "Desc", desc[i]));
        return l;
    }

    private static final Map<String, String> OWN_ERROR = new HashMap<String, String>();
    static {
        OWN_ERROR.put("IN", "已在门店库存");
        OWN_ERROR.put("SR", "非本店售出");
        OWN_ERROR.put("RG", "不在本店库存");
        OWN_ERROR.put("SO", "不在本店库存");
        OWN_ERROR.put("CK", "不在本店库存");
    }

    private static Map<String, Object> item(int state, String msg, String errMsg, Doc d, String ts) {
        return m("State", state, "Msg", msg, "ErrorCodeMsg", errMsg, "HasErrorCode", !errMsg.isEmpty(),
                "StockId", d == null ? "" : d.id, "StockDate", d == null ? "" : d.date,
                "ProductCount", d == null ? 0 : d.units, "ClientTimestamp", ts);
    }

    /** A refused upload or list read: State 0, Msg, the legend, no bad codes, Data with one item (upload) or []. */
    private static Map<String, Object> fail(String msg, int items) {
        List<Object> data = new ArrayList<Object>();
        if (items > 0) data.add(item(0, msg, "", null, ""));
        return m("State", 0, "Msg", msg, "ColorList", legend("异常条码"), "ErrorList", new ArrayList<Object>(), "Data", data);
    }

    /**
     * StockAdd (IN: into stock, code in no store), StockAddForSaleReturn (SR: back into stock, code sold by this
     * store), ReturnGoods (RG) and StockOut2/3 (SO): out of this store's stock. Flat Data or List[].Data, one
     * document and one Data item per order; any bad code refuses the whole request.
     */
    private Map<String, Object> move(Map<String, Object> p, String kind, boolean newMember) {
        String store = str(p, "StoreId"), deny = deny(p, store);
        if (deny != null) return fail(deny, 1);
        Account a = sessions.get(str(p, "SessionId"));
        List<Map<String, Object>> orders = p.get("List") instanceof List ? maps(p.get("List")) : Collections.singletonList(p);
        if (orders.isEmpty()) return fail("没有可提交的单据", 1);
        if (newMember && member(str(orders.get(0), "MobilePhone")) != null) return fail("该手机号已是会员", 1);
        List<Object> errors = new ArrayList<Object>(), items = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        Doc[] done = new Doc[orders.size()];
        int bad = 0;
        for (int i = 0; i < orders.size(); i++) {
            String ts = str(orders.get(i), "ClientTimestamp");
            for (Doc d : docs) if (!ts.isEmpty() && d.store.equals(store) && d.kind.equals(kind) && ts.equals(d.ts)) done[i] = d;
            if (done[i] != null) {
                items.add(item(3, "该单已上传，单号" + done[i].id, "", done[i], ts));
                continue;
            }
            List<String> codes = codes(orders.get(i));
            int n = codes.isEmpty() ? 1 : 0;
            for (String c : codes) {
                int color = good(c) == null ? 1 : !seen.add(c) ? 2
                        : (kind.equals("IN") ? storeOf(c) == null : (kind.equals("SR") ? sold : stock).get(store).contains(c)) ? -1 : 0;
                if (color >= 0) {
                    errors.add(m("Barcode", c, "Color", COLORS[color]));
                    n++;
                }
            }
            bad += n;
            items.add(item(0, n > 0 ? "单据有误，未提交" : "其他单据有误，未提交",
                    codes.isEmpty() ? "没有条码" : n > 0 ? "有" + n + "个异常条码" : "", null, ts));
        }
        if (bad > 0) {
            return m("State", 0, "Msg", "有" + bad + "处异常，未提交", "ColorList", legend(OWN_ERROR.get(kind)),
                    "ErrorList", errors, "Data", items);
        }
        int units = 0;
        for (int i = 0; i < orders.size(); i++) {
            if (done[i] != null) continue;
            Map<String, Object> o = orders.get(i);
            Doc d = new Doc();
            d.kind = kind; d.store = store; d.clerk = a.login; d.creator = a.name; d.member = newMember;
            d.ts = str(o, "ClientTimestamp"); d.codes = codes(o); d.date = now(); d.id = kind + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
            Set<String> goods = new LinkedHashSet<String>();
            for (String c : d.codes) {
                d.units += units(c);
                goods.add(good(c)[1]);
                if (kind.equals("IN") || kind.equals("SR")) stock.get(store).add(c); else stock.get(store).remove(c);
                if (kind.equals("SR")) sold.get(store).remove(c);
                if (kind.equals("SO")) sold.get(store).add(c);
            }
            docs.add(d);
            units += d.units;
            if (newMember) {
                Map<String, Object> x = m("MemberId", "M" + (++seq), "StoreId", store, "FristBuyTime", d.date,
                        "ProductName", String.join("、", goods), "IsEffective", num(o, "IsJoin") == 1);
                for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().equals("Data")) x.put(e.getKey(), e.getValue());
                for (String[] s : SOURCES) if (s[0].equals(str(o, "MemberSource"))) x.put("SourceName", s[1]);
                members.add(x);
            }
            items.set(i, item(1, "提交成功，单号" + d.id + "，共" + d.units + "个", "", d, d.ts));
        }
        return m("State", 1, "Msg", "提交成功，共" + units + "个", "ColorList", legend(OWN_ERROR.get(kind)),
                "ErrorList", new ArrayList<Object>(), "Data", items);
    }

    /** Stock check: per counted good, booked units vs counted units; a CheckOrderId kept until confirmed. */
    private Map<String, Object> checkStock(Map<String, Object> p) {
        String store = str(p, "StoreId"), deny = deny(p, store);
        if (deny != null) return fail(deny, 1);
        List<Object> errors = new ArrayList<Object>();
        List<String> counted = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        for (String c : codes(p)) {
            int color = good(c) == null ? 1 : !seen.add(c) ? 2 : stock.get(store).contains(c) ? -1 : 0;
            if (color != 1 && color != 2) counted.add(c);
            if (color >= 0) errors.add(m("Barcode", c, "Color", COLORS[color]));
        }
        if (counted.isEmpty()) {
            Map<String, Object> r = fail("没有可盘点的条码", 1);
            r.put("ColorList", legend(OWN_ERROR.get("CK")));
            r.put("ErrorList", errors);
            return r;
        }
        String id = "CK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq), date = now();
        String errMsg = errors.isEmpty() ? "" : "有" + errors.size() + "个异常条码";
        List<Object> rows = new ArrayList<Object>();
        for (String[] g : GOODS) {
            int book = 0, count = 0;
            boolean scanned = false;
            for (String c : stock.get(store)) if (good(c) == g) book += units(c);
            for (String c : counted) if (good(c) == g) { count += units(c); scanned = true; }
            if (!scanned) continue;
            rows.add(m("GoodsId", g[0], "GoodsName", g[1], "StockQty", String.valueOf(book), "CheckedQty", String.valueOf(count),
                    "DiffCount", String.valueOf(count - book), "Msg", "盘点单" + id + "待确认", "StockId", id, "StockDate", date,
                    "ProductCount", count, "HasErrorCode", !errors.isEmpty(), "ErrorCodeMsg", errMsg));
        }
        checks.put(id, new Object[]{store, counted});
        return m("State", 1, "Msg", "盘点单" + id + "待确认", "CheckOrderId", id, "ColorList", legend(OWN_ERROR.get("CK")),
                "ErrorList", errors, "Data", rows);
    }

    /** The store's stock of the counted goods becomes the counted codes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> confirmCheck(Map<String, Object> p) {
        String store = str(p, "StoreId"), deny = deny(p, store);
        if (deny != null) return m("State", 0, "Msg", deny);
        Object[] c = checks.get(str(p, "CheckOrderId"));
        if (c == null || !c[0].equals(store)) return m("State", 0, "Msg", "盘点单不存在或已确认");
        final List<String> counted = (List<String>) c[1];
        final Set<String[]> goods = new HashSet<String[]>();
        for (String code : counted) goods.add(good(code));
        stock.get(store).removeIf(code -> goods.contains(good(code)));
        for (String code : counted) {
            for (String[] s : STORES) { stock.get(s[0]).remove(code); sold.get(s[0]).remove(code); }
            stock.get(store).add(code);
        }
        checks.remove(str(p, "CheckOrderId"));
        return m("State", 1, "Msg", "盘点已确认，库存已更新");
    }

    // ---------------------------------------------------------------- lists

    private Map<String, Object> stockList(Map<String, Object> p) {
        String store = str(p, "StoreId"), deny = deny(p, store), name = str(p, "SelectName");
        if (deny != null) return fail(deny, 0);
        List<Object> rows = new ArrayList<Object>();
        for (String[] g : GOODS) {
            if (!g[1].contains(name)) continue;
            int n = 0;
            for (String c : stock.get(store)) if (good(c) == g) n += units(c);
            rows.add(m("GoodsId", g[0], "GoodsName", g[1], "TotalNow", String.valueOf(n), "IsStockAlarm", n < Integer.parseInt(g[3])));
        }
        return m("State", 1, "Msg", "", "Data", page(rows, p));
    }

    private Map<String, Object> docList(Map<String, Object> p, String kind) {
        String store = str(p, "StoreId"), deny = deny(p, store);
        if (deny != null) return fail(deny, 0);
        LocalDate from = day(str(p, "StartDate")), to = day(str(p, "EndDate"));
        List<Object> rows = new ArrayList<Object>();
        for (int i = docs.size() - 1; i >= 0; i--) {
            Doc d = docs.get(i);
            if (d.kind.equals(kind) && d.store.equals(store) && within(d.date, from, to))
                rows.add(m("StockId", d.id, "StockDate", d.date, "Creator", d.creator, "ProductCount", d.units, "HasErrorCode", false));
        }
        return m("State", 1, "Msg", "", "Data", page(rows, p));
    }

    private Map<String, Object> stockDetail(Map<String, Object> p) {
        Account a = sessions.get(str(p, "SessionId"));
        if (a == null) return fail("登录已失效，请重新登录", 0);
        for (Doc d : docs) {
            if (!d.id.equals(str(p, "StockId")) || !a.stores.contains(d.store)) continue;
            List<Object> rows = new ArrayList<Object>();
            for (String c : d.codes) rows.add(m("GoodsCode", c, "GoodsName", good(c)[1]));
            return m("State", 1, "Msg", "", "Data", rows);
        }
        return fail("单据不存在", 0);
    }

    private Map<String, Object> empList(Map<String, Object> p) {
        String store = str(p, "StoreId"), deny = deny(p, store), name = str(p, "SelectName");
        if (deny != null) return fail(deny, 0);
        LocalDate first = LocalDate.now().withDayOfMonth(1), last = first.withDayOfMonth(first.lengthOfMonth());
        List<Object> rows = new ArrayList<Object>();
        for (Account a : accounts) {
            if (!a.stores.contains(store) || !a.name.contains(name)) continue;
            int sales = 0, returns = 0, ex = 0, total = 0;
            for (Doc d : docs) {
                if (!d.store.equals(store) || !d.clerk.equals(a.login)) continue;
                boolean month = within(d.date, first, last);
                if (d.kind.equals("SO")) total += d.units;
                if (month && d.kind.equals("SO")) sales += d.units;
                if (month && d.kind.equals("SO") && d.member) ex += d.units;
                if (month && d.kind.equals("SR")) returns += d.units;
            }
            rows.add(m("EmployeeId", a.login, "RealName", a.name, "MobilePhone", a.mobile, "MonthSalesVolume", sales,
                    "MonthReturnVolume", returns, "MonthExSalesVolume", ex, "TotalSalesVolume", total));
        }
        return m("State", 1, "Msg", "", "MonthStartDate", first.toString(), "MonthEndDate", last.toString(), "Data", page(rows, p));
    }

    private static List<Object> page(List<Object> rows, Map<String, Object> p) {
        int index = Math.max(1, (int) num(p, "PageIndex"));
        int from = Math.min(rows.size(), (index - 1) * PAGE_SIZE);
        return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    // ---------------------------------------------------------------- small helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** yyyy-MM-dd or yyyy-M-d, optionally followed by a time; null when empty or not a date. */
    private static LocalDate day(String s) {
        try {
            String[] x = s.trim().split("[ T]")[0].split("[-/]");
            return LocalDate.of(Integer.parseInt(x[0]), Integer.parseInt(x[1]), Integer.parseInt(x[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean within(String date, LocalDate from, LocalDate to) {
        LocalDate d = day(date);
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** A text value; absent, null and "null" read as "". */
    static String str(Map<String, Object> o, String k) {
        Object v = o.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).longValue();
        return v == null || "null".equals(String.valueOf(v)) ? "" : String.valueOf(v).trim();
    }

    static long num(Map<String, Object> o, String k) {
        try {
            return (long) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        if (o instanceof List) for (Object x : (List<?>) o) if (x instanceof Map) r.add(map(x));
        return r;
    }

    // ---------------------------------------------------------------- JSON (objects, arrays, strings, numbers, booleans, null)

    static Object parse(String s) {
        int[] pos = {0};
        Object v = value(s, pos);
        skip(s, pos);
        if (pos[0] != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + pos[0]);
        return v;
    }

    private static void skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    private static Object value(String s, int[] pos) {
        skip(s, pos);
        if (pos[0] >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == '}') { pos[0]++; return m; }
            while (true) {
                skip(s, pos);
                String k = string(s, pos);
                skip(s, pos);
                expect(s, pos, ':');
                m.put(k, value(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]++) == '}') return m;
                if (s.charAt(pos[0] - 1) != ',') throw new IllegalArgumentException("JSON: ',' expected at " + pos[0]);
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<Object>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == ']') { pos[0]++; return l; }
            while (true) {
                l.add(value(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]++) == ']') return l;
                if (s.charAt(pos[0] - 1) != ',') throw new IllegalArgumentException("JSON: ',' expected at " + pos[0]);
            }
        }
        if (c == '"') return string(s, pos);
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, pos[0])) {
                pos[0] += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
        String n = s.substring(start, pos[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private static void expect(String s, int[] pos, char c) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos[0]);
        pos[0]++;
    }

    private static String string(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                default: b.append(e); // " \ /
            }
        }
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object x : (List<?>) v) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(x, b);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(v); // numbers, booleans, null
        }
    }
}
