/*
 * Sale-type chooser: the user enters an 11-digit mobile, requests a verification code from the
 * server, and must type it back before the new-customer screen opens, while the store-sale tile
 * opens the sales list with no check. getCaptcha starts two threads: one posts the number and
 * stores the returned Mobile and VerifyCode in fields that onClick reads later, the other counts
 * the resend button down once a second. Neither touches views directly; both post MyHandler
 * messages: -9 redraws the countdown, -8 re-enables the button, 2 shows the server message in a
 * dialog and resets the button.
 */
package com.example.panpass.fragmain;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.feiheapp.MainActivity;
import com.example.panpass.feiheapp.R;
import com.example.panpass.feiheapp.SetPwdActivity;
import com.example.panpass.util.ToastUtil;
import com.example.panpass.util.WcfNetUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleActivity extends BaseActivity {

    private ImageView customerre;
    private ImageView storere;
    private EditText tv_acsale_phoneNum;//手机号
    private TextView tv_btn_sale_getcaptcha;
    private TextView tv_sale_captcha_tips;//验证码提示
    private EditText et_sale_captcha;//验证码
    /**
     * "aaaa" marks that no code has been received yet; the new-customer branch of onClick refuses
     * to proceed while it holds this value.
     */
    private String captcha = "aaaa";
    /**
     * Overwritten with the server's Mobile value on every response and only read by handler case
     * 0.
     */
    private String mobile = "123456789123";

    /**
     * Seconds left before a new code can be requested. The countdown thread decrements it, and the
     * handler zeroes it to end that loop early.
     */
    private int time = 30;
    /**
     * Cleared in onDestroy so the countdown loop stops at its next check.
     */
    private boolean showTime = false;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may update views.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Holds the raw server reply, or error text, written and then parsed on the request thread.
     */
    String result;

    private static class MyHandler extends Handler {
        private SaleActivity activity;

        public MyHandler(SaleActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick: shows the value of time when the message is handled.
                case -9:
                    activity.tv_btn_sale_getcaptcha.setText("重新发送("+activity.time+")");
                    break;
                // Sent once the countdown loop ends, making the button usable again.
                case -8:
                    activity.tv_btn_sale_getcaptcha.setText("获取验证码");
                    activity.tv_btn_sale_getcaptcha.setClickable(true);
                    activity.time = 0;
                    break;
                case 0:
                    String mobile = activity.mobile;
                    String mobile1 = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                    break;
                // Covers both a State other than 1 and any failure to reach or parse the server.
                // Zeroing time ends the countdown loop at its next check, which then sends -8.
                case 2:
                    // Showing a dialog on an activity that is finishing would fail because its
                    // window is going away.
                    if (activity.isFinishing()) break;// 页面已离开，不再弹框
                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null)
                            .show();

                    activity.tv_btn_sale_getcaptcha.setText("获取验证码");
                    activity.time = 0;
                    activity.tv_btn_sale_getcaptcha.setClickable(true);
                    break;

                case 11:
                    Intent intent = new Intent(activity, SetPwdActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case 12:
                    activity.storere.setClickable(true);
                    activity.showToast("激活失败");
                    break;
            }
        }
    }

    ImageView ivBack;
    TextView tvTitle;
    protected TextView tvLeft;
    protected TextView tvRight;

    /**
     * When both left and title are non-empty, a text button replaces the back arrow. Otherwise the
     * arrow opens MainActivity and finishes this screen. A null right leaves tvRight untouched.
     */
    @Override
    public void initTitle(String left, String title, String right) {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLeft = (TextView) findViewById(R.id.tv_left_text);
        tvRight = (TextView) findViewById(R.id.tv_right_text);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(title)) {
            ivBack.setVisibility(View.GONE);

            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(this);
        } else {

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SaleActivity.this, MainActivity.class);
                    SaleActivity.this.startActivity(intent);
                    SaleActivity.this.finish();
                }
            });
        }

        if (title != null)
            tvTitle.setText(title);
        if (right != null) {
            tvRight.setText(right);
            tvRight.setOnClickListener(this);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale2);
        initeView1();
    }

    private void initeView1() {
        tv_sale_captcha_tips = (TextView) findViewById(R.id.tv_sale_captcha_tips);
        tv_btn_sale_getcaptcha = (TextView) findViewById(R.id.tv_btn_sale_getcaptcha);
        tv_btn_sale_getcaptcha.setOnClickListener(this);
        tv_acsale_phoneNum = (EditText) findViewById(R.id.tv_acsale_phoneNum);
        et_sale_captcha = (EditText) findViewById(R.id.et_sale_captcha);
        customerre = (ImageView) findViewById(R.id.newC_img_btn);
        customerre.setOnClickListener(this);
        storere = (ImageView) findViewById(R.id.storsale_img_btn);
        storere.setOnClickListener(this);
        // An empty left text selects the back-arrow path, which returns to MainActivity.
        initTitle("", "选择销售类型", null);
    }

    @Override
    protected void initView() {
        //注入控件初始化代码块
        ViewUtils.inject(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_btn_sale_getcaptcha:
                tv_sale_captcha_tips.setText("");
                // The length test alone enforces a non-empty number; any 11 characters pass to
                // getCaptcha.
                if (!tv_acsale_phoneNum.getText().toString().equals("") && tv_acsale_phoneNum.getText().toString().length() == 11) {
                    getCaptcha();
                } else {
                    showToast("请输入正确的手机号");
                }
                break;
            case R.id.newC_img_btn:
                //跳转到新开客
                if (tv_acsale_phoneNum.getText().toString().length() == 0) {
                    ToastUtil.showShort(this, "请先获取验证码");
                } else if (captcha.equals("aaaa")) {
                    ToastUtil.showShort(this, "请先获取验证码");
                } else if ("".equals(et_sale_captcha.getText().toString()) && !captcha.equals("aaaa")) {
                    ToastUtil.showShort(this, "验证码输入错误");
                } else if (!et_sale_captcha.getText().toString().equals(captcha)) {
                    ToastUtil.showShort(this, "验证码输入错误");
                } else {
                    // The five error lists in GVariables are replaced with empty ones so the
                    // new-customer flow starts with none left from an earlier run.
                    GVariables.getInstance().setErrorlist2(new ArrayList<>());
                    GVariables.getInstance().setErrorlist1(new ArrayList<>());
                    GVariables.getInstance().setErrorlist3(new ArrayList<>());
                    GVariables.getInstance().setErrorlist4(new ArrayList<>());
                    GVariables.getInstance().setErrorlist5(new ArrayList<>());
                    intent = new Intent(SaleActivity.this, NewCuActivity.class);
                    intent.putExtra("panpass.intent.params4", "2");
                    intent.putExtra("panpass.intent.params2", "新开客");
                    // telphone is the number captured when the code was requested, so edits to the
                    // field afterwards are not what gets passed on.
                    intent.putExtra("MobileNum", telphone);
                    startActivity(intent);
                }
                break;

            case R.id.storsale_img_btn:
                //跳转到门店销售
                intent = new Intent(SaleActivity.this, SalesListActivity.class);
                intent.putExtra("panpass.intent.params4", "5");
                intent.putExtra("panpass.intent.params2", "门店销售");
                startActivity(intent);
                break;
        }

    }

    String telphone;

    /*
     *获取验证码
     */
    private void getCaptcha() {
        captcha = "aaaa";// 旧验证码只对旧号码有效
        new Thread() {
            public void run() {
                String path1 = GVariables.server() + "/AppWebApi.svc/webapi/ST/VerifyMobileByNewMember.do";
                try {
                    JsonString js = new JsonString() {
                    };
                    // Recorded on the request thread at send time; this is the value later handed
                    // to NewCuActivity.
                    telphone = tv_acsale_phoneNum.getText().toString();
                    js.addElement("Mobile", tv_acsale_phoneNum.getText().toString());
                    js.addElement("SessionId", GVariables.getInstance().getSessionId());
                    JSONObject postData = new JSONObject();
                    // The Mobile and SessionId pairs are wrapped under a single "parameters" key
                    // of the posted body.
                    postData.put("parameters", js.jsonToString());

                    String json = WcfNetUtil.mpost(path1, postData.toString());

                    result = json.toString();
                } catch (Exception e) {

                    // This text is not JSON, so the parse below throws and the catch sends case 2
                    // with "服务器异常".
                    result = "服务器异常";
                }
                try {
                    JSONObject json = new JSONObject(result);

                    mobile = json.optString("Mobile");
                    // optString gives "" when VerifyCode is absent, so a failed reply leaves
                    // captcha empty rather than "aaaa"; the empty-field check in onClick then
                    // rejects entry.
                    captcha = json.optString("VerifyCode");

                    Message msg = new Message();

                    // getInt throws when State is missing, which also lands in the catch. State 1
                    // sends what 0 and leaves the countdown running; any other state shows Msg
                    // through case 2 and stops it.
                    if (json.getInt("State") == 1) {
                        msg.what = 0;
                        msg.obj = json.getString("Msg");
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 2;
                        msg.obj = json.getString("Msg");
                        mHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2, "服务器异常").sendToTarget();
                }
            }
        }.start();

        // Stays unclickable until the handler's -8 or case 2 enables it again.
        tv_btn_sale_getcaptcha.setClickable(false);

        // Each request restarts at 60. Each pass sends -9 and then sleeps for a second before
        // decrementing. After 60 passes, time is 0 and the loop exits, so -8 arrives about 60 s
        // later.
        time = 60;
        showTime = true;
        tv_btn_sale_getcaptcha.setText("重发(" + time + ")S");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (time > 0 && showTime) {
                    mHandler.sendEmptyMessage(-9);
                    if (time <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time--;
                }
                // Sent whenever the loop exits, whether the countdown ran out, time was zeroed, or
                // showTime was cleared.
                mHandler.sendEmptyMessage(-8);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only the countdown loop, within about one second; a request already in flight
        // still runs to completion.
        showTime = false;
    }

}
