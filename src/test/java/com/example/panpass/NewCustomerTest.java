/*
 * Covers opening a new customer from the sale screen. The sale screen checks the mobile and a
 * requested code; the new-customer screen then loads its member sources, takes scanned codes and
 * form fields, and submits the member together with a sale. Tests build on saleScreen and
 * newCustomer and check results in toasts, in the upload-success screen and by querying the test
 * server for the stored member. The last tests stop the server to show the form cannot be
 * submitted without it.
 */
package com.example.panpass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import com.example.panpass.feiheapp.R;
import com.example.panpass.fragmain.NewCuActivity;
import com.example.panpass.fragmain.SaleActivity;
import com.example.panpass.fragmain.UpLoadSucActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SaleActivity mobile and code (VerifyMobileByNewMember) -> NewCuActivity -> StockOut3. */
public class NewCustomerTest extends AppTestCase {

    /**
     * Opens the sale screen from the home screen's sale entry.
     */
    private static SaleActivity saleScreen() {
        click(home(), R.id.mendianxiaoshou);
        return open(SaleActivity.class);
    }

    /**
     * Walks the sale screen's steps in order: request a code, type it, then tap new customer,
     * because that button refuses until a code was fetched for this mobile. The returned screen
     * has already filled its source spinner, and the controller lets callers drive scanSale.
     */
    private static ActivityController<NewCuActivity> newCustomer(SaleActivity sale, String mobile) throws Exception {
        type(sale, R.id.tv_acsale_phoneNum, mobile);
        click(sale, R.id.tv_btn_sale_getcaptcha);
        type(sale, R.id.et_sale_captcha, captcha(sale));
        click(sale, R.id.newC_img_btn);
        ActivityController<NewCuActivity> c = screen(NewCuActivity.class);
        waitFor(() -> ((Spinner) c.get().findViewById(R.id.sp_qudao)).getAdapter() != null);
        return c;
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Idling after setting the selection lets the spinner's selection callbacks run before the
        // next step.
        idle();
    }

    @Test
    public void newCustomerIsRegisteredWithTheSale() throws Exception {
        ActivityController<NewCuActivity> c = newCustomer(saleScreen(), "13911112222");
        NewCuActivity a = c.get();
        assertEquals("13911112222", text(a, R.id.et_consumer_phone));
        assertEquals("门店推荐", ((Spinner) a.findViewById(R.id.sp_qudao)).getAdapter().getItem(0));
        assertEquals(3, ((Spinner) a.findViewById(R.id.sp_qudao)).getAdapter().getCount());
        assertEquals("和平路店", text(a, R.id.store_name));
        // One box code and one unit code give a box field of 1, and the upload screen later shows
        // one box and one unit.
        scanSale(c, "690100000000000001", "6901000000001");
        assertEquals("1", text(a, R.id.goodsbox));
        type(a, R.id.et_consumer_name, "钱七");
        type(a, R.id.et_consumer_add, "北京路1号");
        type(a, R.id.et_babyname, "小七");
        type(a, R.id.et_baby_number, "A123456789");
        // Spinner positions are not stored as they are: relationship position 12 is saved as
        // FamilyRole 9, and source position 1 as MemberSource 2, as the server query below shows.
        select(a, R.id.sp_relationship, 12);
        select(a, R.id.sp_qudao, 1);
        assertEquals(date(0, -30), pick(a, R.id.tv_baby_birth, 0, -30));
        click(a, R.id.tv_nc_add_submit);
        UpLoadSucActivity suc = open(UpLoadSucActivity.class);
        assertEquals("顾客：钱七  13911112222", text(suc, R.id.tv_upload_suc_person));
        assertEquals("1箱1个", text(suc, R.id.tv_upload_suc_count));
        // The order number is SO followed by digits.
        assertTrue(text(suc, R.id.tv_upload_suc_stockid).matches("单号：SO\\d+"));

        // Reads the member back from the test server by store, page and mobile, then reads the
        // detail by the returned id, to check that every field was sent.
        JSONArray list = post("GetNewMemberList", new JSONObject().put("StoreId", "S001").put("PageIndex", "1")
                .put("Mobile", "13911112222")).getJSONArray("Data");
        assertEquals(1, list.length());
        assertEquals("钱七", list.getJSONObject(0).getString("MemberName"));
        JSONObject m = post("GetNewMemberDetail", new JSONObject().put("MemberId", list.getJSONObject(0).getString("MemberId")));
        assertEquals("9", m.getString("FamilyRole"));
        assertEquals("2", m.getString("MemberSource"));
        assertEquals(date(0, -30), m.getString("BBirthDay"));
        assertEquals("A123456789", m.getString("BirthCertificateCode"));
    }

    @Test
    public void saleScreenChecksTheMobileAndTheCode() throws Exception {
        SaleActivity sale = saleScreen();
        // Tapping new customer before any code was requested is refused. It is refused again after
        // typing a correct mobile, or a made-up code, with no request made.
        assertEquals("请先获取验证码", toast(sale, R.id.newC_img_btn));
        type(sale, R.id.tv_acsale_phoneNum, "1391111222");
        assertEquals("请输入正确的手机号", toast(sale, R.id.tv_btn_sale_getcaptcha));
        type(sale, R.id.tv_acsale_phoneNum, "13911112222");
        assertEquals("请先获取验证码", toast(sale, R.id.newC_img_btn));
        type(sale, R.id.et_sale_captcha, "aaaa");
        assertEquals("请先获取验证码", toast(sale, R.id.newC_img_btn));
        // A mobile that already belongs to a member is refused when the code is requested.
        type(sale, R.id.tv_acsale_phoneNum, "13900000001");
        click(sale, R.id.tv_btn_sale_getcaptcha);
        assertEquals("该手机号已是会员，不能开新客", answer());
        type(sale, R.id.tv_acsale_phoneNum, "13911112222");
        click(sale, R.id.tv_btn_sale_getcaptcha);
        String code = captcha(sale);
        // First no code is typed, then a code that is always wrong: if the real code happens to be
        // 000000 the test types 111111, otherwise it types 000000.
        assertEquals("验证码输入错误", toast(sale, R.id.newC_img_btn));
        type(sale, R.id.et_sale_captcha, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码输入错误", toast(sale, R.id.newC_img_btn));
        // None of the refused taps started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(sale, R.id.et_sale_captcha, code);
        click(sale, R.id.newC_img_btn);
        assertEquals("13911112222", started(NewCuActivity.class).getStringExtra("MobileNum"));
        // after the countdown, a failed request for another mobile leaves no code that passes
        endCountdown();
        assertTrue(sale.findViewById(R.id.tv_btn_sale_getcaptcha).isClickable());
        type(sale, R.id.tv_acsale_phoneNum, "13911113333");
        offline(true);
        click(sale, R.id.tv_btn_sale_getcaptcha);
        assertEquals("服务器异常", answer());
        assertEquals("请先获取验证码", toast(sale, R.id.newC_img_btn));
    }

    @Test
    public void bornBabyFormRulesThenCodeNotInStock() throws Exception {
        ActivityController<NewCuActivity> c = newCustomer(saleScreen(), "13911112222");
        NewCuActivity a = c.get();
        int submit = R.id.tv_nc_add_submit;
        // The checks run in a fixed order, and each step clears one error so the next toast names
        // the next field. The order is: a 46-character second contact, an empty or 16-character
        // name, a ten-digit mobile, no relationship, an email without a domain, a 17-digit ID
        // number, the baby name, the address, then the birth certificate.
        type(a, R.id.et_consumer_phone2, "1234567890123456789012345678901234567890123456");
        assertEquals("您输入的第二联系方式号码有误，请重新输入", toast(a, submit));
        type(a, R.id.et_consumer_phone2, "");
        assertEquals("消费者姓名不能为空", toast(a, submit));
        type(a, R.id.et_consumer_name, "一二三四五六七八九十一二三四五六");
        assertEquals("您输入的姓名文字过长，请检验是否输入正确", toast(a, submit));
        type(a, R.id.et_consumer_name, "钱七");
        type(a, R.id.et_consumer_phone, "1391111222");
        assertEquals("您输入的手机号位数有误，请重新输入", toast(a, submit));
        type(a, R.id.et_consumer_phone, "13911112222");
        assertEquals("请选择与宝宝关系", toast(a, submit));
        select(a, R.id.sp_relationship, 1);
        type(a, R.id.et_consumer_email, "qian@");
        assertEquals("请输入合法的Email地址", toast(a, submit));
        type(a, R.id.et_consumer_email, "qian@example.com");
        type(a, R.id.et_mama_id, "11010119900101123");
        assertEquals("请输入正确的身份证号", toast(a, submit));
        type(a, R.id.et_mama_id, "110101199001011234");
        assertEquals("请输入宝宝姓名", toast(a, submit));
        type(a, R.id.et_babyname, "小七");
        assertEquals("请输入家庭住址", toast(a, submit));
        type(a, R.id.et_consumer_add, "北京路1号");
        assertEquals("请输入正确的10位宝宝出生证明编号", toast(a, submit));
        // Before the participation box is tapped, an empty certificate number is refused. After
        // the tap it passes, but five characters are still refused.
        click(a, R.id.participat_act);
        type(a, R.id.et_baby_number, "A1234");
        assertEquals("请输入正确的10位宝宝出生证明编号", toast(a, submit));
        type(a, R.id.et_baby_number, "");
        assertEquals("请选择宝宝生日或预产期", toast(a, submit));
        // A birthday one day ahead is refused and the label keeps its placeholder. Thirty days
        // back is accepted, which leaves only the missing codes.
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_birth, 0, 1));
        assertEquals("生日必须比现在早", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.tv_baby_birth, 0, -30);
        assertEquals("您尚未添加任何箱码或追溯码", toast(a, submit));

        // The second code is not in this store's stock. The upload is refused with a count of bad
        // codes, the error panel opens and that code's row turns red, while submit stays usable.
        scanSale(c, "6901000000001", "6903000000001");
        pick(a, R.id.tv_baby_birth, 0, -30);
        assertEquals("单据有误，未提交 有1个异常条码", refused(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_layout_sale).getVisibility());
        assertEquals("不在本店库存", text(a, R.id.error_sale_text1));
        assertEquals(Color.parseColor("#FF0000"), colour(a, R.id.salescode_listView, 1));
        assertTrue(a.findViewById(submit).isClickable());
    }

    @Test
    public void dueDateFormRulesAndAMemberRefused() throws Exception {
        ActivityController<NewCuActivity> c = newCustomer(saleScreen(), "13911112222");
        NewCuActivity a = c.get();
        int submit = R.id.tv_nc_add_submit;
        scanSale(c, "6902000000001");
        // Choosing a due date hides the baby-name row. In this mode the address is checked before
        // the ID number, the reverse of the born-baby order.
        click(a, R.id.rb_baby_edd);
        assertEquals(View.GONE, a.findViewById(R.id.tr_baby_name).getVisibility());
        type(a, R.id.et_consumer_name, "钱七");
        select(a, R.id.sp_relationship, 2);
        type(a, R.id.et_mama_id, "11010119900101123");
        assertEquals("请输入家庭住址", toast(a, submit));
        type(a, R.id.et_consumer_add, "北京路1号");
        assertEquals("请输入正确的身份证号", toast(a, submit));
        type(a, R.id.et_mama_id, "");
        assertEquals("请选择宝宝生日或预产期", toast(a, submit));
        // A due date must be later than today and at most ten months ahead. (0, -1) and (10, 2)
        // leave the placeholder, while (2, 0) is shown.
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_edd, 0, -1));
        assertEquals("预产期必须比现在晚", ShadowToast.getTextOfLatestToast());
        assertEquals("点我选择日期", pick(a, R.id.tv_baby_edd, 10, 2));
        assertEquals("预产期距离当前不能超过十个月", ShadowToast.getTextOfLatestToast());
        assertEquals(date(2, 0), pick(a, R.id.tv_baby_edd, 2, 0));
        // A mobile that already belongs to a member is refused by the server on submit, and submit
        // stays usable.
        type(a, R.id.et_consumer_phone, "13900000001");
        assertEquals("该手机号已是会员", refused(a));
        assertTrue(a.findViewById(submit).isClickable());
        scanSale(c, "6902000000001"); // back from the scanner, the form keeps what was entered
        assertEquals(date(2, 0), text(a, R.id.tv_baby_edd));
        assertEquals("13900000001", text(a, R.id.et_consumer_phone));

        server.stop(); // the upload fails: its dialog goes, submit works again, the clerk is told
        click(a, submit);
        // The dialog is captured right after the tap, so it can be checked once the failure toast
        // has appeared.
        Dialog up = ShadowDialog.getLatestDialog();
        waitForToast("未联网状态下无法新开客");
        assertFalse(up.isShowing());
        assertTrue(a.findViewById(submit).isClickable());
    }

    @Test
    public void noUploadWithoutTheMemberSources() throws Exception {
        SaleActivity sale = saleScreen();
        type(sale, R.id.tv_acsale_phoneNum, "13911112222");
        click(sale, R.id.tv_btn_sale_getcaptcha);
        type(sale, R.id.et_sale_captcha, captcha(sale));
        // Stopping the server before tapping new customer leaves the new screen unable to load its
        // sources, and it says so. A fully filled form is then still refused with the same text.
        server.stop();
        click(sale, R.id.newC_img_btn);
        ActivityController<NewCuActivity> c = screen(NewCuActivity.class);
        NewCuActivity a = c.get();
        assertEquals("未联网状态下无法新开客", answer());
        scanSale(c, "6902000000001");
        click(a, R.id.rb_baby_edd);
        type(a, R.id.et_consumer_name, "钱七");
        type(a, R.id.et_consumer_add, "北京路1号");
        pick(a, R.id.tv_baby_edd, 2, 0);
        assertEquals("未联网状态下无法新开客", toast(a, R.id.tv_nc_add_submit));
        // After the refusal no dialog is left showing, and submit stays usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.tv_nc_add_submit).isClickable());
    }
}
