/*
 * Holds one shared object with the running session's state: the store, the clerk, the session id,
 * five code lists with matching error lists, and the colour and description strings for each
 * operation's legend. Nothing here is synchronized or persisted, so every screen reads and writes
 * the same fields, and the values last only as long as the process. The getters hand out the live
 * lists, so adding to a returned list changes the shared state directly, while a setter swaps in
 * the caller's own list.
 */
package com.example.panpass.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state: the chosen store, the clerk, the session, the scanned code lists 1..5, their
 * error lists and the colour legends the server sends back.
 */
public class GVariables {

    /**
     * The instance is created eagerly when the class loads, so getInstance and get_instance always
     * return this same object.
     */
    private static final GVariables instance = new GVariables();

    /** Root of the AppWebApi service; every URL is server() + "/AppWebApi.svc/webapi/ST/NAME.do". */
    public static String server() {
        // The system property panpass.server overrides the root; without it, the built-in default
        // is used. Because callers append paths that start with "/", the value should have no
        // trailing slash.
        return System.getProperty("panpass.server", "http://203.0.113.10:8080");
    }

    public static GVariables getInstance() {
        return instance;
    }

    /**
     * Returns the same object as getInstance. Both names are in use; the db models call this one.
     */
    public static GVariables get_instance() {
        return instance;
    }

    /**
     * mStoreId has no accessor and is read and written as a public field. AgencyId can be reached
     * both directly and through getAgencyId and setAgencyId.
     */
    public String mStoreId = "";// 门店id
    public String AgencyId = "";// 门店名称

    /**
     * All strings start as "" rather than null, so reading them before any setter runs gives empty
     * text.
     */
    private String userSN = "";
    private String customerMobile = "";
    private String sessionId = "";
    private String createtime1 = "";
    private int box;
    private int pic;

    /**
     * Every code and error list starts empty, and one can only become null if a setter is handed
     * null.
     */
    private List<String> codelist1 = new ArrayList<String>();
    private List<String> codelist2 = new ArrayList<String>();
    private List<String> codelist3 = new ArrayList<String>();
    private List<String> codelist4 = new ArrayList<String>();
    private List<String> codelist5 = new ArrayList<String>();
    private List<String> errorlist1 = new ArrayList<String>();
    private List<String> errorlist2 = new ArrayList<String>();
    private List<String> errorlist3 = new ArrayList<String>();
    private List<String> errorlist4 = new ArrayList<String>();
    private List<String> errorlist5 = new ArrayList<String>();

    /**
     * Each legend pairs colourN with descN of the same number. All of them default to "", and each
     * pair is set and read independently of the others.
     */
    private String color0 = "", color1 = "", color2 = "", color3 = "";
    private String desc0 = "", desc1 = "", desc2 = "", desc3 = "";
    private String color6 = "", color7 = "", desc6 = "", desc7 = "";
    private String color8 = "", color9 = "", color10 = "";
    private String desc8 = "", desc9 = "", desc10 = "";
    private String color11 = "", color12 = "", desc11 = "", desc12 = "";
    private String salecolor1 = "", saledesc1 = "";

    public String getAgencyId() { return AgencyId; }
    public void setAgencyId(String agencyId) { AgencyId = agencyId; }
    public String getUserSN() { return userSN; }
    public void setUserSN(String userSN) { this.userSN = userSN; }
    public String getCustomerMobile() { return customerMobile; }
    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setCreatetime1(String createtime1) { this.createtime1 = createtime1; }
    public void setBox(int box) { this.box = box; }
    public void setPic(int pic) { this.pic = pic; }

    public List<String> getCodelist1() { return codelist1; }
    /**
     * The setter replaces the reference, so a list obtained from getCodelist1 earlier no longer
     * reflects the shared state.
     */
    public void setCodelist1(List<String> list) { codelist1 = list; }
    public List<String> getCodelist2() { return codelist2; }
    public void setCodelist2(List<String> list) { codelist2 = list; }
    public List<String> getCodelist3() { return codelist3; }
    public void setCodelist3(List<String> list) { codelist3 = list; }
    public List<String> getCodelist4() { return codelist4; }
    public void setCodelist4(List<String> list) { codelist4 = list; }
    public List<String> getCodelist5() { return codelist5; }
    public void setCodelist5(List<String> list) { codelist5 = list; }

    /**
     * The error lists follow the same rules as the code lists: getters return the live list, and
     * setters replace it.
     */
    public List<String> getErrorlist1() { return errorlist1; }
    public void setErrorlist1(List<String> list) { errorlist1 = list; }
    public List<String> getErrorlist2() { return errorlist2; }
    public void setErrorlist2(List<String> list) { errorlist2 = list; }
    public List<String> getErrorlist3() { return errorlist3; }
    public void setErrorlist3(List<String> list) { errorlist3 = list; }
    public List<String> getErrorlist4() { return errorlist4; }
    public void setErrorlist4(List<String> list) { errorlist4 = list; }
    public List<String> getErrorlist5() { return errorlist5; }
    public void setErrorlist5(List<String> list) { errorlist5 = list; }

    // 门店进货的颜色图例
    public String getColor0() { return color0; }
    public void setColor0(String s) { color0 = s; }
    public String getColor1() { return color1; }
    public void setColor1(String s) { color1 = s; }
    public String getColor2() { return color2; }
    public void setColor2(String s) { color2 = s; }
    public String getColor3() { return color3; }
    public void setColor3(String s) { color3 = s; }
    public String getDesc0() { return desc0; }
    public void setDesc0(String s) { desc0 = s; }
    public String getDesc1() { return desc1; }
    public void setDesc1(String s) { desc1 = s; }
    public String getDesc2() { return desc2; }
    public void setDesc2(String s) { desc2 = s; }
    public String getDesc3() { return desc3; }
    public void setDesc3(String s) { desc3 = s; }

    // 门店退货
    public String getColor6() { return color6; }
    public void setColor6(String s) { color6 = s; }
    public String getColor7() { return color7; }
    public void setColor7(String s) { color7 = s; }
    public String getDesc6() { return desc6; }
    public void setDesc6(String s) { desc6 = s; }
    public String getDesc7() { return desc7; }
    public void setDesc7(String s) { desc7 = s; }

    // 门店盘点
    public String getColor8() { return color8; }
    public void setColor8(String s) { color8 = s; }
    public String getColor9() { return color9; }
    public void setColor9(String s) { color9 = s; }
    public String getColor10() { return color10; }
    public void setColor10(String s) { color10 = s; }
    public String getDesc8() { return desc8; }
    public void setDesc8(String s) { desc8 = s; }
    public String getDesc9() { return desc9; }
    public void setDesc9(String s) { desc9 = s; }
    public String getDesc10() { return desc10; }
    public void setDesc10(String s) { desc10 = s; }

    // 消费者退货
    public String getColor11() { return color11; }
    public void setColor11(String s) { color11 = s; }
    public String getColor12() { return color12; }
    public void setColor12(String s) { color12 = s; }
    public String getDesc11() { return desc11; }
    public void setDesc11(String s) { desc11 = s; }
    public String getDesc12() { return desc12; }
    public void setDesc12(String s) { desc12 = s; }

    // 门店销售
    public String getSalecolor1() { return salecolor1; }
    public void setSalecolor1(String s) { salecolor1 = s; }
    public String getSaledesc1() { return saledesc1; }
    public void setSaledesc1(String s) { saledesc1 = s; }
}
